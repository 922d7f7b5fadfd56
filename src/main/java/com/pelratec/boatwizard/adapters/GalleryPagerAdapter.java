/*
 * Pages through a boat's images in a ViewPager, creating one ImageView per page and removing it
 * again in destroyItem. The constructor reads the screen size once. instantiateItem uses that size
 * to rewrite each image URL to suit the display before handing it to the shared ImageDownloader.
 * No pager state is saved.
 */
package com.pelratec.boatwizard.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.utils.ImageDownloader;

public class GalleryPagerAdapter extends PagerAdapter {

	private Boat boat;
	private ImageDownloader imageDownloader;
	private Activity activity;
	private int imgResX;
	private int imgResY;
	
	public GalleryPagerAdapter(Activity activity, Boat boat) {
		this.boat = boat;
		this.imageDownloader = ImageDownloader.getInstance();
		this.activity = activity;
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displaymetrics);
	    // Width goes into imgResY and height into imgResX; the size choice below only uses the
	    // smaller of the two, so the swap does not change the result.
	    imgResY = displaymetrics.widthPixels;
	    imgResX = displaymetrics.heightPixels;
	}
	
	@Override
	public int getCount() {
		return this.boat.imageUrls.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its ImageView itself, so identity is the test.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
          
		ImageView imageview = new ImageView(this.activity);
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageview.setAdjustViewBounds(true);
				
		if (boat.imageUrls.size() > 0) {
			// Use the smaller screen dimension when it is at least 512 pixels
			int res = 512;
			// Example: a 720×1280 screen gives res 720; a 480×800 screen keeps 512 because 480 is
			// below it.
			if (imgResX < imgResY) {
				if (res <= imgResX) {
					res = imgResX;
				}
			} else {
				if (res <= imgResY) {
					res = imgResY;
				}
			}
			String url = this.boat.imageUrls.get(position).replace("h=256", "h=" + res).replace("w=256", "w=" + res);
			imageview.setTag(url); 
			imageDownloader.displayImage(url, imageview,R.drawable.noimage);
			// The drawable may be the placeholder or an already loaded bitmap, or null, so it is
			// checked before smoothing is turned on.
			BitmapDrawable bmd = (BitmapDrawable)imageview.getDrawable(); 
			if(bmd != null) {
				bmd.setAntiAlias(true);
				bmd.setDither(true);
			}
		} else {
			imageview.setImageResource(R.drawable.noimage);
		}
		((ViewPager) collection).addView(imageview, 0);
      return imageview;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((ImageView) object);
	}

	@Override
	public void finishUpdate(View collection) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View collection) {}
	
}
