/*
 * Configuration for an interactive list component: a set of subscription strings, subscription and
 * upload flags, display limits, a template and a background color. All state is read and written
 * through plain accessors, and the setters store collections by reference.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class InteractiveList extends Component implements Serializable {
    private static final long serialVersionUID = -1700189964604485951L;
    /**
     * A HashSet, so each string is held at most once and iteration order is not defined;
     * setSubscriptions replaces the whole set.
     */
    private Set<String> subscriptions = new HashSet<String>();
    /**
     * Transient, so Java serialization skips it and a deserialized object reads false here until
     * setSubscribed is called; clientsDefaultSubscribed, by contrast, is serialized.
     */
    private transient boolean subscribed;
    private boolean clientsDefaultSubscribed;
    private boolean uploadEnabled;
    private boolean uploadRequiredAdminCheck;
    private String uploadMessage;
    /**
     * Both limits are plain ints with no range check in the setters; a new object starts with 0
     * days and 50 messages.
     */
    private int displayDayLimit = 0;
    private int displayMsgLimit = 50;
    private String templateContent ;
    private String backgroundColor;

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isClientsDefaultSubscribed() {
        return clientsDefaultSubscribed;
    }

    public void setSubscriptions(Set<String> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setClientsDefaultSubscribed(boolean clientsDefaultSubscribed) {
        this.clientsDefaultSubscribed = clientsDefaultSubscribed;
    }

    public Set<String> getSubscriptions() {
        return subscriptions;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public boolean isUploadRequiredAdminCheck() {
        return uploadRequiredAdminCheck;
    }

    public void setUploadRequiredAdminCheck(boolean uploadRequiredAdminCheck) {
        this.uploadRequiredAdminCheck = uploadRequiredAdminCheck;
    }

    public int getDisplayDayLimit() {
        return displayDayLimit;
    }

    public void setDisplayDayLimit(int displayDayLimit) {
        this.displayDayLimit = displayDayLimit;
    }

    public int getDisplayMsgLimit() {
        return displayMsgLimit;
    }

    public void setDisplayMsgLimit(int displayMsgLimit) {
        this.displayMsgLimit = displayMsgLimit;
    }

    public String getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(String uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
