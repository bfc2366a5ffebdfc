/*
 * Holds the data for the Wi-Fi connect page: two text fields, the URL of the page to load and the
 * list of offered networks. WifiConnectFragment gets it from the API call, loads its page URL into
 * the WebView and searches its network list by uuid when the page asks to connect.
 */
package de.lorvenix.gba.component.wifi;

import de.lorvenix.portal.dto.component.Component;

import java.util.ArrayList;
import java.util.List;

public class WIFIConnectComponent extends Component {


    private String noWifiArea;

    private String welcomeText;

    private String dynamicPageUrl;


    public String getNoWifiArea() {
        return noWifiArea;
    }

    public void setNoWifiArea(String noWifiArea) {
        this.noWifiArea = noWifiArea;
    }


    public String getWelcomeText() {
        return welcomeText;
    }

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }

    /**
     * Package-private and starts as an empty list, so the uuid search in the fragment finds
     * nothing rather than failing when no networks were sent.
     */
    List<WIFIConnectEntry> wifiNetworkInfos = new ArrayList<>();

    public List<WIFIConnectEntry> getWifiNetworkInfos() {
        return wifiNetworkInfos;
    }

    public void setWifiNetworkInfos(List<WIFIConnectEntry> wifiNetworkInfos) {
        this.wifiNetworkInfos = wifiNetworkInfos;
    }

    public String getDynamicPageUrl() {
        return dynamicPageUrl;
    }

    public void setDynamicPageUrl(String dynamicPageUrl) {
        this.dynamicPageUrl = dynamicPageUrl;
    }
}
