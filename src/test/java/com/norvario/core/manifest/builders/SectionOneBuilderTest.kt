/*
 * Builds home sections from the shared manifest helper and checks what SectionOneBuilder makes for
 * each menuType, from card and bar lists to grids, the digest, multi-menu pages and backgrounds.
 * Each build() uses a new activity and section, so cases inside one loop or test share no views,
 * and sizes are read only after layout.
 */
package com.norvario.core.manifest.builders

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvario.core.all
import com.norvario.core.build
import com.norvario.core.components.DigestView
import com.norvario.core.components.ListBar
import com.norvario.core.components.RoundedView
import com.norvario.core.components.Slider
import com.norvario.core.manifest
import com.norvario.core.menu
import com.norvario.core.multiMenu
import com.norvario.core.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SectionOneBuilderTest {
    @Test
    fun cardListHasACardPerFeatureAndTitleLines() {
        // An item id with no feature ("x") is skipped in every list, and takes a blank cell in a grid.
        val section = build(manifest("shadowList", "\"t\",\"x\",\"a\",\"u\"")).second
        val cards = section.all<CardView>()
        // t and x get no card, which leaves a and u in that order.
        assertEquals(listOf("Assets", "Remote"), cards.map { it.texts().single() })
        // The named icon ic_asset resolves to a drawable.
        assertNotNull(cards[0].all<ImageView>().single().drawable)
        assertTrue("Heading" in section.texts())
    }

    @Test
    fun barListSeparatesOnlyBarsWithoutIcons() {
        // Each pair is a separator colour and the colour expected; when none is given, separators
        // take primaryHex.
        for ((extra, colour) in listOf("\"type0SeparatorHex\":\"#FF00FFFF\"," to 0xFF00FFFF.toInt(), "" to 0xFFFF0000.toInt())) {
            val section = build(manifest("0", "\"t\",\"f\",\"x\",\"a\"", extra)).second
            assertEquals(listOf("Form", "Assets"), section.all<ListBar>().map { it.texts().single() })
            assertTrue("\n\n  Heading" in section.texts())
            val separators = section.all<View>().filter { (it.background as? ColorDrawable)?.color == colour }
            // Exactly two separators are drawn, one 5 high and one 2 high.
            assertEquals(listOf(5, 2), separators.map { it.layoutParams.height })
        }
    }

    /**
     * Grid rows are the LinearLayouts with weightSum 3, which matches menuColumnAmount 3.
     */
    private fun gridRows(json: String, height: Int = -1) =
        build(json, height).second.let { section -> section to section.all<LinearLayout>().filter { it.weightSum == 3f } }

    @Test
    fun gridFillsRowsOfColumnsAndSizesThemAfterLayout() {
        // Five ids fill rows of 3 and 2 cells, because the empty id and x still take cells.
        val (section, rows) = gridRows(manifest("1", "\"a\",\"\",\"u\",\"f\",\"x\""))
        assertEquals(listOf(3, 2), rows.map { it.childCount })
        assertEquals(listOf(section.measuredHeight / 3, section.measuredHeight / 3), rows.map { it.layoutParams.height })

        val (scrolling, scrollingRows) = gridRows(manifest("2", List(10) { "\"a\"" }.joinToString()))
        // Type 2 fits 3.25 rows into the section, so a 1000 px section gives rows 307 high.
        assertEquals((scrolling.measuredHeight.toFloat() / 3.25).toInt(), scrollingRows[0].layoutParams.height)

        val (counted, countedRows) = gridRows(manifest("9", "\"a\"", "\"numberRowsToShow\":\"2.5\","))
        // Type 9 fits numberRowsToShow rows, so 2.5 rows in 1000 px gives 400.
        assertEquals((counted.measuredHeight / 2.5).toInt(), countedRows[0].layoutParams.height)

        // A menu's row height is dp with 50 added, with or without a row count.
        for (extra in listOf("", "\"numberRowsToShow\":\"2\",")) {
            val paged = gridRows(manifest("4", "", extra + multiMenu(menu("1", "Grid", ",\"rowHeight\":\"100\"")))).second
            // 100 plus 50 is 150; Robolectric's default density is 1, so dp equal px here.
            assertEquals(150, paged[0].layoutParams.height)
        }
        // Short sections: a height over 2.25, and the 90 dp floor.
        assertEquals(111, gridRows(manifest("1", "\"a\""), 250).second[0].layoutParams.height)
        // 250 / 2.25 gives the 111 above, while 100 / 2.25 is only 44, so the 90 floor applies.
        assertEquals(90, gridRows(manifest("1", "\"a\""), 100).second[0].layoutParams.height)
    }

    @Test
    fun digestIsTaggedWithItsEidAndSearchesOnlyWhenAsked() {
        // A digest is tagged digest plus its eid, and its search box stays hidden unless search is
        // asked for.
        val single = build(manifest("3", "", "\"secondaryEID\":\"news\",")).second.findViewWithTag<DigestView>("digestnews")
        assertEquals(View.GONE, single.all<EditText>().single().visibility)
        // In a menu, digestSecondaryEID gives the eid, and showSearch "yes" shows the search box.
        val paged = build(manifest("4", "", multiMenu(menu("3", "News", ",\"digestSecondaryEID\":\"news\",\"showSearch\":\"yes\""))))
        assertEquals(View.VISIBLE, paged.second.findViewWithTag<DigestView>("digestnews").all<EditText>().single().visibility)
    }

    @Test
    fun multiMenuHasATabAndAPagePerMenuEachOfItsOwnType() {
        val section = build(manifest("4", "", multiMenu(menu("0", "Bars"), menu("4", "Buttons")))).second
        val tabs = section.all<TabLayout>().single()
        assertEquals(listOf("Bars", "Buttons"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The tagged view is itself the pager, so single() returns it, and its children are the
        // pages, one per menu.
        val pages = section.findViewWithTag<ViewPager>("multiMenu").all<ViewPager>().single().let { (0 until it.childCount).map(it::getChildAt) }
        // Type 0 makes a ListBar and type 4 a RoundedView, so each page keeps its own menu's type.
        assertEquals(listOf(1, 0), pages.map { it.all<ListBar>().size })
        assertEquals(listOf(0, 1), pages.map { it.all<RoundedView>().size })
    }

    @Test
    fun roundedListHasAButtonPerFeatureAndTitleLines() {
        val section = build(manifest("6", "\"t\",\"x\",\"a\",\"u\"")).second
        assertEquals(listOf("Assets", "Remote"), section.all<RoundedView>().map { it.texts().single() })
        assertTrue("Heading" in section.texts())
    }

    @Test
    fun sliderWinsOverTheImageAndCyclesItsImages() {
        // delay is in seconds and alpha is a fraction; a scaleType of fill is read as CENTER_CROP.
        val slides = "\"backgroundSlider\":{\"images\":[\"http://localhost/1.png\",\"http://localhost/2.png\"],\"scaleType\":\"fill\",\"delay\":\"3\",\"alpha\":\"0.5\"},"
        val section = build(manifest("0", "", slides + "\"backgroundImageLink\":\"http://localhost/bg.png\",")).second
        val slider = section.getChildAt(0) as Slider
        // The slider carries its current image link as its content description, which follows the
        // cycle.
        assertEquals(listOf(ImageView.ScaleType.CENTER_CROP, 0.5f, "http://localhost/1.png"), listOf(slider.scaleType, slider.alpha, slider.contentDescription))
        // Once the 3 second delay has passed, the second image shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("http://localhost/2.png", slider.contentDescription)
        // The section's ProgressBar is left at alpha 0.
        assertEquals(0f, section.all<ProgressBar>().single().alpha)

        // Without a slider, the image link gives a plain ImageView with its own alpha and the
        // named ImageView scale type.
        val image = build(manifest("0", "", "\"backgroundImageLink\":\"http://localhost/bg.png\",\"backgroundImageAlpha\":\"0.4\",\"androidBGScaleType\":\"FIT_XY\","))
            .second.getChildAt(0) as ImageView
        assertEquals(listOf(ImageView.ScaleType.FIT_XY, 0.4f), listOf(image.scaleType, image.alpha))
    }
}
