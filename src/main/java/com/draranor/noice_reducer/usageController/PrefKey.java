/*
 * Preference keys for total units, used units and a counter; getString returns each key's stored
 * text.
 */
package com.draranor.noice_reducer.usageController;

public enum PrefKey {

    TOTAL_UNIT_KEY("total_unit_key"),
    USED_UNIT_KEY("used_unit_key"),
    COUNTER_KEY("counter_key");
    private String key;
    PrefKey(String str) {
        key = str;
    }

    public String getString(){
        return key;
    }
}
