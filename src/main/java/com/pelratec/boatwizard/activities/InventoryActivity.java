/*
 * Shows three inventory rows that open InventoryDetailActivity for the user's, office's or
 * company's boats, with a background task filling in the count next to each row. A list of
 * recently viewed boats from RecentsContentProvider is rebuilt on every resume, and tapping one
 * opens its details. Every navigation goes through MyBoatsGroup.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.RecentlyViewedBoatsAdapter;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.RecentlyViewedBoat;
import com.pelratec.boatwizard.providers.RecentsContentProvider;
import com.pelratec.boatwizard.tasks.FetchInventoryBoatCountsTask;
import com.pelratec.boatwizard.utils.IntentUtils;

import java.util.Arrays;

public class InventoryActivity extends Activity {
    
	private RecentlyViewedBoatsAdapter adapter;
    private MyBoatsGroup theGroup;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        
        // Captured once; the recent-boat click handlers use this copy, while the row handlers read
        // MyBoatsGroup.group at click time.
        theGroup = MyBoatsGroup.group;
        
        connectClickToIntent("myboats", R.id.myBoats);
        connectClickToIntent("officeboats", R.id.officeBoats);
        connectClickToIntent("companyboats", R.id.companyBoats);
        
        // The count views are passed in the same order as the rows: mine, office, company.
        FetchInventoryBoatCountsTask task = new FetchInventoryBoatCountsTask(
        		MyBoatsGroup.group, 
        		new TextView[]{ 
        				(TextView) findViewById(R.id.myboatscount),
        				(TextView) findViewById(R.id.officeboatscount),
        				(TextView) findViewById(R.id.companyboatscount)
        		});
        task.execute((Void) null);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		updateRecentlyViewed();
	}

    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        return true;
    }
    
    private void updateRecentlyViewed()
	{
    	
		// Runs from onResume, so boats viewed since the last visit appear when the user comes
		// back.
		RecentlyViewedBoat[] boats = RecentsContentProvider.getRecentlyViewedBoats(getApplicationContext());
		
		if (boats.length > 0) {
			
			findViewById(R.id.recents).setVisibility(View.VISIBLE);
			LinearLayout list = ((LinearLayout) findViewById(R.id.recent_list));
			// Old rows are removed first so repeated resumes do not stack duplicates.
			list.removeAllViewsInLayout();
			
			adapter =  new RecentlyViewedBoatsAdapter(this, R.layout.row_inventory, Arrays.asList(boats));
				
			// The adapter only builds each row view; rows are added to the LinearLayout directly
			// and tagged with their boat for the click handler.
			for(int x=0; x<boats.length; x++) {
				
				View view = adapter.getView(x, null, list);
				view.setTag(boats[x]);
				view.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.list_selector_background));
				list.addView(view);
				
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						RecentlyViewedBoat rboat;
						
						if(v.getTag()!=null && v.getTag() instanceof RecentlyViewedBoat) {
							
							rboat = (RecentlyViewedBoat) v.getTag();
							
							if(rboat!=null) {
								
								// Only the identifier is copied into a new Boat; the details
								// screen gets nothing else from the recent entry.
								Boat boat = new Boat();
								boat.identifier = rboat.identifier;
								
								Intent intent = IntentUtils.createIntent(
										InventoryActivity.this.getBaseContext(),
										BasicDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putParcelable("com.pelratec.boatwizard.activities.boat", boat);
								// GROUP 1 is the value DescriptionActivity maps to MyBoatsGroup.
								bundle.putInt("com.pelratec.boatwizard.activities.GROUP", 1);
								intent.putExtras(bundle);

								theGroup.showView("RecentlyViewedBoatBasicDetailsActivity",
										intent);

							}
							
						}
					}
				});
				
			}
		}
		else {
			// With no recent boats the section is hidden but keeps its layout space, since
			// INVISIBLE is used rather than GONE.
			findViewById(R.id.recents).setVisibility(View.INVISIBLE);
		}
	}
    
	private void connectClickToIntent(final String theRow, final int resId)
	{
		TableRow tableRow = (TableRow) findViewById(resId);
		tableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent inventoryDetailIntent = IntentUtils.clearTopIntent(InventoryActivity.this,
						InventoryDetailActivity.class);
				// The row key becomes the officehierarchy extra that InventoryDetailActivity maps
				// to OfficeHierarchy, and it also names the view in the group.
				inventoryDetailIntent.putExtra("officehierarchy", theRow);
				// Clears the position InventoryDetailActivity keeps in a static field across
				// instances before a new list is opened.
				InventoryDetailActivity.displayPosition = 0;
				MyBoatsGroup.group.showView(theRow, inventoryDetailIntent);
			}
		});
	}

}
