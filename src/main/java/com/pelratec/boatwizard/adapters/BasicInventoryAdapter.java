/*
 * Binds each Boat in a list to an inflated inventory row. getView either reuses a row or inflates
 * one, and caches the row's child views in a Holder kept as the row's tag. It then fills the
 * thumbnail, title, location and price, and finally calls updateHolder so subclasses can bind
 * extra widgets such as the check box. Thumbnails load through the shared ImageDownloader, with a
 * small placeholder shown in the meantime.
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
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.utils.ImageDownloader;

import java.text.NumberFormat;
import java.util.List;

public class BasicInventoryAdapter extends ArrayAdapter<Boat>
{

	/**
	 * Shared currency format that the static block limits to zero fraction digits, so amounts
	 * print in whole units.
	 */
	private static final NumberFormat PRICE_FORMAT = NumberFormat.getCurrencyInstance();

	static
	{
		PRICE_FORMAT.setMaximumFractionDigits(0);
	}

	private final int					rowLayoutId;
	private final ImageDownloader		imageloader;

	/**
	 * The same list reference that is handed to ArrayAdapter, exposed so subclasses can count and
	 * scan the loaded boats.
	 */
	public final List<Boat>				boats;


	public BasicInventoryAdapter(Context context, int textViewResourceId, List<Boat> boats)
	{
		this(context, textViewResourceId, boats, R.layout.row_inventory);
	}

	/**
	 * Rows are inflated from rowLayoutId; textViewResourceId only reaches ArrayAdapter, whose own
	 * view creation this class overrides in getView.
	 */
	public BasicInventoryAdapter(Context context, int textViewResourceId, List<Boat> boats, int rowLayoutId)
	{
		super(context, textViewResourceId, boats);
		this.boats = boats;
		this.rowLayoutId = rowLayoutId;
		this.imageloader = ImageDownloader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Holder holder;
		// A recycled view without a tag, such as a subclass's loading row, is not reused; a fresh
		// row is inflated instead.
		if ((convertView != null) && (convertView.getTag() != null))
		{
			holder = (Holder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(rowLayoutId, parent, false);

			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.boat_title);
			holder.location = (TextView) convertView.findViewById(R.id.boat_location);
			holder.price = (TextView) convertView.findViewById(R.id.boat_price);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.boat_img);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.boat_check_box);
		}

		Boat boat = getItem(position);

		if (boat.thumbnailUrl != null && !boat.thumbnailUrl.trim().equals(""))
		{
			holder.thumbnail.setTag(boat.thumbnailUrl);
			imageloader.displayImage(boat.thumbnailUrl, holder.thumbnail, R.drawable.noimage_small);		}
		else
		{
			// Clearing the tag keeps a recycled view from carrying the URL of the row it showed
			// before.
			holder.thumbnail.setTag(null);
			holder.thumbnail.setImageResource(R.drawable.noimage_small);
		}

		holder.title.setText(boat.getDisplayName());
		holder.location.setText(boat.location);
		holder.price.setText(boat.getDisplayPrice(false));
		updateHolder(holder, boat);

		// Storing the holder after binding lets the next recycle of this row skip the findViewById
		// lookups.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Hook that runs after the common fields are set; the base version leaves any extra widgets
	 * untouched.
	 */
	protected void updateHolder(Holder holder, Boat boat)
	{
		//Do nothing
	}

	class Holder
	{
		TextView	title;
		TextView	location;
		TextView	price;
		ImageView	thumbnail;
		CheckBox	checkBox;
	}

}
