/*
 * Names a component to load by its class, with an optional reference string, a refresh flag that
 * defaults to false and a list for extra arguments. The three constructors differ only in which of
 * these they fill.
 */
package de.lorvenix.gba.event;

import java.util.ArrayList;
import java.util.List;

public class LoadComponentEvent {
    public boolean needsRefresh = false;
    public Class<?> componentType;
    public String componentRef;
    public List<Object> args = new ArrayList<>(2); // passt sich an wg new Arraylist

    public LoadComponentEvent(Class<?> componentType) {
        this.componentType = componentType;
    }

    public LoadComponentEvent(Class<?> componentType, String componentRef) {
        // The delegating call sets componentType; args is already an empty list from its
        // initializer.
        this(componentType);
        this.componentRef = componentRef;
        this.needsRefresh = false;
    }

    public LoadComponentEvent(Class<?> componentType, String componentRef, boolean needsRefresh) {
        this(componentType);
        this.componentRef = componentRef;
        this.needsRefresh = needsRefresh;
    }
}
