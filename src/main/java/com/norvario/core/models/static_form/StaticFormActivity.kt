/*
 * Loads a list of form items from the asset that the launching intent names, wraps each one in a
 * FormItemHolder and draws them as a scrolling Compose column of title-and-field rows. The holders
 * are made before setContent, so the composition and anything reading holders see the same
 * objects. Each field writes its answer back into its own holder.
 */
package com.norvario.core.models.static_form

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.static_form.components.StaticFormTextField
import com.squareup.moshi.Types

/** The static form of a form feature: each item of its bundled form as a title and a text field. */
class StaticFormActivity : CoordinatorActivity() {
    /**
     * Set in onCreate, so reading it earlier throws; the tests read the typed answers through it.
     */
    lateinit var holders: List<FormItemHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! throw when the feed file extra is missing or the asset gives no list, so the
        // screen can't start without a readable feed.
        val formItems: List<FormItem> = ManifestResourceRunner.instance.loadAsset(this,
            intent.getStringExtra(ManifestActionRunner.EXTRA_FEED_FILE)!!,
            Types.newParameterizedType(List::class.java, FormItem::class.java))!!
        holders = formItems.map { FormItemHolder(it) }
        setContent {
            MaterialTheme {
                Column(Modifier.verticalScroll(rememberScrollState()).padding(10.dp)) {
                    holders.forEachIndexed { index, holder ->
                        Row(Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(text = holder.formItem.title, modifier = Modifier.weight(0.35f))
                            // Only the last field gets Done and the rest get Next, so the keyboard
                            // steps down the form; four items give Next, Next, Next, Done.
                            StaticFormTextField(holder, if (index == holders.lastIndex) ImeAction.Done else ImeAction.Next)
                        }
                    }
                }
            }
        }
    }
}
