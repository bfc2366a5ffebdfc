/*
 * Builds one pager page per gallery image. Each page is an image view with a caption overlay;
 * Glide loads the image, and a tap on the image shows or hides the overlay and the activity's
 * action bar together. A single overlayVisible flag is shared by all pages, so a tap on one page
 * sets the state that other pages adopt when they are created or selected. When Glide delivers a
 * bitmap, the adapter writes a JPEG copy under "images" in the app's files and hides that page's
 * progress indicator, then leaves drawing to the default target.
 */
package de.lorvenix.gba.component.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ImageData;
import de.lorvenix.portal.dto.component.Gallery;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class GalleryPagerAdapter extends PagerAdapter implements RequestListener<String, GlideDrawable> {
	private Gallery gallery;
	private AppCompatActivity context;
	
	public GalleryPagerAdapter(Gallery gallery, AppCompatActivity context){
		super();
		this.gallery = gallery;
		this.context = context;
	}

	public int getCount() {
		return gallery.images.size();
	}

	/**
	 * Shared by every page, not stored per page; it starts false, so the overlay and action bar
	 * begin hidden.
	 */
	private boolean overlayVisible = false;

	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageData data = gallery.images.get(position);
		final GbaApplication application = (GbaApplication) context.getApplicationContext();

		FrameLayout imageItem = (FrameLayout) View.inflate(context, R.layout.galleryviewitem, null);
		ImageView imageView = (ImageView) imageItem.findViewById(R.id.galleryviewitem_imageview);

		// Placeholder layout that holds the overlay
		final LinearLayout frame = (LinearLayout) imageItem.findViewById(R.id.galleryviewitem_overlay_placeholder);
		// The tag "overlay" + position lets the view pager find this page's overlay by position
		// when the page is selected; for example, the third page is tagged "overlay2".
		frame.setTag("overlay" + position);
		
		// Overlay to be shown / hidden
		LinearLayout overlay = (LinearLayout) View.inflate(this.context, R.layout.galleryviewitemoverlay, null);
		overlay.setBackgroundColor(Color.argb(150, 0, 0, 0));

		// Is overlay currently visible ?
		updateOverlayVisibility(frame);

		// fill the overlay
		((TextView) overlay.findViewById(R.id.galleryviewitem_overlay_title)).setText(data.getTitle());
		((TextView) overlay.findViewById(R.id.galleryviewitem_overlay_text)).setText(data.getText());
		((TextView) overlay.findViewById(R.id.galleryviewitem_overlay_page)).setText(position + 1 + "/" + gallery.images.size());
		ImageButton linkView = (ImageButton) overlay.findViewById(R.id.galleryviewitem_overlay_link);
		if(!StringUtils.isEmpty(data.getLink())){
			linkView.setTag(data.getLink());
			linkView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					String url = (String) v.getTag();
					// The flag is set before the browser is launched and reset to false when no
					// app handles the ACTION_VIEW intent, so it does not stay set for an activity
					// that never started.
					application.setActivityStarted(true);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						context.startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						// no app opens this link
						application.setActivityStarted(false);
					}
				}});
		}else{
			// Pages without a link hide the button entirely.
			linkView.setVisibility(View.GONE);
		}

		// The overlay gets the container's full measured width and a third of its height; for
		// example, a 1080x1920 container gives a 1080x640 overlay. The size is fixed when the page
		// is created.
		frame.addView(overlay, new LinearLayout.LayoutParams(container.getMeasuredWidth(), container.getMeasuredHeight() / 3));

		// Click listener to show / hide the overlay
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggling the shared flag affects every page, but only this page's frame is
				// updated at once; other pages pick up the state when they are created or
				// selected.
				overlayVisible = !overlayVisible;
				updateOverlayVisibility(frame);
			}
		});

		Glide.with(context)
		.load(data.getImageUrl())
		.listener(this)
		.fitCenter()
		.into(imageView);

		container.addView(imageItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageItem;
	}

	/**
	 * A null frame still updates the action bar; this happens when the pager finds no view tagged
	 * for the selected position.
	 */
	public void updateOverlayVisibility(View frame) {
		if (overlayVisible) {
			if(frame != null){
				frame.setVisibility(View.VISIBLE);
			}
			this.context.getSupportActionBar().show();
		} else {
			if(frame != null){
				frame.setVisibility(View.GONE);
			}
			this.context.getSupportActionBar().hide();
		}
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		// The removed view is the same view that instantiateItem returned as the page key, which
		// isViewFromObject compares by identity.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
		// Returning false lets Glide's target handle the failure; the progress indicator stays
		// visible in that case.
		return false; // not consumed => delegate to ImageViewTarget
	}

	@Override public boolean onResourceReady(GlideDrawable resource, String url, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
		GlideDrawableImageViewTarget imageTarget = (GlideDrawableImageViewTarget) target;
		// Only bitmap results are saved; other drawable types skip saving but still hide the
		// progress indicator.
		if(resource instanceof GlideBitmapDrawable){
			try{
				// Save internal!
				Uri uri = Uri.parse(url);
				File root = new File(this.context.getFilesDir(), "images");
				FileUtils.forceMkdir(root);
				// The file is named after the URL's last path segment, so ".../a/pic.jpg" is saved
				// as images/pic.jpg; any failure while saving is swallowed by the catch below.
				String lastPathSegment = uri.getLastPathSegment();
				File targetFile = new File(root, lastPathSegment);
				// The bitmap is re-encoded as JPEG at quality 70 whatever its source format, and
				// the stream is then closed quietly.
				FileOutputStream fos = new FileOutputStream(targetFile);
				((GlideBitmapDrawable) resource).getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, fos);
				IOUtils.closeQuietly(fos);
			}catch(Exception e){
				// Ignore
			}
		}
		// The progress indicator is looked up in the image view's parent, which is the inflated
		// page frame.
		FrameLayout parent = (FrameLayout) imageTarget.getView().getParent();
		View progressBar = parent.findViewById(R.id.galleryviewitem_progressindicator);
		progressBar.setVisibility(View.GONE);
		return false; // not EVENT-CONSUMED => delegate to ImageViewTarget
	}
}
