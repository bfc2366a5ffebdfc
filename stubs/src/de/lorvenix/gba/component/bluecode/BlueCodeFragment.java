/*
 * Plain stand-in for the BlueCode payment screen, which Navigation.kt loads by class name: the
 * payment service is not rebuilt here, so the screen only says so.
 */
package de.lorvenix.gba.component.bluecode;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lorvenix.gba.GbaFragment;

public class BlueCodeFragment extends GbaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText("Bezahlen mit BlueCode ist in dieser Umgebung nicht verfügbar.");
        return text;
    }
}
