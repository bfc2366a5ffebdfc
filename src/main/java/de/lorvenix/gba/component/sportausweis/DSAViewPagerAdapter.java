/*
 * Shows an ID card as a two-page pager: page 0 holds the card image and page 1 the code image,
 * both taken from the card instance's image set. Each page inflates its own layout, takes the
 * card's background colour when one is set, and wires a button that calls flip() on the owning
 * activity.
 */
package de.lorvenix.gba.component.sportausweis;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCard;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;

public class DSAViewPagerAdapter extends PagerAdapter {

    /**
     * The activity is the inflation context, the Glide context and the target of flip(); the card
     * supplies the colour, and the instance supplies the image bytes.
     */
    DSAShowCardActivity context;
    DSAWS_IDCard idCard;
    DSAWS_IDCardInstance cardInstance;

    public DSAViewPagerAdapter(DSAWS_IDCard card, DSAWS_IDCardInstance cardInstance, DSAShowCardActivity context) {
        this.context = context;
        this.idCard = card;
        this.cardInstance = cardInstance;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final FrameLayout layout = (FrameLayout) View.inflate(context, R.layout.sportausweis_page, null);

        ImageView view = (ImageView) layout.findViewById(R.id.dsaImageview);
        Space dsaOrientationLand = (Space)layout.findViewById(R.id.dsaOrientationLand);

        FloatingActionButton flip = (FloatingActionButton)layout.findViewById(R.id.flipAusweis);
        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.flip();
            }
        });
        // Blank colours are skipped, while a non-blank string that Color.parseColor cannot read
        // throws IllegalArgumentException out of instantiateItem.
        if (StringUtils.isNotBlank(idCard.backgroundColor)) {
            int color = Color.parseColor(idCard.backgroundColor);
            layout.setBackgroundColor(color);
        }

        byte[] imageBytes = null;
        // Whether the dsaOrientationLand space is found tells which layout variant was inflated;
        // only page 1 differs between the two branches, since page 0 uses cardImagePortrait in
        // both.
        if (dsaOrientationLand != null) {
            // landscape
            imageBytes = cardInstance.getImage().cardImagePortrait;
            if (position > 0) {
                imageBytes = cardInstance.getImage().codeImageLandscape;
            }
        } else {
            //portrait
            imageBytes = cardInstance.getImage().cardImagePortrait;
            if (position > 0) {
                imageBytes = cardInstance.getImage().codeImagePortrait;
            }
        }
        // When the chosen bytes are null the image view stays empty.
        if (imageBytes != null)
            Glide.with(context).load(imageBytes).fitCenter().into(view);

        // The page has to be added to the container here and returned, because isViewFromObject
        // compares the view with this object by identity and destroyItem removes that same view.
        container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    @Override
    public int getCount() {
        // Fixed at two pages: position 0 shows the card, and any position above 0 shows the code
        // image.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return (v == o);
    }

}
