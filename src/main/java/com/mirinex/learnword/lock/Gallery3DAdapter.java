/*
 * Gives a Gallery one image view per drawable id in Constants.bgitems. Position, item id and array
 * index are the same number, so a selected position can be stored directly as the background
 * index.
 */
package com.mirinex.learnword.lock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mirinex.learnword.Constants;

/**
 * The lock-screen backgrounds for the gallery, in the order of Constants.bgitems, so a position is
 * the "bgimg" index.
 */
@SuppressWarnings("deprecation")
public class Gallery3DAdapter extends BaseAdapter {
	public int[] imgs = Constants.bgitems;
	private Context context;

	public Gallery3DAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view this adapter returns is an ImageView made here, so the cast of a recycled
		// view holds. Size and crop are set only when a new view is made.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// Sizes are in dp and converted to pixels. At density 2.0 each picture is 320 by 480
			// pixels; at 1.5 it is 240 by 360.
			float density = context.getResources().getDisplayMetrics().density;
			imageView.setLayoutParams(new Gallery.LayoutParams((int) (160 * density),
					(int) (240 * density)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageResource(imgs[position]);
		return imageView;
	}
}
