/*
 * Holds text appearance settings (size, typeface, color and background) for the title, body,
 * button and caption areas, and the class exposes them through getters. The nested builder creates
 * an empty TextStyle, and its only setter is for the footer background. Every other field keeps
 * its Java default of 0 or null.
 */
package app.style;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class TextStyle {

    /**
     * Sizes are floats and colors are packed ints, and nothing here checks their ranges.
     */
    private float titleSize;
    private Typeface titleTypeface;
    private int titleColor;
    private ColorDrawable titleBackground;

    private float bodySize;
    private Typeface bodyTypeface;
    private int bodyColor;

    private float buttonSize;
    private Typeface buttonTypeface;
    private int buttonColor;
    private ColorDrawable buttonBackground;

    private float captionSize;
    private Typeface captionTypeface;
    private int captionColor;
    private ColorDrawable footerBackground;

    public ColorDrawable getTitleBackground() {
        return titleBackground;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public ColorDrawable getFooterBackground() {
        return footerBackground;
    }

    public float getBodySize() {
        return bodySize;
    }

    public Typeface getBodyTypeface() {
        return bodyTypeface;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public ColorDrawable getButtonBackground() {
        return buttonBackground;
    }

    public float getButtonSize() {
        return buttonSize;
    }

    public Typeface getButtonTypeface() {
        return buttonTypeface;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public float getCaptionSize() {
        return captionSize;
    }

    public Typeface getCaptionTypeface() {
        return captionTypeface;
    }

    public int getCaptionColor() {
        return captionColor;
    }

    /**
     * Writes straight into the private fields of the TextStyle it holds. The setter returns the
     * builder, so calls can be chained.
     */
    public static class TextStyleBuilder {
        private TextStyle style;

        public TextStyleBuilder() {
            style = new TextStyle();
        }

        /**
         * Returns the instance being built, not a copy, so later setter calls also change a style
         * that was already returned.
         */
        public TextStyle getStyle() {
            return style;
        }

        public TextStyleBuilder setFooterBackground(ColorDrawable footerBackgroundColor) {
            style.footerBackground = footerBackgroundColor;
            return this;
        }
    }
}
