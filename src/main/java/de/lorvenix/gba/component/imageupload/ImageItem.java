/*
 * Holds one image for the upload slider as a local file, which may be null.
 */
package de.lorvenix.gba.component.imageupload;

import java.io.File;

public class ImageItem {
    private File localImageFile;

    public ImageItem(File localImage) {
        this.localImageFile = localImage;
    }

    public File getLocalImageFile() {
        return localImageFile;
    }
}
