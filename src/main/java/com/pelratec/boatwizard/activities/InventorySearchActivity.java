package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.dialogs.DualValueSelectDialog;
import com.pelratec.boatwizard.dialogs.LengthValueDialogDelegate;
import com.pelratec.boatwizard.dialogs.PriceValueDialogDelegate;
import com.pelratec.boatwizard.dialogs.YearValueDialogDelegate;
import com.pelratec.boatwizard.domain.InventorySearchParameters;
import com.pelratec.boatwizard.services.BoatClassCodes;
import com.pelratec.boatwizard.services.CountryCode;
import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.translator.BoatClassCodeToFlattenedDialogListsTranslator;
import com.pelratec.boatwizard.translator.MateBoatClassCode;
import com.pelratec.boatwizard.utils.CountryCodeParser;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

/**
 * Displays the Inventory Search Criteria Panel.
 * 
 * Displays the boat search criteria controls and forwards the user to the 
 * search results activity.
 *
 */
public class InventorySearchActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String LOG_TAG = "InventorySearchActivity";
	
	final static int DIALOG_SELECT_YEAR = 1;			// used to identify the "select year" dialog
	final static int DIALOG_SELECT_PRICE = 2;			// used to identify the "select price range" dialog
	final static int DIALOG_SELECT_CLASS = 4;			// used to identify the "select boat class" dialog 
	final static int DIALOG_SELECT_COUNTRY = 5;			// used to identify the "select country" dialog 
	final static int DIALOG_SELECT_STATE = 6;			// used to identify the "select state" dialog
	final static int DIALOG_SELECT_LENGTH = 7;			// used to identify the "select length" dialog
	
	public final static String INTENT_EXTRA_NAME_PARAMETERS = "com.pelratec.boatwizard.PARAM_INV_SEARCH";
	public final static String US_COUNTRY_CODE = "US";
	public final static String CANADA_COUNTRY_CODE = "CA";
	
	private InventorySearchParameters params;
	
	CountryCodeParser countryCodeParser;
	
	BoatClassCodeToFlattenedDialogListsTranslator translator;
	
	//The dual value select dialog delegates
	private YearValueDialogDelegate yearDialogDelegate;
	private PriceValueDialogDelegate priceDialogDelegate;
	private LengthValueDialogDelegate lengthDialogDelegate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_search);

                Log.d(LOG_TAG, "onCreate: " + savedInstanceState);
		// On recreation params stays null here and is filled by onRestoreInstanceState, which runs
		// after onStart and before onPostCreate.
		if (savedInstanceState == null) {
			//Just instantiate the parameters without a saved state
			params = new InventorySearchParameters();
		}
		// Create the translator
		// TODO we should inject this translator
		translator = new BoatClassCodeToFlattenedDialogListsTranslator(this);
		
		// Register for Preferences Changes 
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Paired with the unregister call in onDestroy. While the activity lives, currency and
		// unit setting changes reach onSharedPreferenceChanged.
		sp.registerOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * When the activity GUI is completely created then instantiate
	 * the dialog delegates.
	 */
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The delegates are built here rather than in onCreate, so they get the params restored by
        // onRestoreInstanceState and the text views of the inflated layout.
        super.onPostCreate(savedInstanceState);

        /*
         * Instantiate the dialog delegates
         * 
         * TODO when the delegate is serializable then save it in the onSaveInstanceState
         * and restore it in onRestoredInstanceState method.  
         */
        yearDialogDelegate = new YearValueDialogDelegate(params, (TextView)findViewById(R.id.yearText));
        priceDialogDelegate = new PriceValueDialogDelegate(params,(TextView)findViewById(R.id.priceText));
        lengthDialogDelegate = new LengthValueDialogDelegate(params,(TextView)findViewById(R.id.lengthText));
	}
	
	/**
	 * Update the display text.
	 */
	@Override
	protected void onResume() {
		// onResume follows onPostCreate, so the delegates used by updateDisplay already exist.
		super.onResume();

		//Update the displayed values - is there a better way of doing this???
		updateDisplay();
	}
	
	/**
	 * Save the search parameters
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onRestoreInstanceState.
		outState.putParcelable("params", this.params);

		//TODO: Can we save the state of the dialogs,  .i.e the start positions of the
		// progress bars????
	}
	/**
	 * Restore the current state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This replaces the params object; the delegates created afterwards in onPostCreate are
		// given this instance.
		this.params = savedInstanceState.getParcelable("params");
	}

	@Override
	protected void onDestroy() {
		// Unregister for Preference Changes
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();	
		//Could try to free up some resources
	}

	/**
	 * Updates the user interface display strings 
	 * from the current search parameters
	 */
	private void updateDisplay() {		
		try {
                    countryCodeParser = CountryCodeParser.getInstance( this );
		} catch (JSONException e) {
                    Log.e("boat class data parse failed.", e.getStackTrace().toString());
                    AlertDialog alert = new AlertDialog.Builder(MlsGroup.group).create();
                    alert.setTitle(getString(R.string.alert_json_parse_failure_title));
                    alert.setMessage(getString(R.string.alert_json_parse_failure_text));
                    // @todo add alert to dialog, make sure dialog unsets when created
		}
                
            EditText targetEditText;
            targetEditText = (EditText)findViewById(R.id.search_keywords);
            if (params.getKeywords() != null) {
                    targetEditText.setText(params.getKeywords());
            }
            
             /**
             * TODO There are no set text methods on dialog delegates
             * 
             * TODO we cheat and call the OK button delegate method
             * 
             * Hoping the text in the boxes is not invalid
             * This allows us to use the label formatters in the code
             */
        
            yearDialogDelegate.onOkClick(yearDialogDelegate.getMinProgressByMinValue(params.getStartYear()), 
                        yearDialogDelegate.getMaxProgressByMaxValue(params.getEndYear()));
            // Each call turns the stored min and max into slider positions and passes them through
            // the OK handler, so the labels use the delegate's own formatting. This needs the
            // delegates from onPostCreate.
            priceDialogDelegate.onOkClick(priceDialogDelegate.getMinProgressByMinValue(params.getStartPrice()), 
                        priceDialogDelegate.getMaxProgressByMaxValue(params.getEndPrice()));
            lengthDialogDelegate.onOkClick(lengthDialogDelegate.getMinProgressByMinValue(params.getStartLength()), 
                        lengthDialogDelegate.getMaxProgressByMaxValue(params.getEndLength()));
            
            String displayClass = translator.getDisplayBoatClassByValue(
        		            params.getBoatCategory(), params.getBoatClass());
            ((TextView)findViewById(R.id.boatClassText)).setText(displayClass);

            ((TextView)findViewById(R.id.countryText)).setText(params.getCountry() == null?"":countryCodeParser.findLabelByCountryCode(params.getCountry()));
            
            ((TextView)findViewById(R.id.stateText)).setText(params.getState() == null?"":params.getState());

	}
	/**
	 * Resets the search criteria parameters
	 * 
	 * @param button sender
	 */
	public void resetSearch(View button) {
            Log.d(LOG_TAG,"resetSearch");
            
            // Clears the state and discards the cached state dialog, so its list is rebuilt for
            // the cleared country.
            nullifyPreviousStateSelection();
            
            ((EditText)findViewById(R.id.search_keywords)).setText("");
            ((TextView)findViewById(R.id.yearText)).setText("");
            ((TextView)findViewById(R.id.priceText)).setText("");
            ((TextView)findViewById(R.id.lengthText)).setText("");
            ((TextView)findViewById(R.id.boatClassText)).setText("");
            ((TextView)findViewById(R.id.countryText)).setText("");
            ((TextView)findViewById(R.id.stateText)).setText("");
            
            //Set to nulls
            params.setKeywords(null);
            params.setStartYear(null);
            params.setEndYear(null);
            params.setStartPrice(null);
            params.setEndPrice(null);
            params.setBoatCategory(null);
            params.setBoatClass(null);
            params.setDisplayBoatClass(null);
            params.setCountry(null);
            params.setStartLength(null);
            params.setEndLength(null);
	}
	/**
	 * Runs the search
	 * 
	 */
	public void doSearch(View view) {
            Log.d(LOG_TAG,"doSearch");

            EditText searchText;
            searchText = (EditText) findViewById(R.id.search_keywords);
            // Keywords are taken from the field at search time, so an empty field sends an empty
            // string rather than null.
            params.setKeywords(searchText.getText().toString());
            Intent intent = new Intent(this,InventorySearchResultsActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra(INTENT_EXTRA_NAME_PARAMETERS, params);

            MlsGroup.group.showView("InventorySearchResults",intent);	
	}
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.inventory_search_year:
			showDialog(DIALOG_SELECT_YEAR);
			break;
		case R.id.inventory_search_price:
			showDialog(DIALOG_SELECT_PRICE);
			break;
		case R.id.inventory_search_length:
			showDialog(DIALOG_SELECT_LENGTH);
			break;
		case R.id.inventory_search_boatClass:
			showDialog(DIALOG_SELECT_CLASS);
			break;
		case R.id.inventory_search_country:
			showDialog(DIALOG_SELECT_COUNTRY);
			break;
		case R.id.inventory_search_state:
			showDialog(DIALOG_SELECT_STATE);
			break;
		default:
			break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		//Set this to the alert dialog before showing it
		Dialog dialog;
		
		try {
			// showDialog creates each id's dialog once and reuses it until removeDialog. The lists
			// built here therefore reflect params as they were at first display; per-show values
			// are applied in onPrepareDialog.
			switch (id) {
                        case DIALOG_SELECT_YEAR:
                                return new DualValueSelectDialog(MlsGroup.group, yearDialogDelegate);
                        case DIALOG_SELECT_PRICE:
                                return new DualValueSelectDialog(MlsGroup.group, priceDialogDelegate);
                        case DIALOG_SELECT_LENGTH:
                                return new DualValueSelectDialog(MlsGroup.group, lengthDialogDelegate);
                        case DIALOG_SELECT_CLASS:
                                // Declared final because the item click listener reads it to map
                                // the chosen position.
                                final ArrayList<String> flattenedBoatClassList = new ArrayList<String>();

                                //Load up the boat class data
                                translator = new BoatClassCodeToFlattenedDialogListsTranslator(MlsGroup.group);
                                PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(MlsGroup.group);
                                // Stored boat classes are read from preferences, and a bundled
                                // JSON string is used when none are stored. A parse failure ends
                                // in the alert built in the catch below.
                                String cannedJson = preferencesUtils.getString("boat_classes", this.getString(R.string.mobile_web_services_fallback_json_boat_classes));
                                BoatClassCodes boatCodes = MwsJsonParser.parseBoatCodes(cannedJson);

                                flattenedBoatClassList.addAll(
                                        translator.adapt(boatCodes));

                                AlertDialog.Builder builder = new AlertDialog.Builder(MlsGroup.group);
                                builder.setTitle("")
                                       .setItems(flattenedBoatClassList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int position) {
                                               // Index 0 is taken as no selection and stored as
                                               // null. The dismiss listener then turns the display
                                               // class into category and class codes.
                                               params.setDisplayBoatClass(position==0?null:flattenedBoatClassList.get(position));
                                           }
                                       });
                                dialog = builder.create();
                                break;
                        case DIALOG_SELECT_COUNTRY:
                                countryCodeParser = CountryCodeParser.getInstance( MlsGroup.group );
                                CountryCode[] countryCodes = countryCodeParser.getCountryCodes();

                                final ArrayList<String> flattenedCountryCodeList = new ArrayList<String>();
                                flattenedCountryCodeList.add(getString(R.string.list_no_selection));
                                for( final CountryCode countryCode : countryCodes ){
                                    flattenedCountryCodeList.add(countryCode.getLabel());
                                }

                                AlertDialog.Builder builderCountry = new AlertDialog.Builder(MlsGroup.group);
                                builderCountry.setTitle("")
                                    .setItems(flattenedCountryCodeList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int position) {
                                          // Index 0 is the no-selection entry added above; other
                                          // positions map from the label back to a country code.
                                          params.setCountry(position==0?null:countryCodeParser.findCountryCodeByLabel(flattenedCountryCodeList.get(position)));
                                      }
                                    });
                                dialog = builderCountry.create();
                                break;
                        case DIALOG_SELECT_STATE:
                            
                                final ArrayList<String> stateList = new ArrayList<String>();
                                stateList.add(getString(R.string.list_no_selection));
                                // US gives the states, CA gives the provinces, no country gives
                                // both, and any other country leaves only the no-selection entry
                                // at index 0.
                                if(US_COUNTRY_CODE.equals(params.getCountry())){
                                    Collections.addAll(stateList, getResources().getStringArray(R.array.us_states));
                                }else if(CANADA_COUNTRY_CODE.equals(params.getCountry())){
                                    Collections.addAll(stateList, getResources().getStringArray(R.array.canada_provinces));
                                }else if(params.getCountry() == null){
                                    Collections.addAll(stateList, getResources().getStringArray(R.array.us_states));
                                    Collections.addAll(stateList, getResources().getStringArray(R.array.canada_provinces));
                                }
                                
                                AlertDialog.Builder builderState = new AlertDialog.Builder(MlsGroup.group);
                                builderState.setTitle("")
                                    .setItems(stateList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int position) {
                                          // Index 0 is the no-selection entry and is stored as
                                          // null.
                                          params.setState(position==0?null:stateList.get(position));
                                      }
                                    });
                                dialog = builderState.create();
                                break;
                        default:
                                dialog = super.onCreateDialog(id);
                                break;
                        }
		} catch (JSONException e) {
                    Log.e("boat class data parse failed.", e.getStackTrace().toString());
                    dialog = new AlertDialog.Builder(MlsGroup.group).create();
                    ((AlertDialog)dialog).setTitle(getString(R.string.alert_json_parse_failure_title));
                    ((AlertDialog)dialog).setMessage(getString(R.string.alert_json_parse_failure_text));
		}

		//Prepare the dialog for removal if needed
		setDialogOnDismiss(dialog);

		return dialog;

	}
	
	private String getPreviousSelectedCountry(){
            String  previousCountry = ((TextView)findViewById(R.id.countryText)).getText().toString();
            return previousCountry;
	}
	
	private String getCurrentSelectedCountry(){
            String  currentCountry = countryCodeParser.findLabelByCountryCode(params.getCountry());
            return currentCountry;
	}
	
	private boolean noCountrySelected( String country ){
            return country == null || country.isEmpty();
	}
	
	private boolean aCountryIsSelected( String country ){
            return !noCountrySelected( country );
	}
	
	private boolean userHasSelectedNewCountry(){
            String prevSelectedCountry = getPreviousSelectedCountry();
            String currentSelectedCountry = getCurrentSelectedCountry();
            // True when exactly one side is empty, or both are set and differ. A shown label with
            // no country in params counts as a change; two empty values do not.
            Boolean selectedNewCountry =  ( aCountryIsSelected(prevSelectedCountry) && noCountrySelected(currentSelectedCountry))||
                    ( aCountryIsSelected(prevSelectedCountry) && !prevSelectedCountry.equals(currentSelectedCountry) )||
                    ( noCountrySelected(prevSelectedCountry) && aCountryIsSelected(currentSelectedCountry) );
            return selectedNewCountry;
	}

	private void nullifyPreviousStateSelection(){
		params.setState(null);
		// Dropping the cached dialog makes onCreateDialog rebuild the state list, whose entries
		// depend on the country in params. Without this the first-built list would be shown again.
		removeDialog(DIALOG_SELECT_STATE);
	}
	
	/**
	 * Prepares the dialog box to update the criteria parameters and GUI when the user undisplays the dialog
	 * 
	 * @param dialog to set the on dismiss listener for
	 * 
	 */
	private void setDialogOnDismiss(Dialog dialog){
            // Attached to every dialog from onCreateDialog, including the parse-failure alert. Any
            // dismissal recomputes the class codes and refreshes the display.
            dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Must run before updateDisplay below. The previous country is read from
                    // countryText, which still shows the label from before this dialog, while
                    // params already holds the new code. Every dialog's dismissal runs this check,
                    // but an unchanged country gives equal labels and keeps the state.
                    if(userHasSelectedNewCountry()){
                        //reset the state selection tell the user to select a new one
                        nullifyPreviousStateSelection();
                    }
                    // This runs on every dismissal, so category and class always follow the
                    // display class; a null display class clears both.
                    if (params.getDisplayBoatClass() != null) {
                            MateBoatClassCode code = translator.getMatesBoatCategory(params.getDisplayBoatClass());
                            params.setBoatCategory(code.getMatesBoatCategory());
                            params.setBoatClass(code.getMatesBoatClass());
                    }else{
                            params.setBoatCategory(null);
                            params.setBoatClass(null);
                    }


                    updateDisplay();
                    Log.d("boat class : ", params.getBoatCategory() +","+params.getBoatClass());
                }
            });
	}
	/**
	 * Override this function to set values on the dialog. This will be called before the dialog is shown to the user.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// List dialogs carry no per-show values. Only the dual-value dialogs need their positions
		// reset from params each time they open.
		if (dialog instanceof AlertDialog) {
			//Do nothing
		} else {

			switch(id) {

			/**
			 * The first time through the dialog delegate right now can't be changed so pass it a text view 
			 * with the value set on it and then set the dialog delegate specifically each time through
			 */
			case DIALOG_SELECT_YEAR:
				DualValueSelectDialog yearDialog = (DualValueSelectDialog)dialog;
				// Delegates are normally set in onPostCreate. This branch builds one and attaches
				// it to the dialog only when none exists yet.
				if(yearDialogDelegate == null){
					yearDialogDelegate = new YearValueDialogDelegate(params, (TextView)findViewById(R.id.yearText));
					yearDialog.setDelegate(yearDialogDelegate);
				}
				yearDialog.prepare(yearDialogDelegate.getMinProgressByMinValue(params.getStartYear()), 
						yearDialogDelegate.getMaxProgressByMaxValue(params.getEndYear()));
				break;
			case DIALOG_SELECT_PRICE:
				DualValueSelectDialog priceDialog = (DualValueSelectDialog)dialog;
				if(priceDialogDelegate == null){
					priceDialogDelegate = new PriceValueDialogDelegate(params,(TextView)findViewById(R.id.priceText));
					priceDialog.setDelegate(priceDialogDelegate);
				}
				priceDialog.prepare(priceDialogDelegate.getMinProgressByMinValue(params.getStartPrice()), 
						priceDialogDelegate.getMaxProgressByMaxValue(params.getEndPrice()));

				break;
			case DIALOG_SELECT_LENGTH:
				DualValueSelectDialog lengthDialog = (DualValueSelectDialog)dialog;
				if(lengthDialogDelegate == null){
					lengthDialogDelegate = new LengthValueDialogDelegate(params,(TextView)findViewById(R.id.lengthText));
					lengthDialog.setDelegate(lengthDialogDelegate);
				}
				lengthDialog.prepare(lengthDialogDelegate.getMinProgressByMinValue(params.getStartLength()), 
						lengthDialogDelegate.getMaxProgressByMaxValue(params.getEndLength()));

				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
			}
		}
	}

	/*
	 * This is required to be a public method since it is required by the OnSharedPreferenceChangeListener. 
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (key.equals("settings_currency")) {

			// Slider positions are read under the old currency list and re-applied after the
			// reload. The same positions are kept, and the price text is reformatted from the new
			// list.
			int startPrice = priceDialogDelegate.getMinProgressByMinValue(params.getStartPrice());
			int endPrice = priceDialogDelegate.getMaxProgressByMaxValue(params.getEndPrice());

			priceDialogDelegate.reloadListForCurrentCurrency();

			priceDialogDelegate.onOkClick(startPrice, endPrice);
		}

		if (key.equals("settings_sys_of_units")) {
			// Only the list is reloaded; the length text keeps its old value until the next
			// updateDisplay.
			lengthDialogDelegate.reloadListForCurrentLengthUnit();
		}
	}
}
