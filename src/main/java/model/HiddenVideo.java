/*
 * Adds only a display date text; equality and hashing still come from MediaItem's path.
 */
package model;

/**
 * A hidden image or video, stored in the hidden list.
 */
public class HiddenVideo extends MediaItem {
    private String displayDate;

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }
}
