package app.slider;

import com.jaygoo.widget.RangeSeekBar;

/**
 * Every callback receives the RangeSeekBar that raised it, so one listener can serve several bars.
 */
public interface RangeSeekBarListener
{
    /**
     * Called when the selected range changes.
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean
        isFromUser);

    /**
     * Called when touch tracking starts.
     */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /**
     * Called when touch tracking stops.
     */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
