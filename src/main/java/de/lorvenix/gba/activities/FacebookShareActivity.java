package de.lorvenix.gba.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares a page's URL (with its title) to Facebook; without the Facebook app the system's share
 * chooser offers the other apps.
 */
public class FacebookShareActivity extends Activity {

    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"));
        if (getIntent().hasExtra("title"))
            share.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title"));
        share.setPackage(FACEBOOK_PACKAGE);
        if (share.resolveActivity(getPackageManager()) == null)
            share = Intent.createChooser(share.setPackage(null), "Teilen");
        startActivity(share);
        setResult(RESULT_OK);
        finish();
    }
}
