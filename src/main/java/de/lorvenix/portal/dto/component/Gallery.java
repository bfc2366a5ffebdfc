/*
 * Gallery component with public fields for its images, background color and optional client-side
 * upload, disclaimer, album and feed settings.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.ImageData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends Component implements Serializable {
    private static final long serialVersionUID = -2721755433259107468L;


    public List<ImageData> images = new ArrayList<ImageData>();
    public String backgroundColor;

    /**
     * All boolean flags here start false, so client-side gallery, upload, accepted disclaimer and
     * social sharing are off until set.
     */
    public boolean clientSideGallery = false;
    public boolean clientSideGalleryUpload = false;
    public String clientSideGalleryDisclaimerPath;
    public String clientSideGalleryDisclaimerUrl;
    public String clientSideGalleryUploadFormPath;
    public String clientSideGalleryUploadFormUrl;
    public boolean disclaimerAccepted = false;
    public String facebookGalleryAlbumId;
    public String rssGalleryUrl;
    public boolean socialShare = false;

    public boolean isSocialShare() {
        return socialShare;
    }
}
