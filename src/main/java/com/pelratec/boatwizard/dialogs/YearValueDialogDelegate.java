/*
 * Supplies a two-slider model-year range dialog, with one entry per year from 1975 to the current
 * or the following year, and writes the chosen range into the search parameters and a summary
 * TextView. The constructor reads the title and no-limit text, then generateYearList fills the
 * inherited labels and values lists in step. All callbacks share the same slider mapping: min
 * position 0 and max position labels.size() mean an open end.
 */
package com.pelratec.boatwizard.dialogs;

import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.InventorySearchParameters;

import java.util.ArrayList;
import java.util.Calendar;

public class YearValueDialogDelegate extends DualValueSelectDialogDelegate<Integer> {
    InventorySearchParameters params;
    TextView yearTextView;
    String dialogTitle;
    String noLimitLabel;

    /**
     * yearTextView must be set before resources are read through its Context; the year list is
     * built once, here.
     */
    public YearValueDialogDelegate(InventorySearchParameters params, TextView yearTextView) {
        this.params = params;
        this.yearTextView = yearTextView;

        this.dialogTitle = yearTextView.getContext().getResources().getText(R.string.year_dialog_title).toString();
        this.noLimitLabel = yearTextView.getContext().getResources().getText(R.string.year_no_limit_text).toString();
        generateYearList();
    }

    //region DualValueSelectDialogDelegate implementation

    public String dialogTitle() {
        return dialogTitle;
    }

    public int maxProgress() {
        return labels.size();
    }

    public String minSliderLowerEndText() {
        return noLimitLabel;
    }

    public String minSliderUpperEndText() {
        return labels.get(labels.size() - 1);
    }

    public String maxSliderLowerEndText() {
        return labels.get(0);
    }

    public String maxSliderUpperEndText() {
        return noLimitLabel;
    }

    /**
     * Min position p shows labels[p - 1], so position 1 is 1975; the max slider below is not
     * shifted and shows labels[p] up to labels.size() - 1.
     */
    public String progressTextOnMinSliderChanged(int progressValue, boolean fromUser) {
        return progressValue == 0 ? noLimitLabel : labels.get(progressValue - 1);
    }

    public String progressTextOnMaxSliderChanged(int progressValue, boolean fromUser) {
        return progressValue >= labels.size()  ? noLimitLabel : labels.get(progressValue);
    }

    public boolean onCancelClick(int minSliderPosition, int maxSliderPosition) {
        return true;
    }

    /**
     * Open ends become a null start or end year, and the summary is cleared when both ends are
     * open.
     */
    public boolean onOkClick(int minSliderPosition, int maxSliderPosition) {
        params.setStartYear(minSliderPosition == 0 ? null : values.get(minSliderPosition - 1));
        params.setEndYear(maxSliderPosition >= labels.size() ? null : values.get(maxSliderPosition));
        String yearFromStr = progressTextOnMinSliderChanged(minSliderPosition, false);
        String yearToStr = progressTextOnMaxSliderChanged(maxSliderPosition, false);
        yearTextView.setText(yearFromStr + " - " + yearToStr);
        if(yearFromStr.equals(noLimitLabel) && yearToStr.equals(noLimitLabel)) {
            yearTextView.setText("");
        }
        return true;
    }
    //endregion DualValueSelectDialogDelegate implementation

    public void generateYearList() {
        final int startYear = 1975;
        final Calendar c = Calendar.getInstance();
        //from September on, the list also includes next year
        final int endYear = (c.get(Calendar.MONTH) < Calendar.SEPTEMBER) ?
                c.get(Calendar.YEAR) : c.get(Calendar.YEAR) + 1;

        // Each year is stored twice at the same index, as its decimal text in labels and as an
        // Integer in values; 1975 is at index 0, so a list ending in year Y holds Y - 1974
        // entries.
        this.labels = new ArrayList<>();
        this.values = new ArrayList<>();

        for(int i=startYear; i<=endYear; i++) {
            labels.add("" + i);
            values.add(i);
        }
    }


}
