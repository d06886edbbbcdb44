/*
 * Shows the about screen. onCreate inflates the layout, titles the toolbar and makes it the action
 * bar, fills in the version and name texts, and attaches click listeners to the toolbar navigation
 * and to three rows. Each listener gets this activity and a different int, so one listener class
 * serves all four targets. Every view lookup goes through findCachedView, which stores views by id
 * in the views map, so the toolbar that is fetched four times is searched for only once.
 */
package com.pribefen.lordoftheringsringtones;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.ActionClickListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AboutActivity extends AppCompatActivity {
    public static final int INITIAL = 0;
    /**
     * Views already found, keyed by resource id. findCachedView fills it lazily and nothing here
     * clears it.
     */
    public Map<Integer, View> views;

    public AboutActivity() {
        this.views = new LinkedHashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any lookup below. Until the layout is set, findCachedView returns null
        // and the casts and calls that follow would throw.
        this.setContentView(R.layout.activity_about);
        ((Toolbar) this.findCachedView(R.id.activity_settings_toolbar)).setTitle("About App");
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.activity_settings_toolbar));
        ((Toolbar) this.findCachedView(R.id.activity_settings_toolbar)).setNavigationOnClickListener(new ActionClickListener(this, 0));
        ((TextView) this.findCachedView(R.id.settings_activity_build_version_text)).setText("Version 1.2.4");
        ((TextView) this.findCachedView(R.id.settings_activity_app_name_text)).setText("Lord Of The Ringtones");
        ((ConstraintLayout) this.findCachedView(R.id.settings_activity_privacy_policy)).setOnClickListener(new ActionClickListener(this, 1));
        ((ConstraintLayout) this.findCachedView(R.id.settings_activity_terms_of_service)).setOnClickListener(new ActionClickListener(this, 2));
        ((ConstraintLayout) this.findCachedView(R.id.settings_activity_contact_us)).setOnClickListener(new ActionClickListener(this, 3));
    }

    public View findCachedView(int id) {
        View cached = this.views.get(id);
        if (cached == null) {
            View found = this.getDelegate().findViewById(id);

            // A missing view is not stored, so later calls for the same id search again.
            if (found == null) {
                return null;
            }

            cached = found;
            this.views.put(id, found);
        }

        return cached;
    }
}
