/*
 * Read-only page settings: URLs of the HTML content, the header image and the audio, plus two
 * feature switches.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;

/**
 * Text/image component: an HTML page with an optional header image and audio.
 */
public class TextImageComponent extends Component implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Content is a URL to load, not inline HTML.
     */
    private String contentUrl;
    private String imageUrl;
    private String audioUrl;
    /**
     * Both switches stay false unless the data sets them.
     */
    private boolean facebookEnabled;
    private boolean zoomEnabled;

    public String getContentUrl() {
        return contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

}
