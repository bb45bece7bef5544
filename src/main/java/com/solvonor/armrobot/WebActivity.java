/*
 * Creates a WebView in code, makes it the whole content view without any layout file, and loads
 * the string extra "URL" from the intent that started the activity.
 */
package com.solvonor.armrobot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the recipe's page, whose address RecipeScreen passes under the "URL" extra.
 */
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
