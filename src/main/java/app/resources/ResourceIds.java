/*
 * Exposes three layout resource ids as constants so other code can refer to them without importing
 * the generated R class.
 */
package app.resources;

public final class ResourceIds {
    public static final int layoutIdFirst = com.draranor.noice_reducer.R.layout.layout_obtrusive_tw_first_screen;

    public static final int layoutIdSecond = com.draranor.noice_reducer.R.layout.layout_obtrusive_tw_second_screen;

    public static final int layoutIdThird = com.draranor.noice_reducer.R.layout.layout_obtrusive_tw_third_screen;
}
