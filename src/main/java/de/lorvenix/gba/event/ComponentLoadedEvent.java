/*
 * Generic holder for one component of any type, set after construction and read back.
 */
package de.lorvenix.gba.event;

public class ComponentLoadedEvent<T> {

    T component;

    public void setComponent(T component) {
        this.component = component;
    }

    public T getComponent() {
        return component;
    }

}
