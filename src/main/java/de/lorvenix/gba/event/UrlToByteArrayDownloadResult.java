/*
 * Pairs a URL with byte data in public fields and has no constructor.
 */
package de.lorvenix.gba.event;

public class UrlToByteArrayDownloadResult {
    public String url;
    public byte[] data;

}
