/*
 * Shows the address passed in the "content" extra inside an in-app WebView. JavaScript, zoom and
 * wide-viewport overview mode are switched on. Addresses containing ".pdf" are instead handed to
 * an external viewer. Back always opens CountDownPage.
 */
package com.valdetro.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;

public class URL extends AppCompatActivity {
    WebView URLwebview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        getSupportActionBar().hide();

        URLwebview=findViewById(R.id.URLwebview);


        URLwebview.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings=URLwebview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Setting a WebViewClient makes tapped links load inside this WebView rather than in an
        // external browser.
        URLwebview.setWebViewClient(new WebViewClient());


        Intent intent = getIntent();

        if (intent != null) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("content")) {



                    // The check below matches ".pdf" anywhere in the address, not only at its end.
                    String content = intent.getExtras().getString("content");
                    // PDFs are handed to an external viewer, everything else is shown in place
                    if(content.contains(".pdf")){
                        System.out.println("Inside pdf");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(content));
                        startActivity(browserIntent);
                    }else{
                        URLwebview.loadUrl(content);
                    }




                }
        }
        }
    }



    @Override
    public void onBackPressed() {
        // Opens CountDownPage without finishing this activity, rather than returning to the
        // previous screen.
        Intent intent = new Intent(getApplicationContext(),CountDownPage.class);
        startActivity(intent);
    }
}
