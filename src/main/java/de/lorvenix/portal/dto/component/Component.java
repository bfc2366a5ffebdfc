/*
 * Abstract serializable base for the component classes in this package, carrying the id, the app
 * id and the time of the last server update, which every subclass inherits with plain accessors.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;
import java.util.Date;

public abstract class Component implements Serializable {
	public String _class;
    private static final long serialVersionUID = -2982954122051105885L;
	private String id;
	private String appId;
	private Date lastServerUpdate;



	public String getAppId() {
		return appId;
	}



	public String getId() {
		return id;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}



	public void setId(String id) {
		this.id = id;
	}

	public Date getLastServerUpdate() {
		return lastServerUpdate;
	}

	public void setLastServerUpdate(Date lastServerUpdate) {
		this.lastServerUpdate = lastServerUpdate;
	}


}
