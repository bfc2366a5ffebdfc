package de.lorvenix.gba.component.bonusbooklet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.ImageLoader;
import de.lorvenix.portal.dto.component.BonusBooklet;
import de.lorvenix.portal.dto.component.Stamp;

import java.io.ByteArrayInputStream;

public class StampDrawer implements ImageLoader.ImageLoadedListener {

    private GbaFragment owner;
    private BonusBooklet booklet;

    public StampDrawer(GbaFragment owner, BonusBooklet booklet) {
        this.owner = owner;
        this.booklet = booklet;
    }

    @Override
    public void onImageLoaded(BitmapDrawable result, ImageView imgView) {
        int w = result.getBitmap().getWidth(), h = result.getBitmap().getHeight();

        Bitmap template = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(template);
        canvas.drawBitmap(result.getBitmap(), 0, 0, null);

        /*
                    stamp Image....
                    TODO : performance optimization : caching can help :
                            --> Limited count of stamps
                            or
                            simply mark the items as done and avoid the repeated "stamp" drawing on the original image
                    ...
                */
        // TODO : Here we could try to handle image loading errors

        BitmapDrawable stamp = new BitmapDrawable(owner.getResources(), new ByteArrayInputStream(booklet.getStampImage()));

        for (Stamp s : booklet.getStamps()) {
            if (s.isStamped()) {

                canvas.drawBitmap(stamp.getBitmap(), s.getX() - 75, s.getY() - 75, null);
            }
        }

        imgView.setImageDrawable(new BitmapDrawable(owner.getResources(), template));

        // scale the image to the display width
        Display d = owner.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int width = metrics.widthPixels;
        imgView.getLayoutParams().width = width;

        // correct height with formula (display width) * (original bitmap height) / (original bitmap width)
        imgView.getLayoutParams().height = (int) (width * ((float) h / w));

    }
}
