/*
 * Holds one fixed int constant as a compile-time static final field.
 */
package app.slider;

public final class SecondaryResIds {
    public static final int value = 2131231228;
}
