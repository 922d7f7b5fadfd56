/*
 * Base for boat list screens. On start it binds a CheckboxInventoryAdapter over the boats list and
 * finds the two sort buttons. While the user scrolls, it passes the first visible row to the
 * subclass through setDisplayPosition, so scrollToDisplayPosition can restore it later. A sort
 * click toggles the criteria in params, which must be set beforehand, updates the button arrows,
 * empties the adapter and starts a SearchResultsTask to reload.
 */
package com.pelratec.boatwizard.activities;

import android.app.ListActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.CheckboxInventoryAdapter;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.InventorySearchParameters;
import com.pelratec.boatwizard.domain.SortCriteria;
import com.pelratec.boatwizard.domain.SortDirection;
import com.pelratec.boatwizard.domain.SortField;
import com.pelratec.boatwizard.tasks.SearchResultsTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractInventoryActivity extends ListActivity {
	protected final List<Boat> boats = new ArrayList<Boat>();
	protected CheckboxInventoryAdapter adapter;
	protected ListView listView;
	public InventorySearchParameters params;

	/**
	 * Each button's tag must be a SortField constant name; valueOf throws IllegalArgumentException
	 * for any other tag.
	 */
	public final Button[] sortButtons = new Button[2];

	@Override
	protected void onStart() {
		super.onStart();

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int scrollState;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Positions are recorded only while touch-scrolling or flinging, so the idle
				// scroll events from a programmatic setSelection do not overwrite the stored row.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					AbstractInventoryActivity.this
							.setDisplayPosition(firstVisibleItem);
				}
			}
		});
		sortButtons[0] = (Button) findViewById(R.id.sort_price);
		sortButtons[1] = (Button) findViewById(R.id.sort_length);

		adapter = new CheckboxInventoryAdapter(this,
				android.R.layout.simple_list_item_1, boats);
		setListAdapter(adapter);
	}

	protected abstract int getDisplayPosition();

	protected abstract void setDisplayPosition(int displayPosition);

	public void scrollToDisplayPosition() {
		listView.setSelection(getDisplayPosition());
	}

	public void setSortButtons(SortCriteria sortCriteria) {
		// Every button is first reset to the unsorted arrow; then only the one matching the active
		// field gets the up arrow for ascending or the down arrow for any other direction.
		for (Button b : sortButtons) {
			b.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.sortarrows_unsorted, 0);
			SortField sortField = SortField.valueOf(b.getTag().toString());
			if (sortField == sortCriteria.sortField) {
				b.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						SortDirection.ASC.equals(sortCriteria.sortDirection) ? R.drawable.sortarrows_up
								: R.drawable.sortarrows_down, 0);
			}
		}
	}

	public void sortClick(View view) {
		SortField sortField = SortField.valueOf(view.getTag().toString());
		params.getSortCriteria().toggle(sortField);
		setSortButtons(params.getSortCriteria());
		// Reset so the reloaded, re-sorted list is shown from the top.
		setDisplayPosition(0);

		adapter.boats.clear();
		adapter.totalCount = 0;

		new SearchResultsTask(this, adapter, params)
				.execute();

		// reset selected state
		Button sendButton = ((Button) findViewById(R.id.button_send_listings));
		sendButton.setText("");
		sendButton.setVisibility(View.INVISIBLE);

		// Called after clearing so the emptied list shows at once, rather than stale rows in the
		// old order.
		adapter.notifyDataSetChanged();

	}

	public void setStatusText(Integer totalCount) {
		TextView statusTextView = (TextView) findViewById(R.id.inventory_search_results_total);

		if (statusTextView != null) {
			// With 20 boats loaded and totalCount 135, msg_result_count is formatted with 20 and
			// 135; if the layout has no such view, nothing happens.
			if (adapter.boats == null || adapter.boats.size() == 0) {
				statusTextView.setText(getResources().getText(
						R.string.msg_no_results));
			} else {
				statusTextView.setText(getString(R.string.msg_result_count,
						adapter.boats.size(), totalCount));
			}
		}
	}

}
