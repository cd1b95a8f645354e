/*
 * Wraps one mutable boolean so several holders of the reference can read and change it.
 */
package app.jalleria;

public class BooleanHolder {
    public boolean enabled;

    /**
     * Auto-unboxing throws NullPointerException on a null argument.
     */
    public BooleanHolder(Boolean enabled){
        this.enabled = enabled;
    }

}
