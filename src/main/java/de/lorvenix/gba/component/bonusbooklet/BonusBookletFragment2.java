/*
 * Shows a bonus booklet as a two-sided view, with the booklet image and its stamps on the front
 * and a grayscale coupon image on the back, and adds stamps from scanned QR codes. The stored
 * component reference is read first and load requests are posted. Each arriving BonusBooklet
 * becomes the shared booklet field and is redrawn; if it is unsynced, a background sync is
 * requested. A scan fills free stamps, persists the booklet, marks it unsynced and posts it again,
 * so the same redraw-and-sync path runs. The stampChanges counter ties each sync answer to the
 * booklet state it was sent for.
 */
package de.lorvenix.gba.component.bonusbooklet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.tellavio.DialogClickCallback;
import de.tellavio.DialogHelperKt;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.qrcodes.BarcodeEntity;
import de.lorvenix.gba.component.qrcodes.BarcodeValidator;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.Barcodes;
import de.lorvenix.portal.dto.BonusBookletResultDTO;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.component.BonusBooklet;
import de.lorvenix.portal.dto.component.Stamp;

import io.paperdb.Paper;

import java.util.Date;

import jp.wasabeef.glide.transformations.GrayscaleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BonusBookletFragment2 extends GbaFragment {

    View frontView;
    View backView;
    ImageView bonusheftImage;
    MenuItem scanItem;
    MenuItem newBonusBookletItem;
    BonusBooklet booklet;
    // Counts the scans that changed the booklet, so an answer to an older state is not taken.
    private volatile int stampChanges;
    boolean validationInProgress = false;
    ImageView couponImage;
    boolean flipped = false;
    ViewSwitcher switcher;

    /**
     * The scan also uses a portrait capture activity, so the whole screen stays in portrait.
     */
    @Override
    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);

        // load the barcodes
        application.getEventBus().post(new LoadComponentEvent(Barcodes.class, "barcodes", true));

        // get stored reference for this component
        componentRef = Paper.book("refs").read(componentName, componentRef);
        // load the component
        application.getEventBus().post(new LoadComponentEvent(BonusBooklet.class, componentRef));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        switcher = (ViewSwitcher) inflater.inflate(R.layout.bonusbookletfragment2, container, false);
        frontView = switcher.findViewById(R.id.bonusbookletfragment_front);
        backView = switcher.findViewById(R.id.bonusbookletfragment_back);
        bonusheftImage = (ImageView) frontView.findViewById(R.id.bonusbookletfragment_image);
        couponImage = (ImageView) switcher.findViewById(R.id.bonusbookletfragment_coupon_image);

        application.getEventBus().post(this);
        return switcher;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Starting a new booklet is only offered once a booklet has been loaded, because the
        // dialog needs the current one.
        newBonusBookletItem = menu.add(getString(R.string.bonusbookletfragment_menuitem_new));
        newBonusBookletItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (booklet != null) {

                    RequestNewBookletDialog dialog = new RequestNewBookletDialog(getActivity(), booklet, componentRef);
                    dialog.show();
                }
                return true;
            }
        });

        newBonusBookletItem.setIcon(R.drawable.outline_add_circle_outline_white_48);
        if (application.isInvertedIcons())
            newBonusBookletItem.setIcon(R.drawable.outline_add_circle_outline_black_48);
        newBonusBookletItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        scanItem = menu.add("Scan");
        scanItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startScan();
                return true;
            }
        });
        scanItem.setIcon(R.drawable.outline_qr_code_scanner_white_48);
        if (application.isInvertedIcons())
            scanItem.setIcon(R.drawable.outline_qr_code_scanner_black_48);
        scanItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem flipItem = menu.add("Flip");
        flipItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The flag mirrors which child the switcher shows; showNext and showPrevious
                // alternate between the two sides. Invalidating the menu lets onPrepareOptionsMenu
                // apply the same flag.
                flipped = !flipped;
                if (flipped) {
                    switcher.showNext();
                    newBonusBookletItem.setVisible(false);
                } else {
                    switcher.showPrevious();
                    newBonusBookletItem.setVisible(true);
                }
                getActivity().invalidateOptionsMenu();
                return true;
            }
        });

        flipItem.setIcon(R.drawable.outline_swap_horizontal_circle_white_48);

        if (application.isInvertedIcons())
            flipItem.setIcon(R.drawable.outline_swap_horizontal_circle_black_48);
        flipItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        /*
                keep it simple
                incompatible options are not visible at all
                other prerequisites are "grayed" via setVisible(false)
         */
        if (booklet == null || booklet.isFull()) {
            scanItem.setVisible(false);
        } else {
            scanItem.setVisible(true);
        }
        newBonusBookletItem.setVisible(true);

        if (flipped) {
            scanItem.setVisible(false);
            newBonusBookletItem.setVisible(false);

        }


    }

    /**
     * Restricts the scanner to QR codes and uses the portrait capture activity with an empty
     * prompt and a beep. The result comes back as an IntentResult to the handler below.
     */
    private void startScan() {

        /*
              prepare scan intent for +zxing
         */
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        // barcodescanner for portrait orientation only
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.setPrompt("");
        integrator.setBeepEnabled(true);
        integrator.initiateScan();

    }

    /**
     * The guard comes first because the dialogs and getString below need an attached fragment.
     */
    public void onEventMainThread(IntentResult result) {
        if (!isAdded()) {
            return;
        }
        /*
                    Intent scan result
                    - handle cancel: getContents == null
                    - else use contained BarcodeEntity for further processing
             */
        if (result.getContents() == null) {
            return;
        }

        if (validationInProgress) {
            return;
        }
        String barcode = result.getContents();

        validationInProgress = true;
        // The result takes three forms: null for an unknown code, a Date for a code already used,
        // otherwise a BarcodeEntity.
        Object validationResult = BarcodeValidator.validateBarcode(barcode, componentName);
        validationInProgress = false;

        if (validationResult == null) {
            DialogHelperKt.showSingle(getActivity(),
                    getString(R.string.bonusbookletfragment_dialog_barcode_wrong_title),
                    application.getAppIconRes(),
                    getString(R.string.bonusbookletfragment_dialog_barcode_wrong_message),
                    getString(R.string.default_ok),
                    new DialogClickCallback() {
                        @Override
                        public void click(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

            return;
        }

        if (validationResult instanceof Date) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.bonusbookletfragment_dialog_barcode_wrong_title))
                    .setMessage(getString(R.string.bonusbookletfragment_dialog_barcode_already_scanned))
                    .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .show();
            return;
        }

        // todo : save duration value
        int remaining = ((BarcodeEntity) validationResult).score;
        // todo : all stamps are full ???
        for (Stamp s :
                booklet.getStamps()) {

            if (remaining == 0) {
                break;
            }
            if (!s.isStamped()) {
                s.setStampDate(new Date());
                s.setStamped(true);
                remaining--;
            }
        }

        // The full event is posted before the dialog, so listeners do not wait for the user to
        // dismiss it.
        if (booklet.isFull()) {

            application.getEventBus().post(new BonusBookletFullEvent(booklet, componentRef));

            DialogHelperKt.showSingle(getActivity(),
                    getString(R.string.bonusbookletfragment_dialog_booklet_completed_title),
                    application.getAppIconRes(),
                    getString(R.string.bonusbookletfragment_dialog_booklet_completed_message),
                    getString(R.string.default_ok),

                    new DialogClickCallback() {
                        @Override
                        public void click(MaterialDialog dialog) {
                            // Hides scanning right away; onPrepareOptionsMenu also keeps it hidden
                            // for a full booklet.
                            scanItem.setVisible(false);
                            dialog.dismiss();
                        }
                    });

        }

        // Marking the booklet unsynced and counting the change must happen before posting. The
        // BonusBooklet handler then redraws and, because the booklet is unsynced, requests a sync
        // that snapshots this new count.
        booklet.setSynced(false);
        stampChanges++;
        // persist modified booklet
        Paper.book("bonusbooklet").write(componentRef, booklet);

        application.getEventBus().post(booklet);

    }


    /**
     * Handles the answer to a new-booklet request and switches the fragment over to the booklet it
     * carries.
     */
    public void onEventMainThread(BonusBookletResultDTO event) {
        if (!isAdded()) {
            return;
        }
        // without a new booklet (no connection, or the server has none) the old one stays
        if (event.getErrorCode() != BonusBookletResultDTO.RESULT_OK || event.getBonusBooklet() == null) {
            application.showToast(getActivity(), getString(R.string.default_error), Gravity.CENTER);
            return;
        }
        /*
            Booklet is now displayed : Reset Scan history for last booklet
         */
        Paper.book("scans").destroy();
        // The new id replaces componentRef and is stored under componentName, so the next
        // onActivityCreated loads this booklet. The booklet is then cached under that id and
        // posted for display.
        componentRef = event.getBonusBooklet().getId();
        Paper.book("refs").write(componentName, componentRef);
        Paper.book("bonusbooklet").write(componentRef, event.getBonusBooklet());
        application.getEventBus().post(event.getBonusBooklet());
    }

    /*
        for simplicity just consume the BonusBooklet updates,
        Decision about loading / creation is handled by the Loader/
     */
    public void onEventMainThread(BonusBooklet booklet) {
        if (!isAdded()) {
            return;
        }
        // menu visibility is updated in onPrepareOptionsMenu
        this.booklet = booklet;
        // Rebuilds the menu so scan visibility follows the new booklet's full state.
        getActivity().invalidateOptionsMenu();

        // background (if present)
        if (StringUtils.isNotBlank(booklet.getBackgroundColor())) {
            // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB;
            // otherwise it throws.
            this.frontView.setBackgroundColor(Color.parseColor(booklet.getBackgroundColor()));
        }

        // When the image arrives, StampDrawer paints the stored stamp image over every stamped
        // position and sizes the view to the display width.
        application.getImageLoader().loadWithListener(bonusheftImage, booklet.getBookletImageUrl(), false, new StampDrawer(BonusBookletFragment2.this, booklet));
        // The coupon is looked up in the default Paper book by coupon id, and is drawn only when
        // it is cached there and has an image URL.
        Coupon coupon = Paper.book().read(booklet.getCouponId());
        if (coupon != null && StringUtils.isNotEmpty(coupon.getImageURL())) {
            BitmapPool pool = Glide.get(application).getBitmapPool();
            Glide.with(application)
                    .load(coupon.getImageURL())
                    .bitmapTransform(new GrayscaleTransformation(pool))
                    .into(couponImage);
        }
        // A synced booklet does not trigger a new request, so the sync callback writing a synced
        // copy does not loop.
        if (!booklet.isSynced()) {
            application.getEventBus().post(new SyncBookletRequest());
        }
    }


    /**
     * Sends the current booklet to the server and, on a matching answer, stores the server copy in
     * place of the local one.
     */
    public void onEventBackgroundThread(final SyncBookletRequest s) {

        // keep the current stamp image, the server response does not carry it
        final byte[] stampImage = booklet.getStampImage();
        // Snapshots the change count. For example, a scan sets stampChanges to 4 and this sync
        // captures 4; a second scan raises it to 5 before the answer comes back, so the answer for
        // 4 is dropped.
        final int changes = stampChanges;

        Tellavio.getTellavioAPI().syncBonusBookletToServer(application.getAppId(), booklet).enqueue(new Callback<BonusBooklet>() {
            @Override
            public void onResponse(Call<BonusBooklet> call, Response<BonusBooklet> response) {

                // An answer to an older state is dropped; the newer state's own sync follows.
                if (response.isSuccessful() && changes == stampChanges) {
                    // The field and the cached copy change here, but nothing is posted, so the
                    // view is not redrawn from this response.
                    booklet = response.body();
                    booklet.setLastServerUpdate(new Date());

                    booklet.setStampImage(stampImage);

                    booklet.setSynced(true);

                    Paper.book("bonusbooklet").write(componentRef, booklet);
                }
            }

            @Override
            public void onFailure(Call<BonusBooklet> call, Throwable t) {
                // On failure the booklet stays unsynced, and the next BonusBooklet update requests
                // another sync.
                Log.e(BonusBookletFragment2.class.getSimpleName(), "problem syncing booklet", t);
            }
        });

    }
}
