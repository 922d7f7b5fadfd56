/*
 * Supplies a gallery-type view with one ImageView per image URL, built new on every getView call
 * and sized to at least the parent's measured size. URLs that ask for 256-pixel images are
 * rewritten to ask for 512. Images load through the shared ImageDownloader, falling back to a
 * placeholder.
 */
package com.pelratec.boatwizard.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.utils.ImageDownloader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private Context context;
	private ImageDownloader imageDownloader;
	private ArrayList<String> imagesUrls = new ArrayList<String>(); 
	int causeUpdate = 0;
	
	/**
	 * Leaves the URL list empty and no downloader set, so getCount returns 0.
	 */
	public ImageAdapter(Context c) {
		context = c;
	}
	
	public ImageAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		imageDownloader = ImageDownloader.getInstance();
		this.imagesUrls = urls;
	}

	public int getCount() {
		return this.imagesUrls.size();
	}

	/**
	 * Returns the position itself rather than the URL.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview = new ImageView(this.context);
		// The parent's measured size is 0 before its first layout pass, in which case no minimum
		// applies.
		imageview.setMinimumHeight(parent.getMeasuredHeight());
		imageview.setMinimumWidth(parent.getMeasuredWidth());
		
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (this.imagesUrls.size() > 0) {
			String url = this.imagesUrls.get(position).replace("h=256", "h=512").replace("w=256", "w=512");
			imageview.setTag(url);
			imageDownloader.displayImage(url, imageview,R.drawable.noimage);
			BitmapDrawable bmd = (BitmapDrawable)imageview.getDrawable(); 
			if(bmd != null) {
				bmd.setAntiAlias(true);
				bmd.setDither(true);
			}
		} else {
			imageview.setImageResource(R.drawable.noimage);
		}
		return imageview;
	}

}
