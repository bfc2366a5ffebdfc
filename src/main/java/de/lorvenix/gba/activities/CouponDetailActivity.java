/*
 * Redemption is written to the Paper book and shown at once, so the screen shows the used state
 * before the network answers. SyncTask then runs the coupon sync off the main thread and reads the
 * stored coupon back, so fields set by the server replace the local copy.
 */
package de.lorvenix.gba.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import de.lorvenix.R;
import de.lorvenix.gba.component.coupons.CouponDetailFragment;
import de.lorvenix.gba.component.loaders.CouponsLoader;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.CouponStatus;
import io.paperdb.Paper;

/**
 * Shows a coupon and redeems it: an active coupon is marked used and stored unsynced, then the
 * coupons are synced with the server, which assigns its TAN.
 */
public class CouponDetailActivity extends AppCompatActivity {

    private Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_detail_activity);
        // The caller must put the coupon under "couponEntry". Every later step reads this field.
        coupon = (Coupon) getIntent().getSerializableExtra("couponEntry");
        setTitle(coupon.getTitle());
        findViewById(R.id.coupon_redeem_button).setOnClickListener(v -> redeem());
        showCoupon();
    }

    private void showCoupon() {
        findViewById(R.id.coupon_redeem_button).setVisibility(coupon.getStatus() == CouponStatus.active ? View.VISIBLE : View.GONE);
        CouponDetailFragment fragment = new CouponDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("couponEntry", coupon);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets this run from onPostExecute even after the activity has
        // saved its state, where commit would throw.
        getFragmentManager().beginTransaction().replace(R.id.coupon_detail_container, fragment).commitAllowingStateLoss();
    }

    void redeem() {
        coupon.setStatus(CouponStatus.used);
        coupon.setUsed(true);
        coupon.setUsedDate(new Date());
        coupon.setSynced(false);
        // The coupon is stored under its id with synced set to false before the sync starts, so
        // the sync sees the redemption.
        Paper.book().write(coupon.getId(), coupon);
        showCoupon();
        new SyncTask().execute();
    }

    private class SyncTask extends AsyncTask<Void, Void, Coupon> {
        @Override
        protected Coupon doInBackground(Void... voids) {
            CouponsLoader.getInstance().syncCoupons();
            // The local coupon is the default, so a missing entry keeps what is shown.
            return Paper.book().read(coupon.getId(), coupon);
        }

        @Override
        protected void onPostExecute(Coupon synced) {
            // A closing activity gets no fragment transaction.
            if (isFinishing())
                return;
            coupon = synced;
            showCoupon();
        }
    }
}
