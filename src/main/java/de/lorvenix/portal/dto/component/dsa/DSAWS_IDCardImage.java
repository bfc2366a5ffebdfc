/*
 * Holds one card's images, each both as a file name and as raw bytes: the card in portrait,
 * landscape and thumbnail form, and its code in portrait and landscape.
 */
package de.lorvenix.portal.dto.component.dsa;

import java.io.Serializable;

public class DSAWS_IDCardImage implements Serializable {
	
	private static final long serialVersionUID = -5663415728368910964L;

	// image file names
	public String cardImageFileNamePortrait;
	public String cardImageFileNameLandscape;
	public String cardImageFileThumbnail;
	
	public String codeImageFileNamePortrait;
	public String codeImageFileNameLandscape;
	
	// image data
	public byte[] cardImagePortrait;
	public byte[] cardImageLandscape;
	public byte[] cardImageThumbnail;

	public byte[] codeImagePortrait;
	public byte[] codeImageLandscape;
}
