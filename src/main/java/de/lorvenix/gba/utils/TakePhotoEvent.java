/*
 * Describes a photo request: the source (camera by default, or gallery), a file prefix, target
 * width, height and compression starting at the public defaults 1200, 900 and 90, and the
 * requesting activity.
 */
package de.lorvenix.gba.utils;

import android.app.Activity;

public class TakePhotoEvent
{
	Source source = Source.Camera;
	String fileprefix;
	public static final int default_scale_width = 1200;
	public static final int default_scale_height = 900;
	public static final int default_image_compression = 90;
	public int scale_width = default_scale_width;
	public int scale_height = default_scale_height;
	public int image_compression = default_image_compression;
	public Activity caller;

	public enum Source
	{
		Camera,
		Gallery
	}

	public  TakePhotoEvent(Source source, String fileprefix)
	{
		this.source = source;
		this.fileprefix = fileprefix;
	}

}
