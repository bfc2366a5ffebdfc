package de.lorvenix.gba.utils;

/**
 * Opens an entry (slug) of a list component, as poi://component/slug links ask.
 */
public class OpenListDetailEvent {
    public final String component;
    public final String poiId;

    public OpenListDetailEvent(String component, String poiId) {
        this.component = component;
        this.poiId = poiId;
    }
}
