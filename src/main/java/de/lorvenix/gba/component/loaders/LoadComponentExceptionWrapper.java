/*
 * Pairs a failed load event with its exception, so bus subscribers can tell which request failed.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;

public class LoadComponentExceptionWrapper {
    public LoadComponentEvent event;
    public Exception exception;
    public LoadComponentExceptionWrapper(LoadComponentEvent event, Exception e) {
        this.event = event;
        this.exception = e;
    }
}
