/*
 * Command sent by the server: a command string and the id of the component it targets, with
 * getters and setters.
 */
package de.lorvenix.gba.push;

// Kommandos die vom Server gesendet werden
public class PushCommand {

    String command;
    String componentId;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}
