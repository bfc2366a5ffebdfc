/*
 * Names a component by id, with an argument string that stays null when the one-argument
 * constructor is used.
 */
package de.lorvenix.gba.event;

public class SelectComponentEvent {

    public String componentId;
    public String args; // optionale Argmente für die Komponente

    public SelectComponentEvent(String componentId) {
        this.componentId = componentId;

    }

    public SelectComponentEvent(String componentId, String args) {
        this.componentId = componentId;
        this.args = args;
    }
}
