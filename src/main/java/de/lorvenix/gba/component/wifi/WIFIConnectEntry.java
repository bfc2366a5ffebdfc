package de.lorvenix.gba.component.wifi;

import java.io.Serializable;

/**
 * One WiFi network of a WIFIConnect component; the page links to it as wifi-connect://uuid.
 */
public class WIFIConnectEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    String uuid;
    String label;
    String ssid;
    String passphrase;

    public String getUuid() {
        return uuid;
    }

    public String getPassphrase() {
        return passphrase;
    }
}
