/*
 * A process-wide singleton that maps a manifest feature's type to its screen and starts that
 * screen from the stored activity. The feature's feed asset name goes along as an intent extra,
 * which the screen reads back.
 */
package com.norvario.core.manifest.runners

import android.app.Activity
import android.content.Intent
import com.norvario.core.error.OCVLog
import com.norvario.core.features.dynamic_asset_tracker.DATFormActivity
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.static_form.StaticFormActivity

/** Runs a feature of the manifest: starts the screen of its type. */
class ManifestActionRunner private constructor() {
    /** The activity the feature screens start from; ManifestActivity sets it at the start. */
    lateinit var activity: Activity

    /**
     * activity must be set first; reading the lateinit while it is unset throws.
     */
    fun runFeature(mainManifestFeed: MainManifestFeed, featureObject: FeatureObject) {
        val screen = when (featureObject.type) {
            TYPE_DAT -> DATFormActivity::class.java
            TYPE_FORM -> StaticFormActivity::class.java
            else -> {
                OCVLog.d("OCV - Information", "No screen for feature type " + featureObject.type)
                return
            }
        }
        activity.startActivity(Intent(activity, screen).putExtra(EXTRA_FEED_FILE, featureObject.feedFile))
    }

    companion object {
        const val TYPE_DAT = "dat"
        const val TYPE_FORM = "form"
        /** The bundled asset of the feature's feed, handed to its screen. */
        const val EXTRA_FEED_FILE = "feedFile"
        /**
         * Created once when the companion initialises; the private constructor keeps it the only
         * instance.
         */
        val instance = ManifestActionRunner()
    }
}
