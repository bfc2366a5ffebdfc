/*
 * Settings for a file share component: a home URL, a list of admin profile names and an upload
 * switch, each with plain accessors.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class shape and
 * changing the fields changes it.
 */
public class FileShareComponent extends Component implements Serializable {

    private String fileShareHomeUrl;
    /**
     * Starts as an empty list, and uploadEnabled starts false.
     */
    private List<String> adminProfiles = new ArrayList<String>();
    private boolean uploadEnabled;


    public String getFileShareHomeUrl() {
        return fileShareHomeUrl;
    }

    public void setFileShareHomeUrl(String fileShareHomeUrl) {
        this.fileShareHomeUrl = fileShareHomeUrl;
    }

    public List<String> getAdminProfiles() {
        return adminProfiles;
    }

    public void setAdminProfiles(List<String> adminProfiles) {
        this.adminProfiles = adminProfiles;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }
}
