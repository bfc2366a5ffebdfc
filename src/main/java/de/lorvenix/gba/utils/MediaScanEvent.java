package de.lorvenix.gba.utils;

import java.io.File;

/**
 * Asks for a new picture file to be added to the media store.
 */
public class MediaScanEvent {
    public final File file;

    public MediaScanEvent(File file) {
        this.file = file;
    }
}
