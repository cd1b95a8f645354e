/*
 * Blocks any edit to a text field whose resulting text is not a number between the two bounds.
 */
package app.media;

import android.text.InputFilter;
import android.text.Spanned;

public class NumericRangeInputFilter implements InputFilter {

    private double minValue;
    private double maxValue;

    public NumericRangeInputFilter(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    private boolean isInRange(double a, double b, double c) {
        // Bounds may be given in either order, and both ends are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Remove the string out of destination that is to be replaced
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            // Add the new string in
            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
            // Returning null keeps the edit and "" drops it: with bounds 0 and 100, typing 0 after
            // 5 gives 50 and is kept, while 500 is dropped. Text that does not parse, including an
            // empty field, "-" or ".", is dropped too.
            double input = Double.parseDouble(newVal);
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return "";
    }
}
