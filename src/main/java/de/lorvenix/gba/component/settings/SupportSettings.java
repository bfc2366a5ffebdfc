/*
 * Settings tab that only inflates the help-component layout into its container and adds no
 * behavior of its own.
 */
package de.lorvenix.gba.component.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lorvenix.R;

public class SupportSettings extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v  = inflater.inflate(R.layout.helpcomponent, container, false);

        return v;
    }
}
