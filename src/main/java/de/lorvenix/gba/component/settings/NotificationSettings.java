/*
 * Settings tab with a switch that turns notifications on or off and a button that opens the
 * system's app-details screen for this package. The switch state lives in the default Paper book
 * under NOTIFICATIONS_ENABLED and is written on every toggle, so there is no separate save step.
 */
package de.lorvenix.gba.component.settings;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;

import io.paperdb.Paper;

public class NotificationSettings extends Fragment {
    public static final String NOTIFICATIONS_ENABLED = "push_messages_accepted";

    private GbaApplication application;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_tab_notifications, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Switch notiSettingsSwitch = (Switch) view.findViewById(R.id.settings_toggle_notifications);
        // A key that was never written reads as true, so notifications count as enabled until the
        // user turns the switch off.
        notiSettingsSwitch.setChecked(Paper.book().read(NOTIFICATIONS_ENABLED, Boolean.TRUE));
        notiSettingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Paper.book().write(NOTIFICATIONS_ENABLED, isChecked);
            }
        });


        // Set before the click listener can run, because the listener reads the package name from
        // it.
        application = (GbaApplication) getActivity().getApplicationContext();
        FloatingActionButton gotoAppSettingsFab = (FloatingActionButton) view.findViewById(R.id.settings_goto_appinfo);
        gotoAppSettingsFab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The details-settings action needs a "package:" URI naming this app's package to
                // know which app to show.
                intent.setData(Uri.parse("package:" + application.getPackageName()));
                application.setActivityStarted(true);
                startActivity(intent);
            }
        });

    }
}
