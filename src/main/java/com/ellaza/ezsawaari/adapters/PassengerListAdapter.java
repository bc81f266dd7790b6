/*
 * Shows passengers as rows with route, distance, time and listed fare, lets the driver type their
 * own fare on each row, and books a passenger after a confirmation dialog. The constructor builds
 * one ListItem per passenger in the same order, so myItems and the passenger list share indexes
 * and getView reads both by position. A row's typed fare is copied into its ListItem whenever its
 * fare field gains or loses focus, and put back into the field each time the row is drawn.
 * Answering YES starts SetPassengerYes, which posts the fare to the set_price service; on a reply
 * containing "success" it marks the item booked and redraws the list.
 */
package com.ellaza.ezsawaari.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.PassengerListModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PassengerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PassengerListModel> mPassengerListModelArrayList;
    private String type = "";
    private LayoutInflater inflater;
    /**
     * Per-row state indexed like mPassengerListModelArrayList; entries are created only in the
     * constructor, so getView expects both lists to keep the same size.
     */
    public ArrayList<ListItem> myItems = new ArrayList<ListItem>();
    private boolean isTouch = false;
    private int mPosition;
    EditText fareInput = null;


    public PassengerListAdapter(Context c, ArrayList<PassengerListModel> passengerList, String type) {
        mContext = c;
        mPassengerListModelArrayList = passengerList;
        this.type = type;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // typedFare starts as "" rather than null, so the toString call in getView has a string to
        // work on for rows that were never edited.
        for (int i = 0; i < mPassengerListModelArrayList.size(); i++) {
            ListItem item = new ListItem();

            item.typedFare = "";
            myItems.add(item);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return mPassengerListModelArrayList.size();
    }

    public Object getItem(int position) {
        return mPassengerListModelArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tv_from;
        TextView tv_to;
        TextView tv_distance;
        TextView tv_time;
        TextView tv_fare;
        EditText myFare;
        Button yes;
    }

    /**
     * Reuses a recycled row through the ViewHolder kept in its tag, then rebinds every field from
     * the item at this position.
     */
    public View getView(int position, View convertView, final ViewGroup parent) {
        View vi = convertView;
        final ViewHolder mViewHolder;
        // Child views are looked up only when a row is first inflated; recycled rows get the same
        // holder back from getTag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            vi = inflater.inflate(R.layout.adapter_passenger_list, parent, false);
            mViewHolder.tv_from = (TextView) vi.findViewById(R.id.tv_from);
            mViewHolder.tv_to = (TextView) vi.findViewById(R.id.tv_to);
            mViewHolder.tv_distance = (TextView) vi.findViewById(R.id.distance);
            mViewHolder.tv_time = (TextView) vi.findViewById(R.id.textView_time);
            mViewHolder.tv_fare = (TextView) vi.findViewById(R.id.tvFare);
            mViewHolder.myFare = (EditText) vi.findViewById(R.id.myfare);
            mViewHolder.yes = (Button) vi.findViewById(R.id.yes);

            vi.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) vi.getTag();

        }

        // A recycled EditText may still hold another row's text, so the stored fare for this
        // position is written back on every bind.
        mViewHolder.myFare.setText(""+myItems.get(position).typedFare.toString());
        // The row index is stored as the view id so the focus listener can tell which item to
        // update; for example, the field bound at position 3 gets id 3, and when it loses focus
        // its text goes into myItems.get(3).
        mViewHolder.myFare.setId(position);
        // Fires on both gaining and losing focus and copies the current text each time; any
        // exception is printed and otherwise ignored.
        mViewHolder.myFare.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                try {
                    final int position = v.getId();
                    fareInput = (EditText) v;
                    myItems.get(position).typedFare = fareInput.getText().toString();
                    Log.i("no focus", "" + myItems.get(position).typedFare);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mViewHolder.tv_from.setText(""+mPassengerListModelArrayList.get(position).getSource());
        mViewHolder.tv_to.setText(""+mPassengerListModelArrayList.get(position).getDestination());
        mViewHolder.tv_distance.setText(mPassengerListModelArrayList.get(position).getDistance()+"km");
        mViewHolder.tv_time.setText(""+mPassengerListModelArrayList.get(position).getTime());
        mViewHolder.tv_fare.setText(Html.fromHtml("&#x20b9;")+mPassengerListModelArrayList.get(position).getFare());
        // A recycled row may come from a booked passenger, so the button follows this row's item.
        mViewHolder.yes.setVisibility(myItems.get(position).booked ? View.GONE : View.VISIBLE);
        // The listener captures this bind's position and holder, so a tap books the passenger
        // shown at the time the row was last bound.
        mViewHolder.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        v.getContext());

                // Setting Dialog Title
                alertDialog.setTitle("RIDEAPP");

                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want to pick this Savari?");

                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(CommonUtilities.isConnectingToInternet(mContext))
                        {
                            // The price sent is the field's current text, not the stored
                            // typedFare. The row's button is passed along so it can be hidden when
                            // booking succeeds.
                            new SetPassengerYes(position,mContext,mViewHolder.myFare.getText().toString(),mViewHolder.yes).execute();
                        }
                        else {
                            Toast.makeText(mContext,"No Internet Connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        });
        return vi;

    }

    /**
     * Editable and booking state for one row, kept outside the views because views are recycled
     * between positions.
     */
    class ListItem {
        String typedFare = null;
        boolean booked = false;
    }

    /**
     * Sends one booking request on a background thread, then reports the result and updates the
     * row on the UI thread.
     */
    public class SetPassengerYes extends AsyncTask<Void, Void, Void> {
        int pos = 0;
        String price ="";
        Context mContext;
        Button yes;
        String json_string = "";

        public SetPassengerYes (int pos,Context context,String price , Button yes) {
            this.pos = pos;
            mContext = context;
            this.price = price;
            this.yes = yes;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // The driver id comes from the "user_id" entry of the "MyPrefsDetailsLogin"
            // preferences, or "" when that entry is absent.
            parameters.add(new BasicNameValuePair("driver_id", mContext.getSharedPreferences("MyPrefsDetailsLogin", Context.MODE_PRIVATE).getString("user_id", "")));
            parameters.add(new BasicNameValuePair("trip_id", mPassengerListModelArrayList.get(pos).getTripId()));
            parameters.add(new BasicNameValuePair("passenger_id", mPassengerListModelArrayList.get(pos).getPassengerId()));
            parameters.add(new BasicNameValuePair("price", price));
            Log.e("tripid,pasengerid,price",mPassengerListModelArrayList.get(pos).getTripId()+","+mPassengerListModelArrayList.get(pos).getPassengerId()+","+ price);
            // The raw reply is kept in a field because onPostExecute takes no result value from
            // this task.
            json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.set_price, parameters);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Success is judged only by the substring "success" appearing anywhere in the reply;
            // any other reply shows an error toast and leaves the row unchanged.
            if (!json_string.contains("success")) {
                Toast.makeText(mContext,"Something went wrong.",Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext,"Booked successfully.",Toast.LENGTH_SHORT).show();
            // The flag is set before notifyDataSetChanged so that the redraw, and any later reuse
            // of this row's view, keeps the button hidden for this passenger.
            myItems.get(pos).booked = true;
            yes.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }
}
