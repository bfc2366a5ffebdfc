/*
 * Holds the configuration of a component with two default pictures, each given both as a path and
 * as a URL, a background color, a gallery component id and a list of galleries it can target. The
 * data has no behavior of its own; all fields are read and written through plain getters and
 * setters. The class is Serializable, together with its nested gallery reference type.
 */
package de.lorvenix.gba.component;

import de.lorvenix.portal.dto.component.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TwoShotImageProvider extends Component implements Serializable {

    /**
     * Fixed serial version id, so serialized copies stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4335541776138071271L;
    /**
     * Starts as an empty list, so reading it before any assignment never yields null; the setter
     * may still replace it with any list or with null.
     */
    private List<GalleryRef> galleryTargets = new ArrayList<>();

    private String defaultPictureOnePath;

    private String defaultPictureTwoPath;

    private String defaultPictureOneUrl;

    private String defaultPictureTwoUrl;

    private String backgroundColor;
    private String galleryComponentId;

    public List<GalleryRef> getGalleryTargets() {
        return galleryTargets;
    }

    /**
     * Stores the given list itself, so later changes to that list are visible here.
     */
    public void setGalleryTargets(List<GalleryRef> galleryTargets) {
        this.galleryTargets = galleryTargets;
    }

    public String getDefaultPictureOnePath() {
        return defaultPictureOnePath;
    }

    public void setDefaultPictureOnePath(String defaultPictureOnePath) {
        this.defaultPictureOnePath = defaultPictureOnePath;
    }

    public String getDefaultPictureTwoPath() {
        return defaultPictureTwoPath;
    }

    public void setDefaultPictureTwoPath(String defaultPictureTwoPath) {
        this.defaultPictureTwoPath = defaultPictureTwoPath;
    }

    public String getDefaultPictureOneUrl() {
        return defaultPictureOneUrl;
    }

    public void setDefaultPictureOneUrl(String defaultPictureOneUrl) {
        this.defaultPictureOneUrl = defaultPictureOneUrl;
    }

    public String getDefaultPictureTwoUrl() {
        return defaultPictureTwoUrl;
    }

    public void setDefaultPictureTwoUrl(String defaultPictureTwoUrl) {
        this.defaultPictureTwoUrl = defaultPictureTwoUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getGalleryComponentId() {
        return galleryComponentId;
    }

    public void setGalleryComponentId(String galleryComponentId) {
        this.galleryComponentId = galleryComponentId;
    }

    /**
     * Refers to one target gallery by component id, together with a display label.
     */
    public static class GalleryRef implements Serializable {

        private String galleryComponentId;

        private String label;

        public String getGalleryComponentId() {
            return galleryComponentId;
        }

        public void setGalleryComponentId(String galleryComponentId) {
            this.galleryComponentId = galleryComponentId;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Returns the label, so a list of these can be shown directly wherever toString supplies
         * the display text; it returns null when no label was set.
         */
        @Override
        public String toString() {
            return label;
        }
    }


}
