/*
 * Shows the privacy policy page bundled in the app's assets in a WebView with JavaScript enabled;
 * the back icon closes the screen through onBackPressed.
 */
package com.calteza.whatswallwtsappchatbg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        WebView webView = findViewById(R.id.webPolicy);
        webView.getSettings().setJavaScriptEnabled(true);
        // The android_asset path reads the page from the APK's assets, so it loads without a
        // network.
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
