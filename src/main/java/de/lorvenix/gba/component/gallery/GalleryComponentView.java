/*
 * Shows a gallery as a horizontally scrolling strip of full-size pages, one per image, each with a
 * caption overlay that can be toggled. initGalleryView must run first: it builds the pages into
 * subViews in the same order as gallery.images, loads only the first image and installs the touch
 * and gesture handling. Every scroll change restarts a 50 ms delayed task, so handleScrollFinished
 * runs once scrolling settles; it loads images for pages near the viewport and clears the rest.
 * Releasing a touch snaps to the nearest page, a fling moves one page, and a single tap toggles
 * the overlays on pages near the viewport.
 */
package de.lorvenix.gba.component.gallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.ImageLoader;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ImageData;
import de.lorvenix.portal.dto.component.Gallery;

import java.util.ArrayList;
import java.util.List;

public class GalleryComponentView extends HorizontalScrollView implements View.OnTouchListener {
    private GbaApplication appContext;

    private Gallery gallery = null;
    /**
     * Index of the page last snapped or flung to; onTouch sets it from the scroll position and
     * onFling steps it by one, clamped to the image range.
     */
    int mActiveFeature = 0;
    /**
     * Whether caption overlays are shown; a single tap flips it and handleScrollFinished applies
     * it, only to pages near the viewport.
     */
    boolean overlayVisible = false;

    /**
     * Fling thresholds: the horizontal travel in pixels and the horizontal speed in pixels per
     * second that a fling must exceed to change page.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    /**
     * Sees every touch first in onTouch; its listener decides which touches are flings and which
     * are taps.
     */
    private GestureDetector mGestureDetector;

    public GalleryComponentView(Context context) {
        super(context);
        // The application context is cast to GbaApplication, which supplies the shared image
        // loader; any other application class makes this cast throw.
        appContext = (GbaApplication) context.getApplicationContext();
    }

    public GalleryComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = (GbaApplication) context.getApplicationContext();

    }

    public GalleryComponentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = (GbaApplication) context.getApplicationContext();
    }

    /**
     * Resizes every page and its image to the new view size, and its overlay (found by the id 99
     * set in initGalleryView) to a third of the height, so each page is exactly one view wide and
     * snapping by view width lands on page edges.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(subViews.size() > 0) {
             for (View imageView : subViews) {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                imageView.findViewById(R.id.galleryviewitem_imageview).setLayoutParams(new FrameLayout.LayoutParams(w, h));
                imageView.findViewById(99).setLayoutParams(new LinearLayout.LayoutParams(w, h / 3));
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
        // The layout requests are posted rather than made here because this runs inside a layout
        // pass; posting lets the new parameters take effect in a following pass.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (subViews.size() > 0) {
                    for (View imageView : subViews) {
                        imageView.requestLayout();
                        imageView.findViewById(R.id.galleryviewitem_imageview).requestLayout();
                        imageView.findViewById(99).requestLayout();
                    }
                    requestLayout();
                }
            }
        });
    }

    /**
     * Pages in display order; entry i belongs to gallery.images entry i, which
     * handleScrollFinished relies on when it pairs them by index.
     */
    List<FrameLayout> subViews = new ArrayList<>();

    /**
     * Builds one page per image into a single horizontal holder and adds it as the scroll view's
     * child; since HorizontalScrollView accepts only one child, this must be called once per view.
     * A backgroundColor that Color.parseColor cannot read makes it throw.
     */
    public void initGalleryView(Gallery gallery) {
        this.gallery = gallery;
        if(StringUtils.isNotBlank(gallery.backgroundColor)) {
            this.setBackgroundColor(Color.parseColor(gallery.backgroundColor));
        } else {
            this.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
        }
        LinearLayout holder = new LinearLayout(getContext());
        holder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        holder.setOrientation(LinearLayout.HORIZONTAL);
        int index = 0;

        LinkOnclickListener onclickListener = new LinkOnclickListener();
        for (ImageData imageData : gallery.images) {
            final FrameLayout layout = (FrameLayout) inflate(getContext(), R.layout.galleryviewitem, null);
            final ImageView imageView = (ImageView) layout.findViewById(R.id.galleryviewitem_imageview);
            final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.galleryviewitem_progressindicator);
            LinearLayout overlayPlaceholder = (LinearLayout) layout.findViewById(R.id.galleryviewitem_overlay_placeholder);
            // Before the view is first measured these sizes are 0; onSizeChanged later sets the
            // real page size.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight()));
            layout.setLayoutParams(new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight()));
            imageView.setTag(imageData.getImageUrl());

            LinearLayout overlayField = (LinearLayout) inflate(getContext(), R.layout.galleryviewitemoverlay, null);
            // The fixed id 99 is how onSizeChanged finds this overlay again to resize it.
            overlayField.setId(99);
            // Alpha 150 of 255 gives a semi-transparent black behind the caption.
            overlayField.setBackgroundColor(Color.argb(150, 0, 0, 0));
            TextView tvTitle = (TextView) overlayField.findViewById(R.id.galleryviewitem_overlay_title);
            tvTitle.setText(imageData.getTitle());

            TextView tv = (TextView) overlayField.findViewById(R.id.galleryviewitem_overlay_text);
            tv.setText(imageData.getText());

            TextView tvPaging = (TextView) overlayField.findViewById(R.id.galleryviewitem_overlay_page);
            // The page counter is one-based: the third of five images shows 3/5.
            tvPaging.setText((index+1) + "/" + gallery.images.size());

            ImageButton linkButton = (ImageButton) overlayField.findViewById(R.id.galleryviewitem_overlay_link);
            // Without a link the button is hidden; otherwise the link is kept in the button's tag,
            // where the shared listener reads it.
            if(StringUtils.isEmpty(imageData.getLink())) {
                linkButton.setVisibility(View.GONE);
            }else{
                linkButton.setTag(imageData.getLink());
                linkButton.setOnClickListener(onclickListener);
            }

            overlayPlaceholder.addView(overlayField, new LinearLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight() / 3));

            this.subViews.add(layout);
            holder.addView(layout);

            // Only the first page loads eagerly; the others wait for handleScrollFinished after a
            // scroll or tap, and each page's spinner hides once its bitmap arrives.
            if (index == 0) {
                appContext.getImageLoader().loadWithListener(imageView, imageData.getImageUrl(), false, new ImageLoader.ImageLoadedListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable bitmapDrawable, ImageView imageView) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            index++;
        }
        addView(holder);
        setOnTouchListener(this);
        mGestureDetector = new GestureDetector(getContext(), new GalleryGestureDetector());
    }

    /**
     * Opens the link stored in the clicked button's tag with any app that handles ACTION_VIEW;
     * when no app does, the click does nothing.
     */
    private class LinkOnclickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            String link = (String) view.getTag();
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            try {
                getContext().startActivity(openLinkIntent);
            } catch (ActivityNotFoundException e) {
                // no app opens this link
            }
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Cancelling the pending task and starting a new one on every scroll step debounces the
        // update: handleScrollFinished runs only after 50 ms without further scrolling.
        if(delayedUIUpdater != null)
            delayedUIUpdater.cancel(false);
        delayedUIUpdater = new DelayedUpdaterThread();
        delayedUIUpdater.execute();
    }

    /**
     * Sleeps 50 ms off the main thread, then runs handleScrollFinished on the main thread unless
     * it was cancelled in the meantime.
     */
    private class DelayedUpdaterThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(!isCancelled())
                handleScrollFinished();
        }
    }

    DelayedUpdaterThread delayedUIUpdater = null;

    /**
     * Pages that lie fully inside a window three view-widths wide, centred on the visible area,
     * get the current overlay state and have their images loaded; every other page shows its
     * spinner and drops its image. With 1080 px pages at scrollX 1080 the window spans 0 to 3240,
     * so pages 0, 1 and 2 load, and page 3, spanning 3240 to 4320, is cleared.
     */
    private void handleScrollFinished() {
        Rect viewRect = new Rect();
        getDrawingRect(viewRect);
        viewRect.set(viewRect.left - viewRect.width(), viewRect.top, viewRect.right + viewRect.width(), viewRect.bottom);
        Rect imageViewRect = new Rect();
        int index = 0;
        List<ImageData> images = gallery.images;
        for (FrameLayout page : subViews) {
            page.getHitRect(imageViewRect);
            final ImageView imageView = (ImageView) page.findViewById(R.id.galleryviewitem_imageview);
            final ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.galleryviewitem_progressindicator);
            LinearLayout overlayPlaceholder = (LinearLayout) page.findViewById(R.id.galleryviewitem_overlay_placeholder);
            ImageData imageData = images.get(index);
            if (viewRect.contains(imageViewRect)) {
                if(overlayVisible) {
                    overlayPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    overlayPlaceholder.setVisibility(View.GONE);
                }

                appContext.getImageLoader().loadWithListener(imageView, imageData.getImageUrl(), false, new ImageLoader.ImageLoadedListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable bitmapDrawable, ImageView imageView) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Dropping the drawable means only pages near the viewport keep an image.
                imageView.setImageDrawable(null);
            }
            index++;
        }
    }

    /**
     * Gestures the detector consumes, such as flings, end here. On release or cancel the strip
     * snaps to the nearest page by rounding scrollX to a multiple of the view width: with width
     * 1000, scrollX 1499 gives (1499+500)/1000 = 1 and scrolls to 1000, while 1500 gives 2 and
     * scrolls to 2000. Returning true there skips the scroll view's own handling of that event;
     * other events return false, so ordinary dragging still scrolls.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            int scrollX = getScrollX();
            int featureWidth = v.getMeasuredWidth();
            mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
            int scrollTo = mActiveFeature * featureWidth;
            smoothScrollTo(scrollTo, 0);
            return true;
        } else {
            return false;
        }
    }

    class GalleryGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // right means the finger moved leftward by more than 5 px at over 300 px/s
                // horizontally, which advances to the next page; left is the mirror case. Both
                // step from mActiveFeature and clamp to 0 and the last index.
                boolean right = (e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
                boolean left = (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
                if(right) {
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (mActiveFeature < (gallery.images.size() - 1))? mActiveFeature + 1: gallery.images.size() -1;
                    smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                }else if(left){
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                // An exception is only logged; the fling then counts as unhandled, and onTouch
                // falls back to snapping on the same up event.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }

        /**
         * A tap flips the overlay flag and applies it at once to nearby pages. Returning false
         * lets the same up event fall through to the snap in onTouch.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            overlayVisible = !overlayVisible;
            handleScrollFinished();
            return false;
        }

        /**
         * onDown and onScroll return false, so presses and drags are left to the scroll view's own
         * touch handling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }
    }
}
