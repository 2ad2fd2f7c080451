/*
 * Groups media items into one folder album with its metadata, cover and count. When no explicit
 * cover is set, the cover path and cover rotation fall back to the first entry of items, so
 * callers that fill items get a cover without setting one. equals and hashCode use the same key,
 * the bucket id first and then the folder path, so albums behave consistently as map keys and in
 * contains checks.
 */
package model;

import java.util.ArrayList;

/**
 * A folder of media. Equality is by bucket id (by folder path when there is none), so items of one
 * folder collapse into one album.
 */
public class Album {
    private String bucketId;
    private String name;
    private String folderPath;
    private String date;
    private String size;
    private String mediaType;
    /**
     * The explicit cover. When it is null, getCoverPath and getRotation read items.get(0) instead.
     */
    private String coverPath;
    private int count;
    private int viewType;
    private int rotation;
    /**
     * Starts empty, so the fallbacks see an empty list rather than null until setItems replaces
     * it.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    /**
     * The cover set, else the first item's path, else null.
     */
    public String getCoverPath() {
        if (coverPath != null)
            return coverPath;
        return items.isEmpty() ? null : items.get(0).getPath();
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * The rotation of the cover: the first item's when no cover is set.
     */
    public int getRotation() {
        // Example: with no cover and a first item rotated 90, this returns 90. Once setCoverPath
        // has been called, the stored rotation field is returned even if items exist.
        return coverPath == null && !items.isEmpty() ? items.get(0).getRotation() : rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Album))
            return false;
        // Which kind of key is used depends on this album. With a bucket id, the other album's
        // bucket id is compared, so "7" against "7" matches. Without one, the two folder paths are
        // compared.
        String key = bucketId != null ? bucketId : folderPath;
        String other = bucketId != null ? ((Album) o).bucketId : ((Album) o).folderPath;
        return key == null ? other == null : key.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so albums that match also hash alike; an album with no key
        // hashes to 0.
        String key = bucketId != null ? bucketId : folderPath;
        return key == null ? 0 : key.hashCode();
    }
}
