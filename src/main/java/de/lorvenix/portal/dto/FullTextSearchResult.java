/*
 * Serializable search result: the query string, a component id and an initially empty list of hit
 * ids.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FullTextSearchResult implements Serializable{
	private static final long serialVersionUID = -9043351710324017272L;

	public String query;
	public String componentId;
	public List<String> hitIds = new ArrayList<String>();
}
