/*
 * Shows one web page whose address comes in the intent extras under "extra web page". onCreate
 * stores it in webPage, picks the toolbar title from it, makes the toolbar the action bar with a
 * navigation click listener, and loads the address. Setting a plain WebViewClient keeps link
 * navigation inside this WebView instead of passing it to another app. Views are looked up through
 * an id-keyed cache that only stores views it actually found.
 */
package com.pribefen.lordoftheringsringtones;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.ActionClickListener;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewActivity extends AppCompatActivity {
    public static final int INITIAL = 0;
    /**
     * Set once in onCreate from the extras. The null checks below throw with this name if it is
     * read earlier.
     */
    public String webPage;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view for the id, or searches the layout and stores the view if it is
     * found. A null result is not stored.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View cached = cache.get(id);

        if (cached == null) {
            cached = getDelegate().findViewById(id);

            if (cached == null) {
                return null;
            }

            cache.put(id, cached);
        }
        return cached;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web_view);
        // Both the extras bundle and the string must be present. checkNotNull throws if either is
        // missing, so the activity cannot start without an address.
        Bundle extras = this.getIntent().getExtras();
        Intrinsics.checkNotNull(extras);
        String page = extras.getString("extra web page");
        Intrinsics.checkNotNull(page);
        this.webPage = page;
        Toolbar toolbar = (Toolbar) this.findCachedView(R.id.activity_web_view_toolbar);
        String current = this.webPage;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webPage");
        }
        // The title is chosen by exact URL match: the privacy policy URL that the about screen sends
        // gets "Privacy Policy" and any other page gets "Terms of Service".
        toolbar.setTitle(Intrinsics.areEqual(current, "https://legal.example/privacy-policy") ? "Privacy Policy" : "Terms of Service");
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.activity_web_view_toolbar));
        ((Toolbar) this.findCachedView(R.id.activity_web_view_toolbar)).setNavigationOnClickListener(new ActionClickListener(this));
        ((WebView) this.findCachedView(R.id.web_view)).setWebViewClient(new WebViewClient());
        WebView webView = (WebView) this.findCachedView(R.id.web_view);
        String url = this.webPage;

        if (url == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webPage");
        }

        webView.loadUrl(url);
    }
}
