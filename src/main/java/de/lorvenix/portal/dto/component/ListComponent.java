/*
 * Settings for a list component: an RSS URL, a component reference, the entries list, a sort field
 * and direction, background styling and display flags. Plain accessors read and write each field
 * without checking or converting values.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.ListEntry;

import java.io.Serializable;
import java.util.List;

public class ListComponent extends Component implements Serializable {

	private static final long serialVersionUID = 8046087687615792290L;
	/**
	 * Package-private like the other fields without a modifier, so classes in this package can
	 * read and write it without the accessors.
	 */
	String rssUrl;
	private String backgroundColor;
	private String backgroundImagePath;
	private String backgroundImageUrl;
	boolean precache;
	/**
	 * Starts true, while precache and the other booleans without an initializer start false.
	 */
	boolean rssImages=true;
	private String componentReference;
	/**
	 * Default sort is on creationDate with direction DESC; both are free strings and the setters
	 * accept any value, including null.
	 */
	String sortField = "creationDate";
	String direction = "DESC";
	private boolean androidWidescreenEnabled =false;
	boolean sectionsEnabled;
	boolean pinList;
	boolean timeBasedPublication;
	boolean searchable;

	/**
	 * No initializer, so getEntries returns null until setEntries is called.
	 */
	private List<ListEntry> entries;
	/**
	 * Transient: not written by Java serialization and null again after deserialization.
	 */
	private transient String selectedPoiId;

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public boolean isTimeBasedPublication() {
		return timeBasedPublication;
	}

	public void setTimeBasedPublication(boolean timeBasedPublication) {
		this.timeBasedPublication = timeBasedPublication;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public List<ListEntry> getEntries() {
		return entries;
	}

	public String getDirection() {
		return direction;
	}

	public String getRssUrl() {
		return rssUrl;
	}

	public String getComponentReference() {
		return componentReference;
	}

	public void setComponentReference(String componentReference) {
		this.componentReference = componentReference;
	}

	public String getSortField() {
		return sortField;
	}

	public boolean isAndroidWidescreenEnabled() {
		return androidWidescreenEnabled;
	}

	public boolean isPinList() {
		return pinList;
	}

	public boolean isPrecache() {
		return precache;
	}

	public boolean isRssImages() {
		return rssImages;
	}

	public boolean isSectionsEnabled() {
		return sectionsEnabled;
	}

	public void setAndroidWidescreenEnabled(boolean androidWidescreenEnabled) {
		this.androidWidescreenEnabled = androidWidescreenEnabled;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundImagePath(String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}


	public void setEntries(List<ListEntry> entries) {
		this.entries = entries;
	}

	public void setPinList(boolean pinList) {
		this.pinList = pinList;
	}

	public void setPrecache(boolean precache) {
		this.precache = precache;
	}

	public void setRssImages(boolean rssImages) {
		this.rssImages = rssImages;
	}

	public void setRssUrl(String rssUrl) {
		this.rssUrl = rssUrl;
	}

	public void setSectionsEnabled(boolean sectionsEnabled) {
		this.sectionsEnabled = sectionsEnabled;
	}

	public String getSelectedPoiId() {
		return selectedPoiId;
	}

	public void setSelectedPoiId(String selectedPoiId) {
		this.selectedPoiId = selectedPoiId;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
}
