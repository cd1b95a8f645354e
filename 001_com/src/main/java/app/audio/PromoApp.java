package app.audio;

/**
 * One promo app entry. Only priority can be changed after creation.
 */
public class PromoApp {
    @g6.c_2("icon")
    String icon;
    @g6.c_2("package_name")
    String packageName;
    @g6.c_2("title")
    String title;
    @g6.c_2("priority")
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
