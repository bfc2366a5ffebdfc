/*
 * A ViewPager subclass with the XML constructor; the fragment casts its campaign pager view to it.
 */
package de.lorvenix.gba.component.bonuscampaign;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class BonusCampaignViewPager extends ViewPager {

    public BonusCampaignViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
