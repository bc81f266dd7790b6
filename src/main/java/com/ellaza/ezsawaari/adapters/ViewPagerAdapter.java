/*
 * Inflates one viewpager_item page for each entry of images and shows that resource in the page's
 * ImageView. Each page's view is also its key: instantiateItem adds and returns it,
 * isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.ellaza.ezsawaari.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaza.ezsawaari.R;

/**
 * The login screen's slideshow: one page for each image.
 */
public class ViewPagerAdapter extends PagerAdapter {

    Context mContext;
    int[] images;

    public ViewPagerAdapter(Context context, int[] images) {
        mContext = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the layout params come from container without attaching the
        // view; the view is then added once, explicitly, below.
        View v = inflater.inflate(R.layout.viewpager_item, container, false);
        ImageView image = (ImageView) v.findViewById(R.id.viewpager_item_image);
        image.setImageResource(images[position]);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
