/*
 * Plain state of one gallery entry: two paths, a rotation, a selection flag and a video flag. The
 * grid reads imagePath, and the upload reads bigImagelPath.
 */
package com.bean;

import java.io.Serializable;

/**
 * A picture (or video) picked for a disaster report. Serializable because the selection travels in
 * intents.
 */
public class ImagePictureInfo implements Serializable {
    /**
     * Fixed serial version, so a selection written into an intent stays readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    /** Path shown in the grid; also the cache key. */
    private String imagePath;
    /** Full-size file that is uploaded. */
    private String bigImagelPath;
    /** EXIF rotation: 0, 90, 180 or 270. */
    private int degree;
    /**
     * The flag lives on this object, so every list in the same process that holds this instance
     * sees the same value.
     */
    private boolean selected;
    private boolean video;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getBigImagelPath() {
        return bigImagelPath;
    }

    public void setBigImagelPath(String bigImagelPath) {
        this.bigImagelPath = bigImagelPath;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /**
     * Grid cells and the upload step read this to decide what is picked.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVideo() {
        return video;
    }
}
