/*
 * Lists helpline entries, showing each title and loading its image from a URL into the row's
 * ImageView. A single ImageDownloader, created in the constructor, serves all rows. Each getView
 * call inflates a new row.
 */
package com.ellaza.ezsawaari.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.HelplineNumberModel;
import com.ellaza.ezsawaari.utils.ImageDownloader;

import java.util.ArrayList;

public class HelplineAdapter extends BaseAdapter {

    private Context mContext;
    private ImageDownloader downloader;

    /**
     * The empty list set here is replaced by the list passed to the constructor.
     */
    private ArrayList<HelplineNumberModel> mHelplineNumbersList = new ArrayList<HelplineNumberModel>();
    public HelplineAdapter(Context context, ArrayList<HelplineNumberModel> helplineNumbersList) {
        mContext = context;
        this.mHelplineNumbersList= helplineNumbersList;
        downloader = new ImageDownloader();
    }

    @Override
    public int getCount() {
        return mHelplineNumbersList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mHelplineNumbersList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vi;
        vi = inflater.inflate(R.layout.adapter_help_line_numbers, parent, false);
        final TextView name = (TextView) vi.findViewById(R.id.textView);
        LinearLayout  ll = (LinearLayout) vi.findViewById(R.id.ll);
        name.setText(mHelplineNumbersList.get(position).getTitle());
        ImageView mImage = (ImageView) vi.findViewById(R.id.help_line_number_iv);
        // The image is fetched only when the URL is neither null nor empty. Otherwise the
        // ImageView keeps whatever the layout gives it.
        if (mHelplineNumbersList.get(position).getImageUrl() != null && !mHelplineNumbersList.get(position).getImageUrl().equals("")) {
            // Spaces are encoded before download, so "help line.png" becomes "help%20line.png". No
            // other characters are changed.
            downloader.download(
                    mHelplineNumbersList
                            .get(position)
                            .getImageUrl()
                            .replace(" ", "%20"), mImage);
        }
        return vi;
    }
}
