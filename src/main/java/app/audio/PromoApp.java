/*
 * Holds one promo entry whose fields Gson fills from the JSON keys icon, package_name, title and
 * priority; callers read it through getters, and only priority has a setter.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

/**
 * One promo app entry. Only priority can be changed after creation.
 */
public class PromoApp {
    @SerializedName("icon")
    String icon;
    @SerializedName("package_name")
    String packageName;
    @SerializedName("title")
    String title;
    /**
     * Stays 0 when the JSON lacks this key, since an int cannot be null.
     */
    @SerializedName("priority")
    int priority;

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
