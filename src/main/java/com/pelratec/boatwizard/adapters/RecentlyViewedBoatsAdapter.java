/*
 * Fills each list row with a recently viewed boat's title, location, price and thumbnail, re-using
 * row views through a Holder kept in the row's tag. getView inflates the constructor's item layout
 * only when the view passed in carries no tag, then binds the boat at that position, with
 * thumbnails loaded through the shared ImageDownloader instance.
 */
package com.pelratec.boatwizard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.RecentlyViewedBoat;
import com.pelratec.boatwizard.utils.ImageDownloader;

import java.text.NumberFormat;
import java.util.List;

/**
 * Displays the device's 'recently viewed' boats.
 * 
 */
public class RecentlyViewedBoatsAdapter extends ArrayAdapter<RecentlyViewedBoat> {

	/**
	 * Built once from the default locale's currency format and shared by every adapter; the static
	 * block drops fractions, so prices show no decimal part.
	 */
	private static final NumberFormat PRICE_FORMAT = NumberFormat.getCurrencyInstance();
	static {
		PRICE_FORMAT.setMaximumFractionDigits(0);
	}

	/**
	 * The list of boats to use to populate the list.
	 */
	public final List<RecentlyViewedBoat> boats;

	/**
	 * The layout to inflate when rendering a view.
	 */
	private final int rowLayoutId;
	
	private final ImageDownloader imageloader;

	public RecentlyViewedBoatsAdapter(final Context context, final int row,
			final List<RecentlyViewedBoat> boats) {
		// Uses R.layout.row_inventory as the item layout; row only reaches the ArrayAdapter
		// superclass.
		this(context, row, boats, R.layout.row_inventory);
	}

	public RecentlyViewedBoatsAdapter(final Context context, final int row,
			final List<RecentlyViewedBoat> boats, final int itemLayoutId) {
		super(context, row, boats);
		
		this.boats = boats;
		rowLayoutId = itemLayoutId;
		imageloader = ImageDownloader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Holder holder;
		// A view with no tag was never bound by this adapter, so a fresh row is inflated and its
		// holder built.
		if (convertView == null || convertView.getTag() == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(rowLayoutId, parent, false);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.boat_title);
			holder.location = (TextView) convertView.findViewById(R.id.boat_location);
			holder.price = (TextView) convertView.findViewById(R.id.boat_price);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.boat_img);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.boat_check_box);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final RecentlyViewedBoat boat = getItem(position);
		// Show the placeholder when there is no thumbnail, otherwise load it through the image loader.
		if(boat.thumbnailUrl == null || boat.thumbnailUrl.trim().equals("")){
			// The thumbnail's tag holds the URL it should show, and is cleared when the
			// placeholder is set directly.
			holder.thumbnail.setTag(null);
			holder.thumbnail.setImageResource(R.drawable.noimage_small);
		}
		else{
			holder.thumbnail.setTag(boat.thumbnailUrl);
			imageloader.displayImage(boat.thumbnailUrl, holder.thumbnail, R.drawable.noimage_small);
		}
		
		holder.title.setText(boat.title); 
		holder.location.setText(boat.location);
		// If there's no defined price, leave the price empty.
		holder.price.setText(boat.convertedPrice <= 1d ? "" : PRICE_FORMAT.format(boat.convertedPrice));
		
		// Storing the holder lets a later call with this recycled row skip the findViewById
		// lookups.
		convertView.setTag(holder);

		return convertView;
	}
	
	class Holder {
		TextView title;
		TextView location;
		TextView price;
		ImageView thumbnail;
		CheckBox checkBox;
	}
}
