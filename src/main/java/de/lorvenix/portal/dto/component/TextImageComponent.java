package de.lorvenix.portal.dto.component;

import java.io.Serializable;

/**
 * Text/image component: an HTML page with an optional header image and audio.
 */
public class TextImageComponent extends Component implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contentUrl;
    private String imageUrl;
    private String audioUrl;
    private boolean facebookEnabled;
    private boolean zoomEnabled;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public void setFacebookEnabled(boolean facebookEnabled) {
        this.facebookEnabled = facebookEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

}
