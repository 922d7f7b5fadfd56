/*
 * Feeds a cover-flow style gallery with one full-size ImageView per image URL, built new on each
 * getView call without reusing convertView. Each URL is rewritten to ask for 512-pixel images
 * instead of 256 and is loaded through the shared ImageDownloader, with a placeholder shown until
 * the image arrives. getScale gives the size factor for an item from its offset.
 */
package com.pelratec.boatwizard.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.utils.ImageDownloader;

import java.util.ArrayList;

public class CoverFlowImageAdapter extends BaseAdapter {

	private Context context;
	private ImageDownloader imageDownloader;
	private ArrayList<String> imagesUrls = new ArrayList<String>(); 
	
	
	public CoverFlowImageAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		imageDownloader = ImageDownloader.getInstance();
		this.imagesUrls = urls;
	}
	
	
	@Override
	public int getCount() {
		return imagesUrls.size();
	}
	

	@Override
	public Object getItem(int position) {
		return imagesUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
	  
		final ImageView imageview = new ImageView(context);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams layout = new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		imageview.setLayoutParams(layout);
		
		if (this.imagesUrls.size() > 0) {
			// Only the exact "h=256" and "w=256" parameters change; a URL without them is used as
			// given.
			String Url = this.imagesUrls.get(position).replace("h=256", "h=512").replace("w=256", "w=512");
			imageview.setTag(Url);
			imageDownloader.displayImage(Url, imageview,R.drawable.noimage);
			((BitmapDrawable)imageview.getDrawable()).setAntiAlias(true);
		} else {
			imageview.setImageResource(R.drawable.noimage);
		}
		
		
		
		return imageview;
	}
	
	
	/**
	 * Halves for each step of offset in either direction: offset 0 gives 1, ±1 gives 0.5 and ±2
	 * gives 0.25.
	 */
	public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }
	
}
