/*
 * Holds one stamp slot: an id, an integer x/y position, and whether and when it was stamped. The
 * constructors, getters and setters only read and write these fields, with no checks.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;
import java.util.Date;

public class Stamp implements Serializable {
	private static final long serialVersionUID = -1643535186275479678L;

	String _id;
	int x;
	int y;
	boolean stamped;
	Date stampDate;
	
	public Stamp() { }
	
	public Stamp(String id, int x, int y) {
		this._id = id;
		this.x = x;
		this.y = y;
	}

	/**
	 * Delegates the id and position to the three-argument constructor. Without the stamp
	 * arguments, stamped stays false and stampDate stays null.
	 */
	public Stamp(String id, int x, int y, boolean stamp, Date date) {
		this(id, x, y);
		this.stamped = stamp;
		this.stampDate = date;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public Date getStampDate() {
		return stampDate;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public boolean isStamped() {
		return stamped;
	}

	public void setStampDate(Date stampDate) {
		this.stampDate = stampDate;
	}
	public void setStamped(boolean stamped) {
		this.stamped = stamped;
	}
	public void setX(int x) {
		this.x = x;
	}
	public void setY(int y) {
		this.y = y;
	}
	
}
