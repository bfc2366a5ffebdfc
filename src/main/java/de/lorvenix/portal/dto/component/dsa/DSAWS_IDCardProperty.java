package de.lorvenix.portal.dto.component.dsa;

import java.io.Serializable;

/**
 * A property field of an ID card (label and value).
 */
public class DSAWS_IDCardProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
