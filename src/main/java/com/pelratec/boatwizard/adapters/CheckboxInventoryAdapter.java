/*
 * Extends the basic inventory list with a check box per boat and with paging. While fewer boats
 * are loaded than totalCount, one extra loading row is shown, and binding it starts a
 * SearchResultsTask that fetches the next page for the hosting AbstractInventoryActivity. Check
 * box clicks write their state into the Boat, then refresh the activity's send-listings button
 * with the checked count.
 */
package com.pelratec.boatwizard.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.activities.AbstractInventoryActivity;
import com.pelratec.boatwizard.activities.MlsGroup;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.tasks.SearchResultsTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckboxInventoryAdapter extends BasicInventoryAdapter {

    private static final String LOG_TAG = "CheckboxInventoryAdapter";

    /**
     * Total number of results known for the search; getCount compares it with the loaded size to
     * decide whether a loading row is needed.
     */
    public Integer totalCount = 0;

    /**
     * The fetch the loading row started last; another starts only once it has finished.
     */
    private SearchResultsTask nextPageTask;

    public CheckboxInventoryAdapter(Context context, int textViewResourceId, List<Boat> boats) {
        super(context, textViewResourceId, boats, R.layout.row_inventory_search_results);
    }

    @Override
    public int getCount() {
        if (boats == null) {
            return 0;
        } else {
            // Example: 20 boats loaded of a totalCount of 45 gives 21 rows, the last one being the
            // loading row; once all 45 are loaded the count is 45.
            if (boats.size() < totalCount) {
                return boats.size() + 1;
            } else {
                return boats.size();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        // Positions at or past the loaded size are the loading row, never recycled. Binding it
        // starts a SearchResultsTask unless one is still loading the page, and getContext() must
        // be an AbstractInventoryActivity or the cast fails.
        if (position >= boats.size()) {
            Log.d(LOG_TAG, "Need to load more data!");
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_inventory_search_results_spinner, parent, false);
            if ((nextPageTask == null || nextPageTask.getStatus() == AsyncTask.Status.FINISHED)
                    && ConnectivityUtils.checkDataEnabled(getContext(), MlsGroup.group)) {
                nextPageTask = new SearchResultsTask((AbstractInventoryActivity) getContext(), this, ((AbstractInventoryActivity) getContext()).params);
                nextPageTask.execute();
            }
        } else {
            row = super.getView(position, convertView, parent);
        }

        return row;
    }

    /**
     * Scans the whole list on each call, so its cost grows with the number of loaded boats.
     */
    public int countCheckedBoats() {
        int count = 0;
        for (Boat boat : boats) {
            if (boat.isChecked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the checked boats in list order, or an empty array when none is checked.
     */
    public Boat[] getCheckedBoats() {
        List<Boat> checkedBoats = new ArrayList<Boat>();
        for (Boat boat : boats) {
            if (boat.isChecked) {
                checkedBoats.add(boat);
            }
        }
        return checkedBoats.toArray(new Boat[checkedBoats.size()]);
    }

    @Override
    protected void updateHolder(Holder holder, Boat boat) {
        // A fresh listener per bind ties the check box to the boat now shown, so a recycled row
        // never updates the boat it showed before; the checked state is read back from the boat
        // for the same reason.
        holder.checkBox.setChecked(boat.isChecked);
        holder.checkBox.setOnClickListener(new CheckBoxListener(boat));
    }

    class CheckBoxListener implements View.OnClickListener {

        private static final String LOG_TAG = "CheckBoxListener";

        Boat boat;

        CheckBoxListener(Boat boat) {
            this.boat = boat;
        }

        public void onClick(View v) {
            Log.d(LOG_TAG, "Clicked Boat: " + boat.getDisplayName());
            CheckBox cb = (CheckBox) v;
            // The boat, not the view, holds the state, because row views are recycled while
            // scrolling.
            boat.isChecked = cb.isChecked();
            int selectedCount = countCheckedBoats();
            Button button = (Button) ((AbstractInventoryActivity) getContext()).findViewById(R.id.button_send_listings);
            // Example: three checked boats set the text to " (3)" and show the button; unchecking
            // the last one hides it with INVISIBLE, which keeps its layout space.
            button.setText(" (" + selectedCount + ")");
            if (selectedCount > 0) {
                button.setVisibility(Button.VISIBLE);
            } else {
                button.setVisibility(Button.INVISIBLE);
            }
        }

    }

}
