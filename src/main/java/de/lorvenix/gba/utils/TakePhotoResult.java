/*
 * Carries a photo outcome: the bitmap from the constructor plus an optional exception,
 * media-scanner Uri and file.
 */
package de.lorvenix.gba.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class TakePhotoResult
{
	public TakePhotoResult(Bitmap photo)
	{
		this.photo = photo;
	}

	public Bitmap photo;
	public Exception exception;
	public Uri mediascannerUri;
	public File file;
}
