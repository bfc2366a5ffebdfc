/*
 * Shows a single coupon taken from the fragment arguments: its background image, expiry or usage
 * time, a tan code link, and a shadow layer that dims every coupon that is not active. An active
 * coupon also gets a clock, refreshed once a second by a background task that posts to the UI
 * thread, and an endlessly repeating rotating, flying image. onActivityCreated must set coupon and
 * appContext before updateUI runs. onDestroy raises the task's stop flag so the loop ends.
 */
package de.lorvenix.gba.component.coupons;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.GbaDateFormatter;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.CouponStatus;

import java.util.Date;

public class CouponDetailFragment extends GbaFragment {

    /**
     * Supplies the image loader and the app id. It is set in onActivityCreated before updateUI
     * reads it.
     */
    private GbaApplication appContext;
    private Coupon coupon;
    /**
     * Created only when the coupon is active and stays null otherwise, which is why onDestroy
     * checks it.
     */
    private UpdateTimeAsyncTask timeTimerTask;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        coupon = (Coupon) getArguments().get("couponEntry");
        appContext = (GbaApplication) getActivity().getApplicationContext();
        updateUI();
    }

    @Override
    public void onDestroy() {
        if(timeTimerTask!=null) {
            // The loop sees the flag only after its current sleep, so one more tick can still be
            // posted after this point.
            timeTimerTask.stopExcecution=true;
        }
        super.onDestroy();

    }

    private void updateTime() {
    // Ticks keep arriving from the background loop until the stop flag is seen, so a detached
    // fragment, which has no view, must return here.
    if(!isAdded()) {
        return;
    }
        TextView timeTextView = (TextView) getView().findViewById(R.id.coupondetail_current_time);
        // Every tick makes the clock container visible and writes the current time, including
        // seconds.
        getView().findViewById(R.id.coupondetail_current_time_container).setVisibility(View.VISIBLE);
        timeTextView.setText(GbaDateFormatter.getDisplayDateTimeSecondFormatter().format(new Date()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coupondetail, container, false);
    }

    /**
     * Needs the view to exist, because unlike updateUI it does not check isAdded.
     */
    void updateImage(Drawable image) {

        ImageView imageView = (ImageView) getView().findViewById(R.id.coupondetail_background_image);
        imageView.setImageDrawable(image);
    }

    /**
     * Called only from onActivityCreated. It expects coupon to be set and its status to be
     * non-null, because each branch calls equals on getStatus().
     */
    void updateUI() {
        if (!isAdded()) {
            //ABORT
            return;
        }


        //draw background image
        ImageView bgImage = (ImageView) getView().findViewById(R.id.coupondetail_background_image);
        appContext.getImageLoader().load(bgImage, coupon.getImageURL(), false);

        final View exp = getView().findViewById(R.id.coupondetail_expired_container);
        if (coupon.getStatus().equals(CouponStatus.expired)) {
            exp.setVisibility(View.VISIBLE);
            TextView txt = (TextView) getView().findViewById(R.id.coupondetail_expired_time);
            // A missing expire date leaves the text at whatever the layout defines.
            if (coupon.getExpireDate() != null) {
                txt.setText(GbaDateFormatter.getDisplayDateTimeFormatter().format(coupon.getExpireDate()));
            }

        } else {
            exp.setVisibility(View.GONE);
        }

        final View csh = getView().findViewById(R.id.coupondetail_cashed_container);
        if (coupon.getStatus().equals(CouponStatus.used)) {
            csh.setVisibility(View.VISIBLE);
            TextView txt = (TextView) getView().findViewById(R.id.coupondetail_cashed_time);
            if (coupon.getUsedDate() != null) {
                txt.setText(GbaDateFormatter.getDisplayDateTimeFormatter().format(coupon.getUsedDate()));
            }
            //Maybe there is a tan code present;
            final TextView tanCodeText = (TextView) getView().findViewById(R.id.coupondetail_tanCode);
            // With a tan code, the text turns blue and a tap opens the coupon's tan URL through
            // ACTION_VIEW. Without one, the view keeps its layout text and has no click listener.
            if (coupon.getTanCode() != null) {
                tanCodeText.setText(coupon.getTanCode());
                tanCodeText.setTextColor(Color.BLUE);
                tanCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(coupon.getTanUrl()));
                        getActivity().startActivity(browserIntent);
                    }
                });
            }
        } else {
            csh.setVisibility(View.GONE);
        }

        // Only an active coupon hides the shadow; expired, used and any other status show it.
        final View shw = getView().findViewById(R.id.coupondetail_shadow_layer);
        if (coupon.getStatus().equals(CouponStatus.active)) {
            shw.setVisibility(View.GONE);
        } else {
            shw.setVisibility(View.VISIBLE);
        }

        // Each updateUI call with an active coupon starts a new clock task and replaces the
        // reference in timeTimerTask.
        if (coupon.getStatus().equals(CouponStatus.active)) {
            timeTimerTask = new UpdateTimeAsyncTask();
            timeTimerTask.execute();

            //Flying Butterfly
            DisplayMetrics metrics = new DisplayMetrics();
            // Screen size in pixels sets how far the image flies.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            ImageView view = (ImageView) getView().findViewById(R.id.coupondetail_butterfly);
            // For one specific app id, a logo drawable replaces the default image.
            if ("Baecker-Goertz".equals(appContext.getAppId())) {
                view.setImageResource(R.drawable.goertz_logo);
            }
            view.setVisibility(View.VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);

            // The image moves from an offset of (-20, 20) to (screen width, minus screen height)
            // relative to its position. On a 1080 by 1920 screen, for example, it ends at (1080,
            // -1920), past the upper right edge.
            TranslateAnimation translate = new TranslateAnimation(-20, metrics.widthPixels, 20, -metrics.heightPixels);
            translate.setRepeatCount(Animation.INFINITE);
            translate.setDuration(5000);

            // Spins a full turn around the image's own centre.
            final RotateAnimation rotate = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(1500);
            animationSet.addAnimation(rotate);
            animationSet.addAnimation(translate);
            animationSet.setDuration(5000);
            animationSet.setRepeatCount(Animation.INFINITE);
            view.startAnimation(animationSet);
        }


    }

    /**
     * Posts updateTime to the UI thread, sleeps one second, and repeats until stopExcecution is
     * set. It never publishes progress and returns no result.
     */
    private class UpdateTimeAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set from onDestroy; the loop checks it once per iteration.
         */
        public boolean stopExcecution = false;

        @Override
        protected Void doInBackground(Void... voi) {
            while (!stopExcecution) {
                // Views may only be changed on the UI thread, so each tick is handed there instead
                // of calling updateTime directly.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTime();
                    }
                });
                try {
                    // An interrupt only cuts the sleep short. The loop continues until the flag is
                    // set.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }
    }
}
