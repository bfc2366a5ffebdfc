/*
 * Shows a bonus campaign as swipeable step pages and lets the user advance the current step by
 * scanning a QR code or uploading a receipt photo, all over the application event bus.
 * onViewCreated requests the campaign; each BonusCampaign event rebuilds the pager, sets
 * activeStep and refreshes the menu. A scan result is turned into an API call whose AppToken comes
 * back through the bus, and a photo result starts an upload whose UploadImageResult reloads the
 * campaign. activeCampaign, activeStep and progressDialog are shared between these handlers.
 * onCreateOptionsMenu must run before onPrepareOptionsMenu, which dereferences its menu items.
 */
package de.lorvenix.gba.component.bonuscampaign;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.UploadImageResult;
import de.lorvenix.gba.utils.InitiateScanEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.gba.utils.TakePhotoEvent;
import de.lorvenix.gba.utils.TakePhotoResult;
import de.lorvenix.portal.dto.AppToken;
import de.lorvenix.portal.dto.component.BonusCampaign;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BonusCampaignFragment2 extends GbaFragment {

    /**
     * Looked up in onViewCreated; its adapter is replaced on every campaign load.
     */
    BonusCampaignViewPager pager;

    /**
     * Last loaded campaign; the upload handler reads its form URL and confirmation text.
     */
    BonusCampaign activeCampaign;
    /**
     * Upload spinner; it cannot be cancelled and stays until the next campaign load dismisses it
     * and clears this field.
     */
    ProgressDialog progressDialog;
    /**
     * Step at campaign.position; null until the first load, which keeps every menu item hidden.
     */
    BonusCampaign.Step activeStep;
    MenuItem scanMenuItem;
    MenuItem uploadMenuItem;
    MenuItem help;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared again when the first campaign arrives.
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Without this the options menu callbacks below never run.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bonus_campaign, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Only made visible when a step is active and has a help URL, so activeStep is set
        // whenever this listener fires.
        help = menu.add("Hilfe");
        help.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        help.setIcon(R.drawable.lightbulb);
        help.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent in = new Intent(getActivity(), MapLinkActivity.class);
                in.putExtra(MapLinkActivity.PARAM_LINK, activeStep.helpUrl);
                application.setActivityStarted(true);
                startActivity(in);
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // afterwards.
                return false;
            }
        });

        scanMenuItem = menu.add("Scan");
        scanMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // This fragment handles IntentResult events in onEventMainThread(IntentResult).
                application.getEventBus().post(new InitiateScanEvent());
                return true;
            }
        });
        scanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        scanMenuItem.setIcon(R.drawable.qrcode);

        uploadMenuItem = menu.add("Hochladen");

        uploadMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // This fragment handles TakePhotoResult events in
                // onEventMainThread(TakePhotoResult).
                application.getEventBus().post(new TakePhotoEvent(TakePhotoEvent.Source.Camera, "bonuscampaign"));
                return true;
            }
        });

        uploadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        uploadMenuItem.setIcon(R.drawable.camera);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Everything is hidden first so at most one action shows. Example: a QRCode step on page 2
        // of 3 shows nothing; on page 3 it shows Scan, plus help if helpUrl is set.
        scanMenuItem.setVisible(false);
        uploadMenuItem.setVisible(false);
        help.setVisible(false);
        if (activeStep != null) {
            MenuItem action = null;
            if (activeStep.proceedByTransition.equals(BonusCampaign.TransitionType.QRCode))
                action = scanMenuItem;
            if (activeStep.proceedByTransition.equals(BonusCampaign.TransitionType.Upload))
                action = uploadMenuItem;

            // the action is only offered on the last (current) step page
            if (action != null && pager.getAdapter() != null && pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                action.setVisible(true);
                if (StringUtils.isNotEmpty(activeStep.helpUrl))
                    help.setVisible(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (BonusCampaignViewPager) getView().findViewById(R.id.compaign_pager);
        // Each page change re-runs onPrepareOptionsMenu so actions appear only on the last page.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActivity().invalidateOptionsMenu();
            }
        });

        // The loaded campaign arrives as a BonusCampaign event handled below.
        application.getEventBus().post(new LoadComponentEvent(BonusCampaign.class, componentRef, true));

    }

    /**
     * Runs after every load: the first one, after an upload and after a token without a message.
     */
    public void onEventMainThread(BonusCampaign campaign) {

        getActivity().setProgressBarIndeterminateVisibility(false);
        // Closes the upload spinner opened by the TakePhotoResult handler.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A fresh adapter is needed because its page count depends on the campaign's position and
        // allowBackSteps.
        pager.setAdapter(new BonusCampaignViewPagerAdapter(campaign, getActivity()));

        // With back steps off the adapter has one page, and ViewPager clamps the index to it.
        pager.setCurrentItem(campaign.position, true);

        activeCampaign = campaign;
        // campaign.position must be a valid index into steps.
        activeStep = activeCampaign.steps.get(campaign.position);
        getActivity().invalidateOptionsMenu();

        // Audio and the confirmation dialog only play for a checked campaign; the audio plays
        // once, without looping.
        if (StringUtils.isNotEmpty(activeStep.audioUrl) && campaign.checked) {
            AsyncPlayer player = new AsyncPlayer("stepAudio");
            Uri uri = Uri.parse(activeStep.audioUrl);
            player.play(getActivity(), uri, false, AudioManager.STREAM_MUSIC);
        }

        if (StringUtils.isNotEmpty(activeStep.confirmText) && campaign.checked) {

            new AlertDialog.Builder(getActivity())
                    .setMessage(activeStep.confirmText)
                    .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }

    }

    public void onEventMainThread(IntentResult result) {
        // A null result, such as a cancelled scan, does nothing.
        if (result.getContents() == null) return;

        String code = result.getContents();

        try {

            Uri uri = Uri.parse(code);
            // The token is the third path segment: for the path /a/b/TOKEN the segments are a, b,
            // TOKEN. Fewer segments throw, which the catch reports as an invalid code.
            String token = uri.getPathSegments().get(2);

            Tellavio.getTellavioAPI().postAppToken(componentRef, token, componentRef).enqueue(new Callback<AppToken>() {
                @Override
                public void onResponse(Call<AppToken> call, Response<AppToken> response) {
                    // The body is handled by onEventMainThread(AppToken).
                    // error responses carry no body
                    if (response.body() != null)
                        application.getEventBus().post(response.body());
                }

                // A failed request shows no dialog and triggers no reload.
                @Override
                public void onFailure(Call<AppToken> call, Throwable t) {

                }
            });

        } catch (Throwable t) {
            // Reached for any parse or index error raised while reading the code.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Ungültiger QR-Code!")
                    .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    public void onEventMainThread(final TakePhotoResult result) {
        // The spinner is indeterminate, so the max and progress set below show no numbers.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Beleg wird übertragen...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setInverseBackgroundForced(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(result.photo.getByteCount());
        progressDialog.setProgress(0);
        progressDialog.show();

        // The fragment's componentRef is sent as the campaign progress id.
        application.getEventBus().post(new UploadReceiptEvent(result, this.componentRef));
    }

    /**
     * Reloads the campaign, which also closes the spinner, and then opens the detail form if a
     * form URL exists, otherwise shows the confirmation text if any; with neither, only the reload
     * happens.
     */
    public void onEventMainThread(UploadImageResult result) {

        application.getEventBus().post(new LoadComponentEvent(BonusCampaign.class, componentRef, true));

        if (StringUtils.isNotEmpty(activeCampaign.uploadFormUrl)) {

            Intent in = new Intent(getActivity(), UploadDetailFormActivity.class);
            // The uploaded content's id is passed to the form as receiptId.
            in.putExtra("receiptId", result.contentId);
            in.putExtra("uploadFormUrl", activeCampaign.uploadFormUrl);
            application.setActivityStarted(true);
            startActivity(in);

        } else

            if (StringUtils.isNotEmpty(activeCampaign.uploadConfirmedText)) {

                new AlertDialog.Builder(getActivity(), R.style.gbaDialogStyle)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Hinweis")
                        .setMessage(activeCampaign.uploadConfirmedText)
                        .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
    }

    public void onEventMainThread(AppToken token) {

        // Only the most recent access counts; with none, the campaign is reloaded.
        int size = token.getAccessed().size();

        AppToken.Access access = size > 0 ? token.getAccessed().get(size - 1) : null;

        // With three accesses, index 2 is read; a message there is shown and the campaign is not
        // reloaded.
        if (access != null && access.message != null) {

            new AlertDialog.Builder(getActivity(), R.style.gbaDialogStyle)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Hinweis")
                    .setMessage(access.message)
                    .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else application.getEventBus().post(new LoadComponentEvent(BonusCampaign.class, componentRef, true));

    }

}
