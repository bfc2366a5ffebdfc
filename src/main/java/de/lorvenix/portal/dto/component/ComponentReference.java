package de.lorvenix.portal.dto.component;

import java.io.Serializable;

/**
 * Reference of a component in the project specification and the device info: its name, type, title, icon and the device-specific ref.
 */
public class ComponentReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String ref;
    private ComponentType type;
    private String title;
    private String iconSet;
    private String icon;
    private String state;

    public String getName() {
        return name;
    }

    public String getRef() {
        return ref;
    }

    public ComponentType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIconSet() {
        return iconSet;
    }

    public String getIcon() {
        return icon;
    }

    public String getState() {
        return state;
    }

}
