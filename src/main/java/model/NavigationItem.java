/*
 * Holds a title and an icon resource id in public mutable fields.
 */
package model;

public class NavigationItem {
    public String title;
    public int iconRes;

    public NavigationItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
