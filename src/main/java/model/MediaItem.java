/*
 * Holds one media file's fields as callers set them, with only light derivation. getName and
 * getFolderPath split the path, getDate turns a missing date into "", and setDuration(String)
 * turns unparsable text into 0. Because equals and hashCode look only at path, a list can be
 * searched with indexOf or contains using an item that has just a path, as the tests do. It is
 * Serializable, and the tests read stored JSON lists of it with Gson.
 */
package model;

import java.io.File;
import java.io.Serializable;

/**
 * One image or video. Equality is by path alone, so a probe with only setPath finds the item
 * (HiddenVideo included).
 */
public class MediaItem implements Serializable {
    private String path;
    private String title;
    private String dateTaken;
    private String dateModified;
    private String bucketName;
    private String bucketId;
    private String durationText;
    private String resolution;
    // "0" image, "1" video
    private String type = "0";
    private String mimeType;
    private String mediaId;
    private String size;
    /**
     * The numeric duration, set directly or parsed from text by setDuration(String).
     */
    private long duration;
    private int rotation;
    private int state;
    private int viewType;

    public MediaItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * A text that is not a number (null or "" included) gives 0.
     */
    public void setDuration(String duration) {
        try {
            // Example: "65000" stores 65000, while "1:05" fails to parse and stores 0.
            this.duration = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            this.duration = 0;
        }
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getName() {
        // Example: "/sdcard/DCIM/Camera/a.jpg" gives "a.jpg" here and "/sdcard/DCIM/Camera" from
        // getFolderPath. A bare name with no separator has a null parent.
        return path == null ? null : new File(path).getName();
    }

    public String getFolderPath() {
        return path == null ? null : new File(path).getParent();
    }

    /**
     * The date taken, "" when unset, so that albums can be sorted by it.
     */
    public String getDate() {
        return dateTaken == null ? "" : dateTaken;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts. Two items with the same path but different titles, types or dates
        // are equal, and two items with null paths are equal too.
        return o instanceof MediaItem && (path == null ? ((MediaItem) o).path == null : path.equals(((MediaItem) o).path));
    }

    @Override
    public int hashCode() {
        // Matches equals: the same path gives the same hash, and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
