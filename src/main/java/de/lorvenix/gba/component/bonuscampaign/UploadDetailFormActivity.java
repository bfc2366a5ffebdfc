/*
 * The receipt id is appended as a query parameter to the form URL from the extras. The page loads
 * in a WebView that keeps navigation inside the screen.
 */
package de.lorvenix.gba.component.bonuscampaign;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the campaign's detail form (uploadFormUrl) for an uploaded receipt (receiptId).
 */
public class UploadDetailFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Beleg");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient, tapped links would open in an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // appendQueryParameter encodes the id and adds it after any query the URL already has.
        webView.loadUrl(Uri.parse(getIntent().getStringExtra("uploadFormUrl")).buildUpon()
                .appendQueryParameter("receiptId", getIntent().getStringExtra("receiptId")).build().toString());
    }
}
