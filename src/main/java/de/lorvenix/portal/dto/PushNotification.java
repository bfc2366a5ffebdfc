/*
 * Setters cover what a new message needs, and getters cover what a listed one shows. id is neither
 * read nor written here.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A push message, as sent by the push composer and listed in the push history.
 */
public class PushNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String message;
    private String componentId;
    /**
     * Starts as an empty list, but setChannelIds stores the given list itself, so a null argument
     * or later changes by the caller carry through.
     */
    private List<String> channelIds = new ArrayList<String>();
    /**
     * resourceImageId can only be written here, while imageUrl can only be read.
     */
    private String resourceImageId;
    private String imageUrl;
    private String url;
    private Date dispatchDate;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public void setResourceImageId(String resourceImageId) {
        this.resourceImageId = resourceImageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public Date getDispatchDate() {
        return dispatchDate;
    }

}
