/*
 * Shows a splash image and then runs the app's startup sequence before opening the main screen.
 * The sequence fetches the project specification, may show a privacy statement dialog and a push
 * permission dialog, and then runs a background task that loads device info and preloads
 * components. The fields projectSpec, deviceInfo and deepLink are filled along the way and read
 * when the main activity intent is built. Every branch of the sequence ends in
 * LoadProjectSpecTask, except declining the privacy statement, which closes the activity.
 */
package de.lorvenix.gba.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import de.tellavio.DialogHelperKt;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.PreloadCallback;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.component.loaders.DeviceInfoLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Startup activity; subclasses can hook in through customInit, which runs just before the main
 * activity is started.
 */
public class SplashScreen extends Activity {

    /**
     * Intent extra and storage keys; the first four are read by the main activity or by launching
     * intents, the last two are stored per project in the project's own storage book.
     */
    public static final String DEEPLINK_URI = "deepLinkURI";
    public static final String SELECTED_COMPONENT_ID = "selectedComponentId";
    public static final String BEACON_ID = "beaconId";
    public static final String PROJECT_SPEC_DATA_KEY = "projectSpec";
    public static final String DEVICE_INFO_DATA_KEY = "deviceConfig";
    public static final String PRIVACY_STATEMENT_VERSION = "privacy_statement_accepted_version";
    public static final String PRIVACY_STATEMENT_DATE = "privacy_statement_accepted_date";
    protected final static String TAG = SplashScreen.class.getSimpleName();
    protected GbaApplication appContext;

    /**
     * Filled by the network callback on the main thread and read later by the background task and
     * by openMainActivity.
     */
    private ProjectSpecification projectSpec = null;
    private DeviceInfo deviceInfo = null;
    /**
     * Set asynchronously by the dynamic link listener; it is only forwarded if it arrives before
     * openMainActivity builds its intent.
     */
    private Uri deepLink = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Tellavio_Splash);
        appContext = (GbaApplication) getApplicationContext();
        setContentView(R.layout.splash3);
        // The color string comes from the application; Color.parseColor throws
        // IllegalArgumentException for an unparseable value, which would abort onCreate.
        findViewById(R.id.splashFrame).setBackgroundColor(Color.parseColor(appContext.splashScreenBackgroundColor()));
        ImageView imageView=  findViewById(R.id.splashImage);
        // A splash image stored as bytes for the current app group takes priority over the bundled
        // drawables; read returns null when nothing was stored.
        byte[] splashImage = Paper.book("splash").read(appContext.getAppGroupId());
        if (splashImage!=null){
            Glide.with(this).load(splashImage).into(imageView);
        }else {
            // Looks for a language-specific drawable first; with a default language of "de" the
            // name is "splashscreen_de". getIdentifier returns 0 when no such resource exists.
            int id = getResources().getIdentifier("splashscreen_"+Locale.getDefault().getLanguage().toLowerCase(), "drawable", getApplicationContext().getPackageName());
            if (id==0) {
                // Falls back to the generic splash drawable when no localized one exists.
                id = getResources().getIdentifier("splashscreen", "drawable", getApplicationContext().getPackageName());
            }
            Glide.with(this).load(id).into(imageView);
        }
        // Only when deep linking is enabled is the launching intent checked for a pending dynamic
        // link; a null result means there is no link.
        if (appContext.isDeepLinkingEnabled()){
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            if (pendingDynamicLinkData!=null){
                                deepLink = pendingDynamicLinkData.getLink();
                                Log.d(SplashScreen.class.getSimpleName(),deepLink.toString());
                            }
                        }
                    });
        }
        // The whole startup chain continues from this callback. Without a specification the
        // preload task shows the error dialog.
        prepareCall().enqueue(new Callback<ProjectSpecification>() {
            @Override
            public void onResponse(Call<ProjectSpecification> call, Response<ProjectSpecification> response) {
                // An unauthorized response resets the application; the body is then null, so the
                // flow continues into the error path below.
                if (response.code()==401){
                    appContext.resetApp();
                }
                // Retrofit returns a null body for non-successful responses, so any error status
                // ends up in LoadProjectSpecTask with no specification.
                SplashScreen.this.projectSpec=response.body();
                if (projectSpec == null) {
                    new LoadProjectSpecTask().execute();
                    return;
                }
                Log.d("START","project spec loaded here...");
                // Caches the specification in the "global" book under the key
                // "ProjectSpecification".
                Paper.book("global").write(ProjectSpecification.class.getSimpleName(),projectSpec);
                // Continues on the main thread, because the next step may show dialogs.
                checkDataPrivacyStatement();
            }

            @Override
            public void onFailure(Call<ProjectSpecification> call, Throwable t) {
                Log.e("Init",String.valueOf(t.getMessage()));
                // Network failure takes the same route as a missing body: the task sees
                // projectSpec as null and shows the error dialog.
                new LoadProjectSpecTask().execute();
            }
        });
    }

    /**
     * Builds the specification request for the current app group and the default locale, for
     * example "de_DE". If URL encoding fails, the raw locale string is used instead.
     */
    private Call<ProjectSpecification> prepareCall() {
        String locale = Locale.getDefault().toString();
        try {
            locale = URLEncoder.encode(locale,"UTF-8");
        } catch (Throwable throwable) {
            locale = Locale.getDefault().toString();
        }
        return Tellavio.getTellavioAPI().getProjectSpecification(appContext.getAppGroupId(),locale);
    }

    /**
     * Decides whether the privacy statement must be shown. Without the show-on-start flag, or when
     * the stored accepted version equals the active one, loading continues at once. Nothing stored
     * yields "-", so a first start always shows the dialog. For example, stored "2" against active
     * "3" shows it again.
     */
    private void checkDataPrivacyStatement(){
        if (!projectSpec.isDataPrivacyStatementShowOnStart()){
            new LoadProjectSpecTask().execute();
            return;
        }
        String acceptedVersion = Paper.book(projectSpec.getId()).read(PRIVACY_STATEMENT_VERSION,"-");
        final String activeVersion = projectSpec.getDataPrivacyStatementVersion();
        if (acceptedVersion.equals(activeVersion)) {
            //we already have accepted this.... continue
            new LoadProjectSpecTask().execute();
        } else {
            // The dialog content is a web view that loads the statement from the URL in the
            // specification.
            View webView = LayoutInflater.from(this).inflate(R.layout.disclaimer_dialog,null);
            WebView webv = webView.findViewById(R.id.disclaimer_webview);
            webv.loadUrl(projectSpec.getDataPrivacyStatementUrl());
            DialogHelperKt.showCustomViewDialog(this,"Datenschutzerklärung",null,null,webView, getString(R.string.disclaimer_accept), getString(R.string.disclaimer_decline), (dialog) -> {
                // Accepting records the version and the acceptance date in the project's own book,
                // so the dialog is skipped on later starts until the version changes.
                Paper.book(projectSpec.getId()).write(PRIVACY_STATEMENT_VERSION,activeVersion);
                Paper.book(projectSpec.getId()).write(PRIVACY_STATEMENT_DATE,new Date());
                askForPushPermission();
            }, (dialog) -> {
                dialog.dismiss();
                finish();
            });
        }
    }

    /**
     * Only reached after the privacy statement has been accepted. Either answer is stored as a
     * boolean under "push_messages_accepted" in the default book, and both answers continue the
     * startup.
     */
    private void askForPushPermission(){
        DialogHelperKt.showYesNoDialog(this,"Berechtigungsanfrage",null,getString(R.string.ask_if_push_notifications_accepted), getString(R.string.default_yes), getString(R.string.default_no), (dialog) -> {
            Paper.book().write("push_messages_accepted",true);
            new LoadProjectSpecTask().execute();
        }, (dialog) -> {
            Paper.book().write("push_messages_accepted",false);
            new LoadProjectSpecTask().execute();
        });
    }

    /**
     * This AsyncTask runs in the background while the Splash Graphic is shown:
     * 1. It fetches the current device specifications for the already loaded project specification and
     * preloads all related content for offline usage.
     * 2. When all load is done, onPostExecute is called which starts the main app.
     */
    private class LoadProjectSpecTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set to true only after device info loaded and preloading returned; onPostExecute uses it
         * to choose between the error dialog and the main screen.
         */
        private boolean appConfigurationCompleted = false;

        /**
         * Loads the device info and preloads the components.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // When the specification is null nothing is loaded, so onPostExecute shows the error
            // dialog.
            if (projectSpec != null) {
                // The app id is set from the specification before any loading, so that the loaders
                // below run with it.
                appContext.setAppId(projectSpec.getId());

                // Load device info
                Log.d("START","loading device info here...");
                // The event names the DeviceInfo type and carries the specification as its only
                // argument; the loader runs synchronously on this background thread.
                LoadComponentEvent evt = new LoadComponentEvent(DeviceInfo.class , null,true);
                evt.args.add(projectSpec) ;
                deviceInfo = (DeviceInfo) DeviceInfoLoader.getInstance().loadComponent(evt);
                // Without device info the flag stays false and startup ends in the error dialog.
                if (deviceInfo == null) {
                    return null;
                }

                // Progress reports from preloading are ignored.
                PreloadCallback callback = new PreloadCallback() {
                    @Override
                    public void progress(int total, int progress) {
                    }
                };
                // A clear-cache flag from the server wipes the general cache and the stored
                // text/image, map and gallery data; TextFragment then has no offline copy of its
                // components until it loads them again.
                if (deviceInfo.isClearCache()){
                    Cache.clear();
                    Paper.book("textImageComponent").destroy();
                    Paper.book("map").destroy();
                    Paper.book("gallery").destroy();
                }

                // preload further components
                Log.d("START","start preloading components here...");

                // Runs on this background thread and returns only when preloading is finished.
                appContext.preloadComponents(projectSpec, deviceInfo, callback);

                publishProgress(10, 10);

                if (deviceInfo != null) {
                    appConfigurationCompleted = true;
                }
            }
            return null;
        }

        /**
         * Progress reporter.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Called when doInBackground ends. Will be executed on the main thread.
         */
        @Override
        protected void onPostExecute(Void result) {
            // If not all necessary data could be acquired, show an error and close the splash screen
            if (!appConfigurationCompleted) {
                // Shown on the main thread; pressing OK finishes the splash screen, so the app
                // closes on a failed first load.
                new AlertDialog.Builder(SplashScreen.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.default_error)).setMessage(
                        getString(R.string.splashscreen_error_first_load)).setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }

                }).show();
            } else {
                // Reached only when device info was loaded and preloading completed.
                openMainActivity();
            }
        }
    }

    /**
     * Starts the main activity 100 ms later on the main thread, passing the specification and
     * device info as extras. A component id from the launching intent is passed on, but a deep
     * link replaces it with its own "componentId" query parameter. That parameter is null when the
     * link has none, which drops the intent's id. A beacon id is forwarded under the same key.
     */
    private void openMainActivity() {

        // Created on the main thread, because openMainActivity is called from onPostExecute, so
        // the delayed block also runs there.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // The hook runs before the intent is built, so a subclass can still change state that
            // is read below.
            customInit();
            Intent intent = new Intent(SplashScreen.this,GbaApplication.MAINCLASS);
            intent.putExtra(PROJECT_SPEC_DATA_KEY,projectSpec);
            intent.putExtra(DEVICE_INFO_DATA_KEY,deviceInfo);

            String compId = getIntent().getStringExtra("componentId");
            Log.d(SplashScreen.class.getSimpleName(),"deeplink checking before opening...");

            if (deepLink!=null){
                intent.putExtra(DEEPLINK_URI, deepLink);
                deepLink.getQuery();

                compId = deepLink.getQueryParameter("componentId");
            }
            if (compId!=null){
                intent.putExtra(SELECTED_COMPONENT_ID,compId);
            }
            String beaconId = getIntent().getStringExtra(BEACON_ID);
            if (beaconId!=null){
                intent.putExtra(BEACON_ID,beaconId);
            }
            startActivity(intent);
            // Finishing removes the splash screen from the back stack, so going back from the main
            // screen does not return here.
            finish();
        }, 100);
    }

    /**
     * Empty by default; subclasses override it to run their own setup on the main thread just
     * before the main activity starts.
     */
    public void customInit(){
        // override to customize
    }
}
