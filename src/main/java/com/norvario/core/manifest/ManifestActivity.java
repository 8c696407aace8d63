/*
 * The launcher activity sets up the shared runner singletons and reads manifest.json. It then
 * passes the manifest and a full-screen FrameLayout to SectionOneBuilder, which builds the home.
 * On every resume it shows or hides the action bar, depending on a one-shot flag that widgets can
 * set.
 */
package com.norvario.core.manifest;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.manifest.builders.SectionOneBuilder;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.MainManifestFeed;

/**
 * The launcher: loads the bundled manifest and shows the home section built from it.
 */
public class ManifestActivity extends CoordinatorActivity {
    static final String MANIFEST_ASSET = "manifest.json";

    private boolean widgetDoNotHideToolbar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runners must be set up before the builder runs: runFeature starts screens from this
        // activity, and getMenuIcon reads the context set on the next line.
        ManifestActionRunner.Companion.getInstance().setActivity(this);
        // Storing the application context rather than this activity keeps the long-lived singleton
        // from holding on to this screen.
        ManifestResourceRunner.Companion.getInstance().setContext(getApplicationContext());
        MainManifestFeed mainManifestFeed = ManifestResourceRunner.Companion.getInstance().loadAsset(this, MANIFEST_ASSET, MainManifestFeed.class);

        FrameLayout section = new FrameLayout(this);
        section.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(section);
        new SectionOneBuilder().build(this, section, mainManifestFeed);
    }

    /** A widget that opens a screen from the home asks here to keep the toolbar when the home shows again. */
    public void setWidgetDoNotHideToolbar(boolean widgetDoNotHideToolbar) {
        this.widgetDoNotHideToolbar = widgetDoNotHideToolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home hides the toolbar, unless a widget asked to keep it since the home last showed.
        if (widgetDoNotHideToolbar) {
            // Clearing the flag makes a request last for one return only; the next resume hides
            // the toolbar again.
            widgetDoNotHideToolbar = false;
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }
}
