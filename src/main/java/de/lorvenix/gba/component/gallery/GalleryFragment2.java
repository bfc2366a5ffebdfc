/*
 * Hosts a gallery in a GalleryViewPager and ties the action bar to the page being viewed. The
 * fragment posts itself on the event bus when its view is created and posts a LoadComponentEvent
 * on each resume; the Gallery that comes back on the main thread installs the adapter, restores
 * lastPos and syncs the menu and share intent. Each page change runs syncState, which records
 * lastPos and rebuilds the share intent, and the delete, upload and share items act on the image
 * at lastPos. Deleting stores the changed gallery with Paper and asks for a reload; uploading
 * posts an UploadImageEvent, and its result opens an upload form.
 */
package de.lorvenix.gba.component.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import de.tellavio.DialogClickCallback;
import de.tellavio.DialogHelperKt;
import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.UploadImageEvent;
import de.lorvenix.gba.event.UploadImageResult;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ImageData;
import de.lorvenix.portal.dto.component.Gallery;

import io.paperdb.Paper;

import java.io.File;

public class GalleryFragment2 extends GbaFragment {

    /**
     * Set only when a Gallery event arrives and null until then, which onPrepareOptionsMenu checks
     * before showing any item.
     */
    Gallery mGallery;

    GalleryViewPager viewPager;
    MenuItem shareMenuItem;
    MenuItem uploadItem;

    MenuItem trashItem;
    ShareActionProvider mShareActionProvider;

    /**
     * Index of the page shown; delete, upload and the upload form read the image at this index, so
     * it must stay below mGallery.images.size() for them to find one.
     */
    int lastPos = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for the options menu callbacks below to be invoked at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_actionbar, menu);
        shareMenuItem = menu.findItem(R.id.menu_item_share);
        uploadItem = menu.findItem(R.id.menu_item_upload);
        trashItem = menu.findItem(R.id.menu_item_delete);

        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        // Choosing a share target marks an activity as started on the application, but only when
        // the pager has a child at the current item's index.
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                View galleryView = viewPager.getChildAt(viewPager.getCurrentItem());
                if (galleryView == null) return false;
                application.setActivityStarted(true);
                return false;
            }
        });
        uploadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                handleImageUpload();
                return true;
            }
        });
        trashItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Removes the current image, stores the trimmed gallery under componentRef in the
                // gallery book, and steps back one page, clamped at 0: deleting index 2 leaves
                // lastPos 1, deleting index 0 keeps it 0. The reload event brings the gallery back
                // through onEventMainThread, which restores that position.
                mGallery.images.remove(lastPos);
                Paper.book("gallery").write(componentRef, mGallery);
                lastPos--;
                if(lastPos < 0) lastPos = 0;
                getActivity().invalidateOptionsMenu();
                application.getEventBus().post(new LoadComponentEvent(Gallery.class, componentRef));
                application.showToast(getActivity(), "Bild wurde gelöscht!", Gravity.BOTTOM);
                return true;
            }
        });
    }

    /**
     * The disclaimer flag is kept per component under componentRef plus _disclaimer. When a
     * disclaimer URL exists and the flag is unset, the dialog shows that page in a WebView, and
     * only accepting sets the flag and uploads; declining just closes it. The final condition is
     * the exact opposite of the dialog condition, so in every other case the upload runs at once,
     * and it never runs twice.
     */
    private void handleImageUpload() {
        boolean isDisclaimerShown = Paper.get(componentRef + "_disclaimer", false);
        boolean hasDisclaimer = StringUtils.isNotEmpty(mGallery.clientSideGalleryDisclaimerUrl);
        if(!isDisclaimerShown && hasDisclaimer) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.disclaimer_dialog, null);
            WebView wvDiclaimer = (WebView) content.findViewById(R.id.disclaimer_webview);
            wvDiclaimer.loadUrl(mGallery.clientSideGalleryDisclaimerUrl);
            DialogHelperKt.showCustomViewDialog(getActivity(), "Disclaimer", null, null, content, getString(R.string.disclaimer_accept), getString(R.string.disclaimer_decline), new DialogClickCallback() {
                @Override
                public void click(MaterialDialog dialog) {
                    Paper.put(componentRef + "_disclaimer", true);
                    Paper.book("gallery").write(componentRef, mGallery);
                    doUpload();
                }
            }, new DialogClickCallback() {
                @Override
                public void click(MaterialDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        if(isDisclaimerShown || !hasDisclaimer)
            doUpload();
    }

    /**
     * Sends the current image as a local file taken from the path of its URL, with its text as the
     * comment, its title, and an empty contact.
     */
    private void doUpload() {
        ImageData imageData = mGallery.images.get(lastPos);
        Uri imageUri = Uri.parse(imageData.getImageUrl());
        UploadImageEvent uploadImageEvent = new UploadImageEvent(new File(imageUri.getPath()));
        uploadImageEvent.setComment(imageData.getText());
        uploadImageEvent.setTitle(imageData.getTitle());
        uploadImageEvent.setContact("");
        application.getEventBus().post(uploadImageEvent);
    }

    /**
     * Opens the upload form for the current image. When the image has data, it is appended as
     * formData in Base64 with NO_WRAP, URL-encoded, so the URL contains no line breaks.
     */
    public void onEventMainThread(UploadImageResult uploadImageResult) {
        ImageData imageData = mGallery.images.get(lastPos);
        String url = mGallery.clientSideGalleryUploadFormUrl;
        if(imageData.getData() != null && imageData.getData().length > 0) {
            url = url+ "?formData=" + Uri.encode(Base64.encodeToString(imageData.getData(),Base64.NO_WRAP));
        }
        Intent intent = new Intent(getActivity(), MapLinkActivity.class);
        intent.putExtra(MapLinkActivity.PARAM_LINK, url);
        intent.putExtra(MapLinkActivity.PARAM_CONTEXT_ID, uploadImageResult.contentId);
        // The form opens in MapLinkActivity along with the result's content id; its result comes
        // back under request code 333.
        startActivityForResult(intent, 333);
    }

    /**
     * Every item starts hidden and the gallery's flags decide what shows: share for social sharing
     * or for a client-side gallery, delete only for a client-side gallery whose lastPos still
     * points at an image, and upload whenever client-side upload is on. It relies on
     * onCreateOptionsMenu having set the item fields.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        shareMenuItem.setVisible(false);
        trashItem.setVisible(false);
        uploadItem.setVisible(false);
        if(mGallery == null) return;
        if (mGallery.isSocialShare()) {
            shareMenuItem.setVisible(true);
        }
        if(mGallery.clientSideGallery && (lastPos < mGallery.images.size())) {
           trashItem.setVisible(true);
           shareMenuItem.setVisible(true);
        }
        if(mGallery.clientSideGalleryUpload) {
            uploadItem.setVisible(true);
        }
    }

    /**
     * File behind the current share stream, set by syncState.
     */
    File currentImagePNG;

    /**
     * lastPos and the menu are updated before the share checks, so position tracking works even
     * without sharing. The shared file is expected under images in the app's files directory,
     * named by the URL's last path segment: a URL ending in /photos/a.jpg maps to
     * files/images/a.jpg. FileProvider turns it into a content URI under the authority
     * packageName.fileprovider, and the read grant lets the receiving app open it.
     */
    private void syncState(final Gallery gallery, int current) {
        lastPos = current;
        getActivity().invalidateOptionsMenu();

        if (mShareActionProvider == null) return;
        if (!gallery.isSocialShare()) return;

        final ImageData imageData = gallery.images.get(current);
        Intent theIntent = new Intent();
        theIntent.setAction(Intent.ACTION_SEND);
        if (StringUtils.isNotBlank(imageData.getTitle()))
            theIntent.putExtra(Intent.EXTRA_TITLE, imageData.getTitle());
        if (StringUtils.isNotBlank(imageData.getText()))
            theIntent.putExtra(Intent.EXTRA_TEXT, imageData.getText());
        File localDir = new File(application.getFilesDir(), "images");
        Uri parsedUri = Uri.parse(imageData.getImageUrl());
        String lastSegment = parsedUri.getLastPathSegment();
        currentImagePNG = new File(localDir, lastSegment);
        theIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), application.getPackageName() + ".fileprovider", currentImagePNG));
        theIntent.setType("image/jpg");
        theIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mShareActionProvider.setShareIntent(theIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for the gallery again; it arrives through onEventMainThread(Gallery).
        application.getEventBus().post(new LoadComponentEvent(Gallery.class, componentRef, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a GalleryViewPager, or this cast fails.
        viewPager = (GalleryViewPager) inflater.inflate(R.layout.galleryfragment2, container, false);
        application.getEventBus().post(this);
        return viewPager;
    }

    @Override
    public int getRequestedOrientation() {
        // Sensor orientation lets the gallery follow device rotation, including landscape.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    public void onEventMainThread(final Gallery gallery) {
        // An event that arrives while the fragment is not added is ignored.
        if (!isAdded()) return;
        this.mGallery = gallery;
        if (StringUtils.isNotBlank(gallery.backgroundColor)) {
            viewPager.setBackgroundColor(Color.parseColor(gallery.backgroundColor));
        } else {
            viewPager.setBackgroundColor(getActivity().getResources().getColor(android.R.color.black));
        }
        if (getActivity() != null) ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // A fresh adapter is built for each incoming gallery, for example after the reload that
        // follows a deletion.
        viewPager.setAdapter(new GalleryPagerAdapter(gallery, (AppCompatActivity) getActivity()));
        // added beside the pager's own listener, which keeps the overlay state
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                syncState(gallery, position);
            }
        });
        // Restores the page kept in lastPos, such as the clamped position after a deletion, and
        // syncs directly so the menu and share intent match it even when no page-selected callback
        // fires.
        viewPager.setCurrentItem(lastPos);
        syncState(gallery, lastPos);
    }
}
