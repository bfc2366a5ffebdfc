/*
 * Shows the help page and the notification settings as swipeable pages with a linked tab strip.
 * onViewCreated creates fresh page fragments and hands them to the pager adapter each time the
 * view is built. onDestroyView removes whichever of them got attached, so a rebuilt view starts
 * from new instances.
 */
package de.lorvenix.gba.component.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.HelpFragment;

/**
 * Help component: the help and the notification settings as two tabs.
 */
public class SettingsTabFragment extends GbaFragment {

    /**
     * Kept so onDestroyView can remove exactly the instances given to the adapter.
     */
    private HelpFragment helpTab;
    private NotificationSettings notificationTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        helpTab = new HelpFragment();
        notificationTab = new NotificationSettings();
        ViewPager pager = view.findViewById(R.id.settings_pager);
        pager.setAdapter(new TabPagerAdapter(getActivity(), helpTab, notificationTab));
        ((TabLayout) view.findViewById(R.id.settings_tab_layout)).setupWithViewPager(pager);
    }

    /**
     * The adapter adds the tabs to the activity's fragment manager: they go with this screen.
     */
    @Override
    public void onDestroyView() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (Fragment tab : new Fragment[]{helpTab, notificationTab}) {
            // Only attached pages are removed; a page the pager never instantiated is skipped.
            if (tab.isAdded())
                transaction.remove(tab);
        }
        // State loss is allowed because teardown may run after the activity saved its state, where
        // a plain commit would throw.
        transaction.commitAllowingStateLoss();
        super.onDestroyView();
    }
}
