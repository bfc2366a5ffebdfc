/*
 * Holds colors in two unrelated forms: numeric r, g and b channels with a float alpha, and named
 * string colors with ios and aos_ prefixes for individual UI elements. The two forms never
 * influence each other; the four-argument constructor fills only the numeric form, and the string
 * colors are reached only through their getter and setter pairs. Nothing clamps the channels or
 * parses the strings, so callers must supply values in whatever format their consumers expect.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

public class Color implements Serializable{
	/**
	 * Stored verbatim and null until set; this class assumes and checks no format such as hex or
	 * rgb for any string color.
	 */
	String iosBaseTintColor;
	String iosButtonTintColor;
	String iosNavigationTitleTintColor;
	String iosTabbarColor;
	String iosTabbarTintColor;
	String aos_selectedItemColor;
	String aos_selectedItemBackgroundColor;
	String aos_menuIconColor;
	String aos_menuTextColor;
	String aos_menuBgColor;
	String aos_menuHeaderTextColor;
	String aos_menuHeaderBgColor;
	String aos_headerBgColor;
	String aos_headerTextColor;

	/**
	 * Java serialization compares this id on read, so changing it makes previously serialized
	 * Color objects fail to deserialize.
	 */
	private static final long serialVersionUID = -511325366999274037L;
	
	/**
	 * Kept as plain ints without clamping, so a value such as 300 or -1 is stored unchanged.
	 */
	int r;
	int g;
	int b;
	
	/**
	 * Defaults to 0.0f, so a Color built with the no-argument constructor carries zero alpha.
	 */
	float alpha;

	/**
	 * Leaves all channels and alpha at zero and every string color null.
	 */
	public Color() {}
	/**
	 * Copies the four numeric arguments only; the string colors stay null.
	 */
	public Color(int r, int g, int b, float alpha) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}
	public int getB() {
		return b;
	}
	public int getG() {
		return g;
	}
	public int getR() {
		return r;
	}
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	public void setB(int b) {
		this.b = b;
	}
	public void setG(int g) {
		this.g = g;
	}
	public void setR(int r) {
		this.r = r;
	}
	
	public String getIosBaseTintColor() {
		return iosBaseTintColor;
	}
	public void setIosBaseTintColor(String iosBaseTintColor) {
		this.iosBaseTintColor = iosBaseTintColor;
	}
	public String getAos_menuIconColor() {
		return aos_menuIconColor;
	}
	public void setAos_menuIconColor(String aos_menuIconColor) {
		this.aos_menuIconColor = aos_menuIconColor;
	}
	public String getAos_menuTextColor() {
		return aos_menuTextColor;
	}
	public void setAos_menuTextColor(String aos_menuTextColor) {
		this.aos_menuTextColor = aos_menuTextColor;
	}
	public String getAos_menuBgColor() {
		return aos_menuBgColor;
	}
	public void setAos_menuBgColor(String aos_menuBgColor) {
		this.aos_menuBgColor = aos_menuBgColor;
	}
	public String getAos_menuHeaderBgColor() {
		return aos_menuHeaderBgColor;
	}
	public void setAos_menuHeaderBgColor(String aos_menuHeaderBgColor) {
		this.aos_menuHeaderBgColor = aos_menuHeaderBgColor;
	}
	public String getAos_menuHeaderTextColor() {
		return aos_menuHeaderTextColor;
	}
	public void setAos_menuHeaderTextColor(String aos_menuHeaderTextColor) {
		this.aos_menuHeaderTextColor = aos_menuHeaderTextColor;
	}
	public String getAos_headerBgColor() {
		return aos_headerBgColor;
	}
	public void setAos_headerBgColor(String aos_headerBgColor) {
		this.aos_headerBgColor = aos_headerBgColor;
	}
	public String getAos_headerTextColor() {
		return aos_headerTextColor;
	}
	public void setAos_headerTextColor(String aos_headerTextColor) {
		this.aos_headerTextColor = aos_headerTextColor;
	}
	public String getIosButtonTintColor() {
		return iosButtonTintColor;
	}
	public void setIosButtonTintColor(String iosButtonTintColor) {
		this.iosButtonTintColor = iosButtonTintColor;
	}
	public String getIosNavigationTitleTintColor() {
		return iosNavigationTitleTintColor;
	}
	public void setIosNavigationTitleTintColor(String iosNavigationTitleTintColor) {
		this.iosNavigationTitleTintColor = iosNavigationTitleTintColor;
	}
	public String getIosTabbarColor() {
		return iosTabbarColor;
	}
	public void setIosTabbarColor(String iosTabbarColor) {
		this.iosTabbarColor = iosTabbarColor;
	}
	public String getIosTabbarTintColor() {
		return iosTabbarTintColor;
	}
	public void setIosTabbarTintColor(String iosTabbarTintColor) {
		this.iosTabbarTintColor = iosTabbarTintColor;
	}
	public String getAos_selectedItemColor() {
		return aos_selectedItemColor;
	}
	public void setAos_selectedItemColor(String aos_selectedItemColor) {
		this.aos_selectedItemColor = aos_selectedItemColor;
	}
	public String getAos_selectedItemBackgroundColor() {
		return aos_selectedItemBackgroundColor;
	}
	public void setAos_selectedItemBackgroundColor(
			String aos_selectedItemBackgroundColor) {
		this.aos_selectedItemBackgroundColor = aos_selectedItemBackgroundColor;
	}
}
