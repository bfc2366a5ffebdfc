/*
 * Shows the support screen: app version and build, the device PIN, an admin-mode label, an
 * app-switch label, a support email button and an admin sign-in dialog. On creation it asks the
 * event bus for device info, and the DeviceInfo that comes back through onEventMainThread fills
 * the PIN and admin-mode label and enables the email button. Admin sign-in runs from adminLogin to
 * tryLoginAs, which sends an asynchronous portal request and then branches to loginSuccess on HTTP
 * 200 or to loginError on any other result.
 */
package de.lorvenix.gba.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.tellavio.ActivateAdminModeEvent;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.Build;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.DeviceInfo;

import io.paperdb.Paper;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpFragment extends GbaFragment {

    /**
     * user and pass hold the sign-in dialog input from the moment OK is pressed until tryLoginAs
     * passes them to the application.
     */
    private String user;
    private String pass;
    /**
     * Stays null until the first DeviceInfo event arrives.
     */
    private DeviceInfo deviceInfo;
    private MenuItem adminLoginMenuItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment adds no entries of its own to the options menu.
        setHasOptionsMenu(false);
        // The answer is not returned here; it arrives later on the main thread through
        // onEventMainThread(DeviceInfo).
        application.getEventBus().post(new LoadComponentEvent(DeviceInfo.class));

        TextView revision = (TextView) getView().findViewById(R.id.helpcomponent_revision);
        // Builds the label text, the version string and the build info, each separated by a single
        // space.
        revision.setText(getString(R.string.helpfragment_app_version) + ' ' + application.getAppVersion() + " " + Build.getBuildInfo());

        FloatingActionButton emailButton = (FloatingActionButton) getView().findViewById(R.id.helpcomponet_email_button);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject carries the app name, the PIN and the device id, so a support
                // request identifies the device; those arrive with the device info.
                if (deviceInfo == null) {
                    return;
                }
                throwEmailIntent(getString(R.string.helpfragment_app_problem_message) + " * App: " + application.getAppName() + " * PIN: " + deviceInfo.getPin() + " * " + deviceInfo.getDeviceId() + " *");
            }
        });

        // Checked again in loginSuccess, because a successful admin login can change the
        // app-switch state.
        showAppSwitch();

        FloatingActionButton adminSwitch = (FloatingActionButton) getView().findViewById(R.id.helpcomponet_admin_switch);
        adminSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminLogin();
            }
        });
    }


    /**
     * The isAdded guard is needed because the event can arrive after the fragment is detached,
     * when getView() may return null.
     */
    public void onEventMainThread(DeviceInfo deviceInfo) {
        if (!isAdded()) {
            return;
        }
        this.deviceInfo = deviceInfo;
        TextView adminMode = (TextView) getView().findViewById(R.id.helpcomponent_admin_mode);
        // Admin mode is read from the application each time an event arrives, so the label also
        // updates when loginSuccess posts a reload.
        if (application.isAdminMode()) {
            adminMode.setVisibility(View.VISIBLE);
        } else {
            adminMode.setVisibility(View.GONE);
        }
        TextView pinview = (TextView) getView().findViewById(R.id.helpcomponent_pin);
        pinview.setText(this.deviceInfo.getPin());
    }

    /**
     * The fields are read only when OK is pressed; Cancel closes the dialog without changing any
     * stored credentials.
     */
    private void adminLogin() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container; it is final so the OK
        // listener can look up the input fields.
        final View dialogView = inflater.inflate(R.layout.adminsignindialog, null);
        alert.setView(dialogView);
        alert.setPositiveButton(getText(R.string.admin_sign_in_dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editPasswordText = (EditText) dialogView.findViewById(R.id.admin_sign_in_dialog_password);
                EditText editUserText = (EditText) dialogView.findViewById(R.id.admin_sign_in_dialog_username);
                user = editUserText.getText().toString();
                pass = editPasswordText.getText().toString();
                tryLoginAs();
            }
        });
        alert.setNegativeButton(getText(R.string.admin_sign_in_dialog_button_cancel), null);
        alert.show();
    }

    /**
     * This only ever reveals the label and never hides it again.
     */
    private void showAppSwitch() {
        if (!isAdded()) {
            return;
        }
        if (application.isAppSwitchEnabled()) {
            TextView switchOn = (TextView) getView().findViewById(R.id.helpcomponent_switch_on);
            switchOn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request itself sends only the app id, so the user name and password must be set on the
     * application before it is enqueued.
     */
    private void tryLoginAs() {
        // The progress indicator turned on here is switched off in loginError.
        getActivity().setProgressBarIndeterminateVisibility(true);
        application.setPortalUserName(user);
        application.setPortalPassword(pass);
        Tellavio.getTellavioAPI().adminLogin(application.getAppId()).enqueue(new Callback<DeviceInfo>() {
            @Override
            public void onResponse(Call<DeviceInfo> call, Response<DeviceInfo> response) {
                // Only exactly 200 counts as success; for example, both 201 and 401 lead to
                // loginError.
                if (response.code() == HttpsURLConnection.HTTP_OK) {
                    loginSuccess();
                } else {
                    loginError();
                }
            }

            @Override
            public void onFailure(Call<DeviceInfo> call, Throwable t) {
                // Network and response-conversion failures end here as well.
                loginError();
            }
        });
    }

    /**
     * A preview app without the app switch enables admin mode, reloads device info and rechecks
     * the switch label; any other app posts admin mode off and shows a success toast.
     */
    private void loginSuccess() {
        if (application.isPreviewApp() && !application.isAppSwitchEnabled()) {
            application.getEventBus().post(new ActivateAdminModeEvent(true));
            // The reload refreshes the PIN and admin-mode label through onEventMainThread.
            application.getEventBus().post(new LoadComponentEvent(DeviceInfo.class, null, true));
            showAppSwitch();
        } else {
            application.getEventBus().post(new ActivateAdminModeEvent(false));
            if (isAdded())
                application.showToast(getActivity(), getString(R.string.helpfragment_login_sucess), Gravity.BOTTOM);
        }
    }

    private void loginError() {
        // Clears the credentials: the fragment's copies and those passed to the application in
        // tryLoginAs, which would otherwise go with every later portal call.
        user = null;
        pass = null;
        // Removes the persisted copies kept in the Paper "config" book.
        Paper.book("config").delete("tellavio_user");
        Paper.book("config").delete("tellavio_password");
        // Credential cleanup runs even when the fragment is detached; only the toast and the
        // progress indicator need the activity.
        if (!isAdded())
            return;
        application.showToast(getActivity(), getString(R.string.helpfragment_login_failed), Gravity.BOTTOM);
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created without attaching it, because the framework attaches it to the
        // container.
        return inflater.inflate(R.layout.helpcomponent, container, false);
    }

    /**
     * Intent zum Absetzen der Email
     */
    private void throwEmailIntent(final String text) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/html");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
        // Every external launch in these fragments sets this flag on the application first.
        application.setActivityStarted(true);
        startActivity(emailIntent);
    }

    @Override
    public void onResume() {
        // Portrait orientation is requested on every resume, not only once, because other screens
        // may change it.
        super.onResume();
        // Hochformat erzwingen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
