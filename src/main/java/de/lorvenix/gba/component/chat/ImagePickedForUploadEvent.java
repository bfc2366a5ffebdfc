/*
 * Carries the Uri of an image picked for upload, fixed at construction.
 */
package de.lorvenix.gba.component.chat;

import android.net.Uri;

public class ImagePickedForUploadEvent {
   private Uri image;

   public ImagePickedForUploadEvent(Uri image) {
      this.image = image;
   }
}
