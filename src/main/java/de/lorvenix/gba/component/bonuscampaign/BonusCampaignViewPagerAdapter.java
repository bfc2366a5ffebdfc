/*
 * Builds the campaign's step pages for the pager. With allowBackSteps there is one page per step
 * up to the current position; otherwise a single page shows only the current step. Each page loads
 * the step image, and the last page gets a dark overlay with checkStateText while the campaign is
 * unchecked.
 */
package de.lorvenix.gba.component.bonuscampaign;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.portal.dto.component.BonusCampaign;

public class BonusCampaignViewPagerAdapter extends PagerAdapter {

    BonusCampaign campaign;
    Context context;

    public BonusCampaignViewPagerAdapter(BonusCampaign campaign, Context context) {
        this.campaign = campaign;
        this.context = context;
    }


    @Override
    public int getCount() {
        // Example: position 2 with back steps gives 3 pages for steps 0 to 2; without back steps
        // it gives 1.
        return campaign.allowBackSteps ? campaign.position + 1 : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        FrameLayout stepView = (FrameLayout) View
                .inflate(context, R.layout.campaign_step, null);
        ImageView imageview = (ImageView) stepView
                .findViewById(R.id.stepImageview);
        GbaApplication app = (GbaApplication) context.getApplicationContext();
        // Page index maps to step index only when back steps are allowed.
        BonusCampaign.Step step = campaign.allowBackSteps ?
                campaign.steps.get(position) : campaign.steps.get(campaign.position);

        app.getImageLoader().load(imageview,
                step.imageUrl, false);

        // the current step is dimmed until it has been checked
        if (!campaign.checked && position == getCount() - 1) {
            FrameLayout overlay = (FrameLayout) View.inflate(context, R.layout.bonus_campaign_step_overlay, null);
            // Black at alpha 200 of 255 dims the image beneath.
            overlay.setBackgroundColor(Color.argb(200, 0, 0, 0));
            overlay.setVisibility(View.VISIBLE);
            ((TextView) overlay.findViewById(R.id.step_overlay_text)).setText(campaign.checkStateText);
            stepView.addView(overlay, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        container.addView(stepView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return stepView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }


}
