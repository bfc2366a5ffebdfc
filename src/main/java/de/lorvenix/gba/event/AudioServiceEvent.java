package de.lorvenix.gba.event;

/**
 * A broadcast:// link's audio command (e.g. play or stop) with the stream's URL.
 */
public class AudioServiceEvent {
    private String action;
    private String url;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
