/*
 * Tile grid settings: the images, the number of cells, and two colours kept as the strings sent,
 * with no parsing here.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.ImageData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Image navigation component: tiles that open their links.
 */
public class ImageNavigation extends Component implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getImages returns this list itself, not a copy.
     */
    private List<ImageData> images = new ArrayList<ImageData>();
    /**
     * cells is 0 unless the data sets it.
     */
    private int cells;
    private String backgroundColor;
    private String highlightColor;

    public List<ImageData> getImages() {
        return images;
    }

    public int getCells() {
        return cells;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

}
