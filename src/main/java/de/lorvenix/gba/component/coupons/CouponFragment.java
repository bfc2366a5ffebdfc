/*
 * Lists the coupons of the component whose reference arrives in the arguments. onResume shows a
 * global progress indicator and posts a LoadComponentEvent on the application event bus. The
 * resulting CouponsContainer comes back through onEventMainThread, which stores it, rebuilds the
 * list and hides the progress. A coupon cached in Paper under its id replaces the server copy, and
 * unless the menu toggle is set to show all, only active coupons are listed. Tapping a row opens
 * the detail activity with that coupon as an extra.
 */
package de.lorvenix.gba.component.coupons;

import android.app.ListFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.IGbaFragment;
import de.lorvenix.gba.activities.CouponDetailActivity;
import de.lorvenix.gba.adapter.CouponEntryAdapter;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.CouponStatus;
import de.lorvenix.portal.dto.component.CouponsContainer;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends ListFragment implements IGbaFragment, AdapterView.OnItemClickListener {

    /**
     * Last container delivered by the bus; null until the first delivery, which is why the menu
     * toggle checks it.
     */
    private CouponsContainer coupons = null;
    public String componentRef;
    private CouponEntryAdapter entryAdapter;
    private MenuItem filterMenuItem=null;
    /**
     * Starts false, so at first only active coupons appear.
     */
    boolean showAll=false;
    private GbaApplication application;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item starts checked and its checked state never changes afterwards; only its icon
        // follows the showAll toggle.
        filterMenuItem = menu.add(getString(R.string.couponfragment_filter_name));
        filterMenuItem.setCheckable(true);
        filterMenuItem.setChecked(true);
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filterMenuItem.setVisible(true);
        // Reposting the stored container makes onEventMainThread run updateUI again with the new
        // filter. Before the first delivery, the toggle only flips the flag and the icon.
        filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showAll = !showAll;
                if(showAll) {
                    // The icon depends on both showAll and the inverted-icons setting, giving four
                    // possible drawables.
                    if(application.isInvertedIcons()) {
                        menuItem.setIcon(R.drawable.baseline_visibility_black_48dp);
                    } else {
                        menuItem.setIcon(R.drawable.ic_visibility_white_48dp);
                    }

                } else {
                    if(application.isInvertedIcons()) {
                        menuItem.setIcon(R.drawable.baseline_visibility_off_black_48dp);
                    } else {
                        menuItem.setIcon(R.drawable.ic_visibility_off_white_48dp);
                    }

                }

                //Fire Update View, once the coupons have arrived
                if (coupons != null)
                    application.getEventBus().post(coupons);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the filter item never appears.
        setHasOptionsMenu(true);

        application = (GbaApplication) getActivity().getApplicationContext();
        // Keeps the fragment registered only once even if onActivityCreated runs again; onDestroy
        // unregisters it.
        if (!application.getEventBus().isRegistered(this)) {
            application.getEventBus().register(this);
        }

        // Starts empty; only updateUI fills it.
        entryAdapter = new CouponEntryAdapter(getActivity(), R.layout.coupon_entry, R.layout.coupon_entry, new ArrayList<Coupon>());
        setListAdapter(entryAdapter);

        getListView().setOnItemClickListener(this);

        // Must be set here, because onActivityCreated runs before onResume, which sends
        // componentRef in the load event.
        componentRef = getArguments().getString("componentRef");
    }

    @Override
    public void onResume() {
        super.onResume();
        application.showGlobalProgress(true);
        // Every resume requests the coupons again, so returning from the detail screen refreshes
        // the list.
        application.getEventBus().post(new LoadComponentEvent(CouponsContainer.class,componentRef,true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.couponcomponent, container, false);
    }

    void updateImage(Drawable image) {

        ImageView imageView = (ImageView) getView().findViewById(R.id.couponcomponent_row_icon);
        imageView.setImageDrawable(image);
    }

    void updateUI() {
        if (!isAdded()) {
            //ABORT
            return;
        }
        // With no container or list, the adapter keeps its current rows and nothing is cleared.
        if (coupons == null || coupons.getCouponList() == null) {
            return;
        }

        // Clearing first stops repeated deliveries from duplicating rows.
        entryAdapter.resetEntries();

        List<Coupon> couponsToShow = new ArrayList<>();

        for (Coupon c : coupons.getCouponList()) {
            // The cached copy's status wins over the server's. For example, with showAll false, a
            // coupon the server lists as active but cached as used is left out, and one the server
            // lists as expired but cached as active is shown.
            Coupon couponInCache = Paper.get(c.getId());
            if (couponInCache != null) {
                //Use Coupon From Paper
               if(showAll) {
                   couponsToShow.add(couponInCache);
               } else {
                   if(couponInCache.getStatus().equals(CouponStatus.active)) {
                       couponsToShow.add(couponInCache);
                   }
               }

            } else {
               if(showAll) {
                   couponsToShow.add(c);
               } else {
                   if(c.getStatus().equals(CouponStatus.active)) {
                       couponsToShow.add(c);
                   }
               }
            }
        }

        entryAdapter.addAll(couponsToShow);
        entryAdapter.notifyDataSetChanged();


    }

    /**
     * Delivered on the main thread by the bus. It stores the container first, because updateUI
     * reads the field rather than the parameter.
     */
    public void onEventMainThread(CouponsContainer container) {
        if (!isAdded()) {
            //ABORT
            return;
        }
        this.coupons = container;
        updateUI();
        application.showGlobalProgress(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //Get component from clicked row number
        Coupon coupon = entryAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
        intent.putExtra("couponEntry", coupon);
        // The coupon travels as an intent extra under the same "couponEntry" key that
        // CouponDetailFragment reads from its arguments.
        startActivityForResult(intent, 42);
    }

    @Override
    public int getRequestedOrientation() {
        // Asks for portrait orientation for this screen.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onDestroy() {
        application.getEventBus().unregister(this);
        super.onDestroy();
    }
}
