/*
 * Bundles a bucket name, a base URL, a list of S3Object entries and a total size into one
 * serializable value.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * S3Object Wrapper to object list containing metadata like totalSize of folders
 *
 */
public class S3ObjectListing implements Serializable {

	private static final long serialVersionUID = -5724796771323065378L;
	String baseUrl;
	String bucket;
	
	/**
	 * Starts as an empty list, so getObjects is non-null on a fresh instance; setObjects can
	 * replace it, even with null.
	 */
	List<S3Object> objects = new ArrayList<>();
	/**
	 * Set only through setTotalSize; nothing here sums the objects' sizes.
	 */
	long totalSize;

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getBucket() {
		return bucket;
	}

	public List<S3Object> getObjects() {
		return objects;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public void setObjects(List<S3Object> objects) {
		this.objects = objects;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

}
