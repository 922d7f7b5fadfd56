/*
 * Shows the details screen for one boat inside a tab's activity group. onResume reads the summary
 * boat from the intent and compares it with any complete boat already stored under
 * EXTRA_BOAT_COMPLETE. It then either starts a FetchBoatDetailsTask or reuses the stored copy, and
 * both paths end in boatLoadedCallback, which stores the loaded boat in the intent and calls
 * setUpView to fill the layout. The intent is the state shared across pause, resume and saved
 * state, and belongsToGroup, read from it, chooses which group hosts dialogs and child screens.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.GalleryPagerAdapter;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.LengthUnits;
import com.pelratec.boatwizard.providers.RecentsContentProvider;
import com.pelratec.boatwizard.tasks.FetchBoatDetailsTask;
import com.pelratec.boatwizard.utils.FormatUtils;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class BasicDetailsActivity extends Activity implements FetchBoatDetailsTask.BoatLoadedCallback {

    /**
     * Key for the boat to show; onResume finishes the activity when it is absent.
     */
    public static final String EXTRA_BOAT = "com.pelratec.boatwizard.activities.boat";
    /**
     * Key for the fully loaded boat; when its identifier matches the EXTRA_BOAT boat, onResume
     * skips the fetch.
     */
    public static final String EXTRA_BOAT_COMPLETE = "com.pelratec.boatwizard.activities.EXTRA_FULL_BOAT";
    private static final String LOG_TAG = "BasicDetailsActivity";
    private Boat boat = null;
    private Handler handler;
    private FetchBoatDetailsTask task;
    PreferencesUtils prefs;
    /**
     * 1 selects MyBoatsGroup and any other value MlsGroup in getActivityGroup, while showActivity
     * does nothing for values other than 1 and 2.
     */
    int belongsToGroup = 2;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        prefs = PreferencesUtils.getInstance(getApplicationContext());

        // Puts the complete boat saved by onSaveInstanceState back into the intent, so that after
        // recreation onResume can compare it and avoid a refetch.
        if (icicle != null && getIntent() != null)
            getIntent().putExtra(EXTRA_BOAT_COMPLETE,
                    (Parcelable) icicle.getParcelable(EXTRA_BOAT_COMPLETE));

        setContentView(R.layout.basic_details_activity);
        // Must follow setContentView, because the row is looked up in the layout just set.
        connectClickToIntent(R.id.descrclickable);

        // start background handler thread
        HandlerThread handlerThread = new HandlerThread("Basic Details Activity");
        // The thread keeps running until onDestroy quits its looper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the next onResume read the boat from the newest request
        // rather than the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent() != null) {
            // Both keys are saved with the complete boat, but onCreate copies only
            // EXTRA_BOAT_COMPLETE back into the intent.
            outState.putParcelable(EXTRA_BOAT,
                    getIntent().getParcelableExtra(EXTRA_BOAT_COMPLETE));
            outState.putParcelable(EXTRA_BOAT_COMPLETE,
                    getIntent().getParcelableExtra(EXTRA_BOAT_COMPLETE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing summary boat closes the screen, and the toast uses the activity group as its
        // context.
        boat = getIntent().getExtras().getParcelable(EXTRA_BOAT);
        if (boat == null) {
            finish();
            Toast.makeText(getActivityGroup(),
                    getText(R.string.alert_erro_load_boat_failure_text),
                    Toast.LENGTH_SHORT).show();
        } else {

            Boat fullboat = (Boat) getIntent().getExtras().getParcelable(
                    EXTRA_BOAT_COMPLETE);
            final boolean shouldRefetch = shouldRefetch(fullboat, boat);

            // Without the extra, the previous value is kept, which starts at 2.
            belongsToGroup = getIntent().getIntExtra("com.pelratec.boatwizard.activities.GROUP", belongsToGroup);

            // A fetch runs only with a host group and a stale or absent complete boat; otherwise
            // the stored copy goes straight to boatLoadedCallback.
            if (getActivityGroup() != null && shouldRefetch) {
                // Cancels a fetch left from an earlier resume before starting the new one.
                if (task!=null) {
                    task.cancel(true);
                }
                task = new FetchBoatDetailsTask(getActivityGroup(), this);
                task.execute(boat.identifier);
            } else {
                boatLoadedCallback(fullboat);
            }

            // Landscape and square orientations hide the tab bar, and onPause shows it again.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                case Configuration.ORIENTATION_SQUARE:
                    TabBarActivity.hideTabs();
                    break;
            }
        }
    }

    /**
     * Returns true when no complete boat is stored or the identifiers differ, for example stored
     * id A and requested id B; TextUtils.areEqual decides whether the identifiers are equal.
     */
    private boolean shouldRefetch(final Boat fullboat, Boat boat) {
        if (fullboat == null || !TextUtils.areEqual(boat.identifier, fullboat.identifier))
            return true;
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(LOG_TAG, "onLowMemory");
    }

    /**
     * Ids absent from the current layout are skipped, and a null value becomes an empty string.
     */
    private void setText(int textViewId, String value) {
        View view = findViewById(textViewId);
        if (view != null) {
            TextView tv = (TextView) view;
            tv.setText(value != null ? value : "");
        }
    }

    /**
     * Fills the layout from boat, records it as recently viewed, and wires the map, phone and
     * gallery controls. It needs boat to be non-null, and boatLoadedCallback turns anything it
     * throws into the error dialog.
     */
    public void setUpView() throws Exception {
    	RecentsContentProvider.addRecentlyViewedBoat(getActivityGroup(), boat);

        NumberFormat MEASURE_FORMAT = NumberFormat.getCurrencyInstance();
        MEASURE_FORMAT.setMaximumFractionDigits(0);

        final String actualPrice = boat.getDisplayPrice(true);

        setText(R.id.basic_year, Integer.toString(boat.year));
        setText(R.id.basic_length, formatLength(boat));
        // An empty display price shows the call-for-price text instead.
        setText(R.id.basic_price, TextUtils.isEmpty(actualPrice) ? getString(R.string.call_for_price) : actualPrice);
        setText(R.id.basic_location, boat.location);
        setText(R.id.basic_hull, boat.hullMaterial);
        setText(R.id.basic_engine, boat.fuel);
        setText(R.id.basic_category, boat.category);
        setText(R.id.basic_class, boat.boatClass);
        setText(R.id.basic_ywid, boat.ywIdentifier);
        // getText returns a CharSequence, so appending an empty string turns it into the String
        // that setText takes.
        setText(
                R.id.basic_coop,
                boat.isAvailableForCoBrokerage ? getText(R.string.cobroker_avail)
                        + "" : getText(R.string.cobroker_notavail) + "");
        setText(
                R.id.basic_listing_type,
                boat.isCentralListing ? getText(R.string.listing_central) + ""
                        : getText(R.string.listing_open) + "");
        setText(R.id.makemodel, "  " + boat.getDisplayName());

        // The seller address falls back to the office address and then to an empty string. The
        // value is parsed as HTML, and the concatenation keeps only its plain text.
        String address = boat.sellerAddress;
        if (TextUtils.isEmpty(boat.sellerAddress)) {
            address = boat.officeAddress==null?"":boat.officeAddress;
        }

        setText(R.id.broker_address, "" + Html.fromHtml(address));
        // The same fallback applies to the name, from seller to office to an empty string.
        String name = boat.sellerName;
        if (TextUtils.isEmpty(name)) {
            name = boat.officeName==null?"":boat.officeName;
        }
        setText(R.id.broker_name, name);

        View brokerCompanyView = findViewById(R.id.broker_company);
        if (brokerCompanyView!=null) {
        	TextView brokerCompanyTextView = (TextView)brokerCompanyView;
        	// The company line is hidden when the office company is null or only whitespace.
        	if (boat.officeCompany!=null && ! boat.officeCompany.trim().equals("")) {
        		brokerCompanyTextView.setVisibility(View.VISIBLE);
        		brokerCompanyTextView.setText(boat.officeCompany);
        	} else {
        		brokerCompanyTextView.setVisibility(View.GONE);
        	}
        }

        View mapButtonView = findViewById(R.id.map_button);
        if (mapButtonView != null) {

            TableRow mapButtonTableRow = (TableRow)mapButtonView;
            // The map screen gets the address and name as now displayed, read back from the text
            // views rather than from boat.
            mapButtonTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boat != null) {
                        // open next screen
                        final Intent intent = IntentUtils.createNoHistoryIntent(getActivityGroup(), BrokerLocationMapActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("com.pelratec.boatwizard.activities.GROUP", belongsToGroup);
                        intent.putExtra(BrokerLocationMapActivity.ADDRESS, ((TextView)findViewById(R.id.broker_address)).getText().toString());
                        intent.putExtra(BrokerLocationMapActivity.NAME, ((TextView)findViewById(R.id.broker_name)).getText().toString());
                        intent.putExtras(bundle);
                        // showActivity pushes the intent onto the chosen group's history under
                        // this id.
                        showActivity(intent, "ListingBrokerageMapActivity");
                    }
                }
            });
        }

        View twoPricesView = findViewById(R.id.twoprices);
        if (twoPricesView != null) {
            TextView twoPricesTextView = (TextView)twoPricesView;
            // When the listing currency differs from the preferred one and getDisplayPrice(true)
            // is non-empty, the text is that price, then " / ~", then getDisplayPrice(false);
            // otherwise only the latter is shown.
            if (shouldDisplayTwoPrices() && !TextUtils.isEmpty(boat.getDisplayPrice(true))) {
            	twoPricesTextView.setText(boat.getDisplayPrice(true) + " / ~"
            			+ boat.getDisplayPrice(false));
            } else {
            	twoPricesTextView.setText(boat.getDisplayPrice(false));
            }
        }

        // The seller phone falls back to the office phone. Only null hides the button, so an empty
        // number still shows it.
        String phone = boat.sellerPhone;
        if (TextUtils.isEmpty(phone)) {
            phone = boat.officePhone;
        }

        View phoneCallView = findViewById(R.id.phonecall);
        if (phoneCallView != null) {
            Button phoneCallButton = (Button)phoneCallView;
            if (phone == null)
                phoneCallButton.setVisibility(View.GONE);
            else {
                phoneCallButton.setVisibility(View.VISIBLE);
                // Spaces and parentheses are removed. For example, "+44 (20) 7946" becomes
                // "+44207946". The dial handler reads this button text back.
                phone = phone.replace(" ", "");
                phone = phone.replace("(", "").replace(")", "");
                phoneCallButton.setText(phone);
                ((Button) findViewById(R.id.phonecall))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                if (v instanceof Button) {
                                    try {
                                        // The number comes from the button text set above,
                                        // trimmed, and ACTION_DIAL opens the dialer without
                                        // placing the call.
                                        final String phone = ((Button) v).getText()
                                                .toString().trim();

                                        Intent intent = new Intent(
                                                "android.intent.action.DIAL");
                                        // NEW_TASK is set because the activity is started through
                                        // the group, not from this activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(Uri.parse("tel:" + phone));

                                        // The dialer always starts through MyBoatsGroup.group,
                                        // whatever belongsToGroup holds.
                                        MyBoatsGroup.group.startActivity(intent);
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }

        View sendeMailView = findViewById(R.id.sendemail);
        if (sendeMailView != null) {
            Button sendEmailButton = (Button)sendeMailView;
            // sendListingUsingButtonTextAsToAddress later reads this text back as the recipient.
            sendEmailButton.setText(boat.officeEmail);
        }

        ViewPager gallery = (ViewPager) findViewById(R.id.boatimage);
        // The adapter draws its pages from boat, and each page change refreshes the overlay text.
        gallery.setAdapter(new GalleryPagerAdapter(getActivityGroup(), boat));
        gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int index) {
                setGalleryText(index);
            }

            @Override
            public void onPageScrolled(int index, float offset, int pixels) {
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });
        // ViewPager does not call onPageSelected for the page shown first, so the overlay is set
        // here for it.
        setGalleryText(gallery.getCurrentItem());

        View detailsScrollView = findViewById(R.id.detailsScrollView);
        if (detailsScrollView != null) {
            // Scrolls to the top so that a screen reused for another boat starts there.
            detailsScrollView.scrollTo(0, 0);
        }
    }

    /**
     * The dialog is built on the activity group's context, and OK sends back navigation to the
     * current tab's group.
     */
    private void showBoatDetailsErrorMessage() {
        // show modal dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityGroup());
        builder.setTitle(getActivityGroup().getString(R.string.msg_error));
        builder.setMessage(getActivityGroup().getString(R.string.alert_erro_load_boat_failure_text));
        builder.setPositiveButton(getActivityGroup().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TabBarActivity.getCurrentActivityGroup().onBackPressed();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * index is zero-based and must be below imageDescriptions.size(). For example, index 2 with 5
     * descriptions gives 3 and 5 to photo_num_format, and a blank description shows the no-image
     * title.
     */
    public void setGalleryText(int index) {
        if (boat.imageDescriptions != null && !boat.imageDescriptions.isEmpty()) {
            String description = boat.imageDescriptions.get(index);
            if (description == null || description.trim().equals(""))
                description = getResources().getString(R.string.no_image_title);
            setOverlayMessage(description,
                    String.format(getResources().getString(R.string.photo_num_format), (index + 1), boat.imageDescriptions.size()));
        } else {
            setOverlayMessage(getResources().getString(R.string.no_image_title), "");
        }
    }

    private void setOverlayMessage(CharSequence msg, CharSequence msg2) {
        TextView overlay = (TextView) findViewById(R.id.overlaymsg);
        TextView photoNum = (TextView) findViewById(R.id.photonum);
        if (overlay != null) {
            // The leading spaces indent the overlay text.
            overlay.setText("    " + msg);
        }
        if (photoNum != null) {
            photoNum.setText(msg2);
        }
    }

    /**
     * A length below 1 or without units gives an empty string. Feet are formatted by FormatUtils
     * with localized labels. Other units use two decimals in the default locale, so length 12.5
     * gives "12.50 " followed by the unit's label.
     */
    String formatLength(Boat boat) {
        if (boat.length < 1 || boat.lengthUnits == null)
            return "";

        if (boat.lengthUnits == LengthUnits.FEET)
            return FormatUtils.formatAsFeetAndInches(boat.length,
                    getResources().getString(R.string.feet), getResources()
                            .getString(R.string.inches), " ");
        else
            return String.format(Locale.getDefault(),
                    "%.2f %s", boat.length,
                    getResources().getString(boat.lengthUnits.labelCode));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Copies the complete boat over EXTRA_BOAT too, so the next onResume finds matching
        // identifiers and skips the fetch.
        if (getIntent() != null
                && getIntent().getParcelableExtra(EXTRA_BOAT_COMPLETE) != null) {
            setIntent(getIntent().putExtra(
                    EXTRA_BOAT,
                    (Parcelable) getIntent()
                            .getParcelableExtra(EXTRA_BOAT_COMPLETE)).putExtra(
                    EXTRA_BOAT_COMPLETE,
                    (Parcelable) getIntent()
                            .getParcelableExtra(EXTRA_BOAT_COMPLETE)));
        }

        // Restores the tab bar that onResume may have hidden.
        TabBarActivity.showTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the background thread started in onCreate.
        if (handler != null) {
            // stop looper thread
            handler.getLooper().quit();
            handler = null;
        }

        // Cancels an unfinished fetch, so the activity no longer holds a running task.
        if (task != null) {
            task.cancel(true);
            task = null;
        }

        boat = null;
    }

    /**
     * Maps belongsToGroup to a static group instance: 1 gives MyBoatsGroup.group and any other
     * value gives MlsGroup.group.
     */
    private ActivityGroup getActivityGroup() {
    	final ActivityGroup activityGroup;
    	switch (belongsToGroup) {
    	case 1:
    		activityGroup = MyBoatsGroup.group;
    		break;
    	case 2:
    	default:
    		activityGroup = MlsGroup.group;
    		break;
    	}
    	return activityGroup;
    }

    /**
     * Unlike getActivityGroup, a value other than 1 or 2 shows nothing.
     */
    private void showActivity(Intent intent, String uniqueId) {
    	switch (belongsToGroup) {
    	case 1:
    		MyBoatsGroup.group.showView(uniqueId, intent);
    		break;
    	case 2:
    		MlsGroup.group.showView(uniqueId, intent);
    		break;
    	default:
    		break;
    	}
    }

    /**
     * A click opens DescriptionActivity with the current boat under EXTRA_BOAT and the same group
     * number, under the id "descriptionsForBoatDetails".
     */
    private void connectClickToIntent(int viewId) {
        // find descriptive text & link it

        View descViewLink = findViewById(viewId);
        if (descViewLink != null) {
        	TableRow descView = (TableRow)descViewLink;
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (boat != null) {
                        // open next screen
                        final Intent intent = IntentUtils.createNoHistoryIntent(getActivityGroup(), DescriptionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(
                                EXTRA_BOAT,
                                boat);
                        intent.putExtra("com.pelratec.boatwizard.activities.GROUP", belongsToGroup);
                        intent.putExtras(bundle);
                        showActivity(intent, "descriptionsForBoatDetails");
                    }
                }
            });
        }
    }

    /**
     * Serves as a click handler, using the button's text, the office email set in setUpView, as
     * the recipient.
     */
    public void sendListingUsingButtonTextAsToAddress(View view) {
        // send the email automatically
        final Button button = (Button) view;

        sendListingTo((String) button.getText());
    }

    /**
     * A null recipient leaves the address open on the send screen.
     */
    public void sendListing(View v) {
    	sendListingTo(null);
    }

    /**
     * The boat goes as a one-element Parcelable array under "parameters.boats", and the host
     * group, cast to BoatwizardActivityGroup, pushes SendListingsActivity onto its history.
     */
    private void sendListingTo(String toAddress) {
        Log.d(LOG_TAG, "sendListing " + boat + " to " + toAddress);
        Intent intent = IntentUtils.createNoHistoryIntent(getActivityGroup(), SendListingsActivity.class);
        intent.putExtra("parameters.boats",
                new Parcelable[] {boat}
        );
        intent.putExtra("parameters.toAddress", toAddress);
        intent.putExtra("com.pelratec.boatwizard.activities.GROUP",
                belongsToGroup);
        ((BoatwizardActivityGroup)getActivityGroup()).showView("SendBoatsToContact", intent);
    }

    @Override
    public void boatLoadedCallback(Boat boat) {
        if (boat == null) {
            showBoatDetailsErrorMessage();
        } else {
            this.boat = boat;
            setIntent(getIntent().putExtra(EXTRA_BOAT_COMPLETE, boat));
            try {
                setUpView();
            } catch (Exception e) {
                showBoatDetailsErrorMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the listing currency with the "settings_currency" preference, which defaults to
     * USD. For example, EUR against USD gives true, and a null listing currency gives false.
     */
    public boolean shouldDisplayTwoPrices() {
        final String userPreferredCurrency = prefs.getString("settings_currency", "USD");
        final String actualCurrency = boat.actualCurrency;

        return actualCurrency != null && userPreferredCurrency != null &&
                !actualCurrency.equals(userPreferredCurrency);
    }
}
