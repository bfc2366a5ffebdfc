/*
 * Event carrying only a URL string in a public field.
 */
package de.lorvenix.gba.event;

public class DownloadUrlToByteArray {
    public String url;

    public DownloadUrlToByteArray(String url) {
        this.url = url;
    }
}
