/*
 * Pager adapter for a fixed pair of tabs, with support at position 0 and notification settings at
 * position 1, using fragment instances handed in by the caller. Fragments added in instantiateItem
 * are queued in one shared transaction. finishUpdate commits that transaction and runs it at once,
 * so the pager can see each fragment's view when it matches pages.
 */
package de.lorvenix.gba.component.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.lorvenix.R;
import de.lorvenix.gba.component.HelpFragment;

public class TabPagerAdapter extends PagerAdapter {
    private FragmentManager fragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Activity activity;
    HelpFragment supportTab;
    NotificationSettings settingsTab;


    public TabPagerAdapter(Activity activity, HelpFragment supportTab, NotificationSettings settingsTab) {
        this.activity = activity;

        fragmentManager = activity.getFragmentManager();

        this.supportTab = supportTab;
        this.settingsTab = settingsTab;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        // The tag joins container id and position without a separator, e.g. container id 42 and
        // position 1 give "tab:421".
        String tag = "tab:" + container.getId() + position;

        Fragment f = getItem(position);
        mCurTransaction.add(container.getId(), f, tag);
        // Only the first tab starts with its menu and visible hint on, so a tab that is not shown
        // adds no menu items.
        if (position > 0)
        {
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
        }

        return f;
    }

    private Fragment getItem(int position) {
        Fragment f;

        switch (position) {
            case 0:
                f = supportTab;
                break;
            case 1:
                f = settingsTab;
                break;
            default:
                f = null;
                break;
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.helpsetting_support_label);
            case 1:
                return activity.getString(R.string.helpsetting_notification_label);
            default:
                return null;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Running the commit now creates the fragments' views, which isViewFromObject needs to
            // match a page to its fragment. The field is cleared so the next instantiateItem
            // starts a new transaction.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return ((Fragment) object).getView() == view;

    }

    @Override
    public int getCount() {
        return 2;
    }

}
