package de.lorvenix.gba.component.fileshare;

import java.io.Serializable;
import java.util.Date;

/**
 * One shared file: returned by the file share server's upload and kept per etag in the Paper
 * book "fileShare" with the local copy once it is loaded.
 */
public class FileRef implements Serializable {
    private static final long serialVersionUID = 1L;

    String id;
    String etag;
    String fileName;
    String contentType;
    String preSignedURL;
    Date loaded;
    String localFile;

    public String getId() {
        return id;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setPreSignedURL(String preSignedURL) {
        this.preSignedURL = preSignedURL;
    }

    public void setLoaded(Date loaded) {
        this.loaded = loaded;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }
}
