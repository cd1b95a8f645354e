package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time picker's fields (hours 0..23, minutes 0..59) take only edits that stay in range. */
@RunWith(RobolectricTestRunner.class)
public class NumericRangeInputFilterTest {

    private static CharSequence type(NumericRangeInputFilter filter, String before, int at, String typed) {
        return filter.filter(typed, 0, typed.length(), new SpannedString(before), at, at);
    }

    @Test
    public void keepsEditsInsideTheRangeAndRefusesTheRest() {
        NumericRangeInputFilter minutes = new NumericRangeInputFilter(0.0, 59.0);
        assertNull(type(minutes, "5", 1, "9"));       // 59
        assertEquals("", type(minutes, "6", 1, "0"));  // 60
        assertEquals("", type(minutes, "", 0, "-"));   // not a number
        NumericRangeInputFilter reversed = new NumericRangeInputFilter(23.0, 0.0);
        assertNull(type(reversed, "2", 1, "3"));       // both ends count, in either order
    }
}
