/*
 * Event holding the selected NavigationItem in a public field set by the constructor.
 */
package de.lorvenix.gba.event;

import de.lorvenix.gba.navigation.NavigationItem;

public class NavigationItemSelectedEvent {

    public NavigationItem item;

    public NavigationItemSelectedEvent(NavigationItem item) {
        this.item = item;
    }

}
