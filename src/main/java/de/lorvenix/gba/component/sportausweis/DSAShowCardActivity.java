package de.lorvenix.gba.component.sportausweis;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCard;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

/**
 * This activity can show one DSAWS_IDCardInstance (card) at once, with a flip-button on the user interface
 * <p>
 * parameters: card-id as EXTRA_CARD (String) and the component-object as EXTRA_COMPONENT (Serializable)
 */
public class DSAShowCardActivity extends AppCompatActivity {

    /**
     * Intent keys shared with DSAMainFragment.showCard.
     */
    public static String EXTRA_CARD = "card";
    public static String EXTRA_COMPONENT = "component";

    GbaApplication application;

    /**
     * The pager widget, which handles animation and allows swiping horizontally between the pages of the card.
     */
    ViewPager viewPager;
    DSAWS_IDCard component;
    DSAWS_IDCardInstance card;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sportausweis_detail_actionbar, menu);

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (GbaApplication) getApplicationContext();

        setContentView(R.layout.sportausweis_detail);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);

        // apply app-depending color on actionbar
        mActionBarToolbar.setBackgroundColor(application.getAppColor());


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.sportausweis_pager);
        component = (DSAWS_IDCard) getIntent().getSerializableExtra(EXTRA_COMPONENT);
        String cardRef = getIntent().getStringExtra(EXTRA_CARD);
        // Read from the "sportausweis" book where showCard wrote it; the extra holds only the id.
        card = Paper.book("sportausweis").read(cardRef);

        PagerAdapter pagerAdapter = new DSAViewPagerAdapter(component, card, this);
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this activity and returns to the list.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Toggles between pages 0 and 1 with animation; any page other than 0 goes back to 0.
     */
    public void flip() {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }


    /**
     * Any card-list event here is treated as a completed removal: it shows the success toast,
     * stops listening and closes.
     */
    public void onEventMainThread(DSAWS_IDCardList cards) {
        application.showToast(this, getString(R.string.dsa_card_removal_success), Toast.LENGTH_LONG | Gravity.CENTER);
        application.getEventBus().unregister(this);
        finish();
    }





}
