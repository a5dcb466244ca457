/*
 * Shows a web page in a WebView, taking its address, toolbar title and refresh-button visibility
 * from Intent extras. onCreate configures the WebView, wires the refresh and back buttons, then
 * reads the extras. The page loads only when a "url" extra parses as a URL.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.melvoza.R;

import java.net.MalformedURLException;
import java.net.URL;

public class WebViewActivity extends BaseToolbarActivity {


    public WebView webView;
    public Boolean refreshEnabled = true;
    public ImageButton refreshButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setToolbarTitle("");

        this.webView = (WebView) this.findViewById(R.id.myWebView);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        this.webView.getSettings().setDisplayZoomControls(false);

        this.refreshButton = (ImageButton) this.findViewById(R.id.btn_refresh);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.webView.reload();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("refresh")) {
                // Without a "refresh" extra, the button keeps the visibility set in the layout.
                this.refreshButton.setVisibility(bundle.getBoolean("refresh") ? View.VISIBLE : View.INVISIBLE);
            }
            if (bundle.containsKey("url")) {
                try {
                    // Parsing only checks the address and supplies its host for the default title;
                    // on a malformed URL the page is not loaded and the title stays empty.
                    URL url = new URL(bundle.getString("url"));
                    if (bundle.containsKey("title")) {
                        setToolbarTitle(bundle.getString("title"));
                    } else {
                        setToolbarTitle("网页由" + url.getHost() + "提供");
                    }
                    webView.loadUrl(bundle.getString("url"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        this.findViewById(R.id.btn_back_mini).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
