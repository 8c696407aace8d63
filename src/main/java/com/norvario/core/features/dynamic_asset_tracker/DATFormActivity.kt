/*
 * Shows a scrolling Compose form for the DAT feed named in the starting intent: one
 * DATFormComponent per field, then every collected error in the theme's error colour. The activity
 * owns the state the fields share: a string response per field id, the error list, and one
 * sub-option list per dynamic dropdown. Because errors is a snapshot list, adding to it redraws
 * the error texts.
 */
package com.norvario.core.features.dynamic_asset_tracker

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.features.dynamic_asset_tracker.form_components.DATFormComponent
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.DATError
import com.norvario.core.models.DATSubDropdownOption
import com.norvario.core.models.DynamicAssetTrackerFeed

/** The DAT form of a DAT feature: each field of its bundled feed, then the errors. */
class DATFormActivity : CoordinatorActivity() {
    lateinit var feed: DynamicAssetTrackerFeed
    /** The user's input to each field, by field id. */
    lateinit var responses: Map<String, MutableState<String>>
    val errors = mutableStateListOf<DATError>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the intent extra and the asset must exist; if either is missing, the !! throws a
        // NullPointerException here.
        feed = ManifestResourceRunner.instance.loadAsset(this,
            intent.getStringExtra(ManifestActionRunner.EXTRA_FEED_FILE)!!, DynamicAssetTrackerFeed::class.java)!!
        // Every response starts empty. Items with the same fieldID end up sharing the state
        // created last for that id.
        responses = feed.items.associate { it.fieldID to mutableStateOf("") }
        // One sub dropdown list per dynamic dropdown, under the id of the field it fills.
        val subDropdowns = feed.dropdowns.orEmpty().values.mapNotNull { it.subfieldID }
            .associateWith { mutableStateListOf<DATSubDropdownOption>() }
        setContent {
            MaterialTheme {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // getValue always finds a state here, because responses was built from these
                    // same items.
                    feed.items.forEach { DATFormComponent(feed, subDropdowns, it, errors, responses.getValue(it.fieldID)) }
                    errors.forEach { Text(text = it.message, color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
}
