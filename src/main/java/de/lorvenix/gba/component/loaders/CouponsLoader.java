/*
 * Keeps the device's coupon list in Paper storage and reconciles it with the server. A load first
 * pushes locally changed coupons, then fetches the device's coupons. It stores the container under
 * "coupons" and each coupon under its own id. A full booklet event activates the booklet's coupon
 * and syncs it. getInstance returns the most recently constructed loader, the one the registry
 * creates.
 */
package de.lorvenix.gba.component.loaders;

import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.bonusbooklet.BonusBookletFullEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.CouponStatus;
import de.lorvenix.portal.dto.component.CouponsContainer;

import io.paperdb.Paper;

import java.util.Arrays;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class CouponsLoader extends AbstractComponentLoader<CouponsContainer> {

    static CouponsLoader INSTANCE;

    public static CouponsLoader getInstance() {
        return INSTANCE;
    }

    public CouponsLoader() {
        super(CouponsContainer.class);
        INSTANCE = this;
    }

    @Override
    public CouponsContainer loadComponent(LoadComponentEvent event) {
        String apiUrl = getRestAPIUrl("coupons");
        CouponsContainer container = Paper.book().read("coupons");
        if(!application.weAreOnline()) return container;
        if(container!=null) {
            for(Coupon c: container.getCouponList()) {
                Coupon synced = Paper.book().read(c.getId());
                // Only stored coupons marked unsynced are pushed. The stored copy is replaced by
                // the server result, or kept as it was if the push fails.
                if(synced!=null && !synced.isSynced()) {
                    Coupon serverSynced = syncCouponToServer(synced);
                    Paper.book().write(c.getId(), serverSynced );
                }
            }
        }

        Response<Coupon[]> resp = null;
        try {
            Call<Coupon[]> call = Tellavio.getTellavioAPI().loadDeviceCoupons(application.getAppId(), deviceUUID);
            resp = call.execute();
            // On a non-success response the old list is kept, but the update time and both stores
            // are still written.
            if(container==null) container = new CouponsContainer();
            if(resp.isSuccessful()) {
                container.setCouponList(Arrays.asList(resp.body()));
            }
            container.setLastServerUpdate(new Date());
            Paper.put("coupons", container);
            for(Coupon c: container.getCouponList()) {
                Paper.book().write(c.getId(), c);
            }
        } catch (Throwable e) {
            Log.e("error loading coupons", e.getLocalizedMessage(), e);
            // Any error, including an empty body from a successful call, makes the method return
            // null, so nothing is posted.
            container = null;
        }
        return container;
    }

    /**
     * Runs on a background thread. The coupon is marked unsynced before the push, so after a
     * failed push it keeps that mark and the next load can push it again.
     */
    public void onEventBackgroundThread(BonusBookletFullEvent event) {
        Coupon coupon = Paper.get(event.booklet.getCouponId());
        if(coupon!=null) {
            coupon.setStatus(CouponStatus.active);
            coupon.setSynced(false);
            coupon = syncCouponToServer(coupon);
            Paper.put(coupon.getId(), coupon);
        }
    }

    /**
     * Returns the server copy marked synced, or the unchanged input when the call fails or returns
     * no body.
     */
    private Coupon syncCouponToServer(Coupon coupon) {
        Response<Coupon> resp = null;
        try {
            Call<Coupon> call = Tellavio.getTellavioAPI().syncCouponToServer(coupon);
            resp = call.execute();
            if(resp.isSuccessful()) {
                Coupon result = resp.body();
                if(result!=null) {
                    result.setSynced(true);
                    return result;
                }
            }
        } catch (Throwable e) {
            Log.e("error sync coupon", "", e);
        }
        return coupon;
    }

    /**
     * Runs a full load on the caller's thread and drops the result, so nothing reaches the bus.
     */
    public void syncCoupons() {
        loadComponent(new LoadComponentEvent(CouponsContainer.class));
    }
}
