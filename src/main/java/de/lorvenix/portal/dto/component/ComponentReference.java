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

    public void setName(String name) {
        this.name = name;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public ComponentType getType() {
        return type;
    }

    public void setType(ComponentType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconSet() {
        return iconSet;
    }

    public void setIconSet(String iconSet) {
        this.iconSet = iconSet;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
