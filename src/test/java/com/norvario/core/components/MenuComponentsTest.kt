/*
 * Checks each home item component that the shared test manifest builds: that it shows its
 * feature's title, starts that feature's screen when tapped, and draws according to its menu type.
 * Every case builds a fresh section through build(), so the loops test each type in isolation.
 */
package com.norvario.core.components

import android.graphics.drawable.GradientDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norvario.core.all
import com.norvario.core.descendants
import com.norvario.core.build
import com.norvario.core.features.dynamic_asset_tracker.DATFormActivity
import com.norvario.core.manifest
import com.norvario.core.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuComponentsTest {
    @Test
    fun eachMenuItemShowsItsTitleAndRunsItsFeatureOnTap() {
        // Types 1, 0 and 6 give a CircleView, a ListBar and a RoundedView cell, and each one must
        // open DATFormActivity for item a.
        for (type in listOf("1", "0", "6")) {
            val (home, section) = build(manifest(type, "\"a\""))
            val item = section.descendants().single { it is CircleView || it is ListBar || it is RoundedView }
            assertEquals(listOf("Assets"), item.texts())
            item.performClick()
            assertEquals(DATFormActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun gridCellIsPlainCircledOrFilledByMenuType() {
        val frames = listOf("2", "1", "9").map {
            // Type 2 draws no frame behind the icon, type 1 draws a frame with no fill, and type 9
            // draws a frame filled with the manifest's fillHex.
            build(manifest(it, "\"a\"")).second.all<CircleView>().single().all<ImageView>().single().background as GradientDrawable?
        }
        assertNull(frames[0])
        assertNull(frames[1]!!.color)
        assertEquals(0xFF00FF00.toInt(), frames[2]!!.color!!.defaultColor)
    }

    @Test
    fun listBarShowsItsIndicatorOnlyWhenAsked() {
        for (show in listOf(true, false)) {
            val bar = build(manifest("0", "\"a\"", "\"listMenuShowIndicator\":$show,")).second.all<ListBar>().single()
            // When the indicator is shown, it is a › TextView placed after the title.
            assertEquals(if (show) listOf("Assets", "›") else listOf("Assets"), bar.texts())
        }
    }

    @Test
    fun digestListsTheEntriesOfItsEidAndSearchFiltersThem() {
        fun digest(eid: String) = build(manifest("3", "", "\"secondaryEID\":\"$eid\",")).second.all<DigestView>().single()
        fun DigestView.entries() = all<TextView>().filter { it !is EditText }.map { it.text.toString() }
        val news = digest("news")
        // The news digest shows six text entries; searching for "TAGS" leaves only one entry's
        // title and body, so the match ignores case.
        assertEquals(6, news.entries().size)
        news.all<EditText>().single().setText("TAGS")
        assertEquals(listOf("New asset tags", "Scan the new tags with the Asset Check form."), news.entries())
        // An eid with no entries gives an empty digest rather than an error.
        assertEquals(emptyList<String>(), digest("unknown").entries())
    }
}
