/*
 * Supplies a two-slider price range dialog with its title, end texts and slider labels, and writes
 * the chosen range into the search parameters and a summary TextView. The constructor reads the
 * title and no-limit text from resources, then reloadListForCurrentCurrency fills two inherited
 * parallel lists: labels for display and values in whole currency units. Which prices go in
 * depends on the currency code stored in preferences. Every callback indexes both lists with the
 * same position, so labels[i] and values[i] describe the same price. The min slider reserves
 * position 0 for no lower limit, the max slider reserves position labels.size() for no upper
 * limit, and onOkClick follows the same mapping.
 */
package com.pelratec.boatwizard.dialogs;

import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.InventorySearchParameters;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import java.util.ArrayList;

public class PriceValueDialogDelegate extends DualValueSelectDialogDelegate<Long> {
    /**
     * Search criteria that onOkClick updates with the chosen start and end price; the constructor
     * stores the caller's reference, so the caller sees the changes.
     */
    InventorySearchParameters params;
    /**
     * Shows the chosen range after OK and supplies the Context used to read resources and
     * preferences.
     */
    TextView priceTextView;
    String dialogTitle;
    /**
     * Text for an open end of the range, at min position 0 or max position labels.size();
     * onOkClick compares against it to detect that neither end is limited.
     */
    String noLimitLabel;

    // Currency constants
    private static final String DOLLAR_CHAR = "$";
    private static final String POUND_CHAR = "£";
    private static final String EURO_CHAR = "€";


    /**
     * The view must be assigned before reloadListForCurrentCurrency runs, because that method
     * reads preferences through the view's Context.
     */
    public PriceValueDialogDelegate(InventorySearchParameters params, TextView priceTextView) {
        this.params = params;
        this.priceTextView = priceTextView;

        this.dialogTitle = priceTextView.getContext().getResources().getText(R.string.price_dialog_title).toString();
        this.noLimitLabel = priceTextView.getContext().getResources().getText(R.string.price_no_limit_text).toString();
        reloadListForCurrentCurrency();
    }

    //region DualValueSelectDialogDelegate implementation

    public String dialogTitle() {
        return dialogTitle;
    }

    /**
     * Returning labels.size() leaves room for one open-end position beyond the list on each
     * slider: with the 21 dollar prices, positions 0 to 21 cover 21 prices plus the no-limit
     * position.
     */
    public int maxProgress() {
        return labels.size();
    }

    public String minSliderLowerEndText() {
        return noLimitLabel;
    }

    /**
     * The min slider's top position is labels.size(), which maps to the last and highest price.
     */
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
     * Shifted by one: position 0 means no lower limit and position p shows labels[p - 1], so with
     * the dollar list position 1 shows $10K and position 21 shows $4M.
     */
    public String progressTextOnMinSliderChanged(int progressValue, boolean fromUser) {
        return progressValue == 0 ? noLimitLabel : labels.get(progressValue - 1);
    }

    /**
     * Not shifted: position p shows labels[p], and any position at or past labels.size() means no
     * upper limit, so with 21 dollar prices position 0 shows $10K, 20 shows $4M and 21 is open.
     */
    public String progressTextOnMaxSliderChanged(int progressValue, boolean fromUser) {
        return progressValue >= labels.size() ?
                noLimitLabel :
                labels.get(progressValue);
    }

    /**
     * Returns true without touching params or the text view, so cancelling keeps the earlier
     * range.
     */
    public boolean onCancelClick(int minSliderPosition, int maxSliderPosition) {
        return true;
    }

    /**
     * Mirrors the two text mappings: an open end stores null, otherwise the value at the same
     * index as the shown label is stored.
     */
    public boolean onOkClick(int minSliderPosition, int maxSliderPosition) {
        params.setStartPrice(minSliderPosition == 0 ? null : values.get(minSliderPosition - 1));
        params.setEndPrice(maxSliderPosition >= labels.size() ? null : values.get(maxSliderPosition));
        // Reuses the slider text methods so the summary matches what the sliders showed; their
        // fromUser argument is not read.
        String priceFromStr = progressTextOnMinSliderChanged(minSliderPosition, false);
        String priceToStr = progressTextOnMaxSliderChanged(maxSliderPosition, false);
        priceTextView.setText(priceFromStr + " - " + priceToStr);
        // When both ends are open, the summary is cleared instead of showing the no-limit text
        // twice.
        if(priceFromStr.equals(noLimitLabel) && priceToStr.equals(noLimitLabel)) {
            priceTextView.setText("");
        }
        return true;
    }

    //endregion DualValueSelectDialogDelegate implementation

    public void reloadListForCurrentCurrency() {
        // New lists replace the old ones, so each call rebuilds the price steps instead of
        // appending to them.
        this.labels = new ArrayList<>();
        this.values = new ArrayList<>();

        // Falls back to USD when no currency is stored; the null and empty checks below also send
        // those cases to the dollar list.
        String currency = PreferencesUtils.getInstance(priceTextView.getContext()).getString("settings_currency", "USD");
        // Codes without a mapped symbol, such as SEK or RUB, serve as their own prefix with the
        // stored case kept, so a stored "sek" gives labels like "sek50K".
        String currencySymbol = currency;
        if(currency == null || currency.equals("") || currency.equalsIgnoreCase("usd") || currency.equalsIgnoreCase("cad") || currency.equalsIgnoreCase("nzd") || currency.equalsIgnoreCase("aud")) {
            currencySymbol = DOLLAR_CHAR;
        } else if (currency.equalsIgnoreCase("gbp")) {
            currencySymbol = POUND_CHAR;
        } else if (currency.equalsIgnoreCase("eur")) {
            currencySymbol = EURO_CHAR;
        }

        // The list is chosen by code, not by symbol: GBP gets the pound sign above but shares the
        // SEK, DKK and NOK steps below. A code that matches no branch leaves both lists empty.
        if(currency == null || currency.equals("") || currency.equalsIgnoreCase("usd") || currency.equalsIgnoreCase("cad") || currency.equalsIgnoreCase("nzd") || currency.equalsIgnoreCase("aud")) {
            // Dollar steps: 10K to 40K by 10K, then 50K and 75K, 100K to 250K by 50K, 300K to 900K
            // by 100K, then 1M to 4M; 21 prices in rising order.
            for (int i = 10; i < 50; i += 10) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            for (int i = 50; i < 100; i += 25) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            for (int i = 100; i < 300; i += 50) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            for (int i = 300; i < 1000; i += 100) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "1M";
                long value = 1000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "2M";
                long value = 2000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "3M";
                long value = 3000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "4M";
                long value = 4000000;
                labels.add(label);
                values.add(value);
            }
        } else if(currency.equalsIgnoreCase("sek") || currency.equalsIgnoreCase("dkk") || currency.equalsIgnoreCase("gbp") || currency.equalsIgnoreCase("nok")) {
            // Steps: 50K to 200K by 50K, then 350K, 500K to 5000K by 500K (labelled in K, not M),
            // 7500K, then 10M to 40M by 10M; 20 prices in rising order.
            for (int i = 50; i < 250; i += 50) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "350K";
                long value = 350000;
                labels.add(label);
                values.add(value);
            }
            for (int i = 500; i <= 5000; i += 500) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "7500K";
                long value = 7500000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "10M";
                long value = 10000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "20M";
                long value = 20000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "30M";
                long value = 30000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "40M";
                long value = 40000000;
                labels.add(label);
                values.add(value);
            }
        } else if(currency.equalsIgnoreCase("rub")) {
            {
                // RUB steps: 300K to 4.5M in uneven steps, then 5M to 12M by 1M, then 24M, 36M and
                // 72M; 21 prices in rising order.
                String label = currencySymbol + "300K";
                long value = 300000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "600K";
                long value = 600000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "900K";
                long value = 900000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "1.2M";
                long value = 1200000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "1.5M";
                long value = 1500000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "2M";
                long value = 2000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "3M";
                long value = 3000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "3.5M";
                long value = 3500000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "4M";
                long value = 4000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "4.5M";
                long value = 4500000;
                labels.add(label);
                values.add(value);
            }
            for(int i=5; i<=12; i++) {
                String label = currencySymbol + i + "M";
                long value = 1000000 * i;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "24M";
                long value = 24000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "36M";
                long value = 36000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "72M";
                long value = 72000000;
                labels.add(label);
                values.add(value);
            }
        } else if(currency.equalsIgnoreCase("eur")) {
            // EUR steps: 5K to 25K by 5K, then 35K, 50K to 125K by 25K, 150K to 500K by 50K, then
            // 1M to 4M; 22 prices in rising order.
            for (int i = 5; i <= 25; i += 5) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "35K";
                long value = 35000;
                labels.add(label);
                values.add(value);
            }
            for (int i = 50; i <= 125; i += 25) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            for (int i = 150; i <= 500; i += 50) {
                String label = currencySymbol + i + "K";
                long value = i * 1000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "1M";
                long value = 1000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "2M";
                long value = 2000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "3M";
                long value = 3000000;
                labels.add(label);
                values.add(value);
            }
            {
                String label = currencySymbol + "4M";
                long value = 4000000;
                labels.add(label);
                values.add(value);
            }
        }
    }
}
