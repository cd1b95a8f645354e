/*
 * Holds one fixed int constant, assigned in a static initializer.
 */
package app.slider;

public final class PrimaryResIds {
    public static final int value;

    static {
        value = 2131099720;
    }
}
