/*
 * Launches the bundled home through Robolectric and checks its pager tabs, the toolbar's
 * visibility, and the intent that a tap starts.
 */
package com.norvario.core.manifest

import androidx.viewpager.widget.ViewPager
import com.norvario.core.features.dynamic_asset_tracker.DATFormActivity
import com.norvario.core.launchHome
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManifestActivityTest {
    @Test
    fun launchShowsTheBundledHomeWithoutToolbar() {
        val home = launchHome()
        val pager = home.window.decorView.findViewWithTag<ViewPager>("multiMenu")
        // The bundled home is a pager tagged multiMenu with five pages in this order.
        assertEquals(listOf("Home", "List", "Grid", "News", "Links"), (0 until 5).map { pager.adapter!!.getPageTitle(it) })
        assertFalse(home.supportActionBar!!.isShowing)
    }

    @Test
    fun tapStartsTheFeatureScreenAndKeepsTheToolbarOnce() {
        val home = Robolectric.buildActivity(ManifestActivity::class.java).setup()
        val intent = tap(home.get(), "Asset Check")
        assertEquals(DATFormActivity::class.java.name, intent.component!!.className)
        // The feed file extra names the asset that the feature screen loads.
        assertEquals("dat_feed.json", intent.getStringExtra(ManifestActionRunner.EXTRA_FEED_FILE))
        // The first resume after a tap shows the toolbar and the next one hides it again, so the
        // toolbar is kept for a single return only.
        home.pause().resume()
        assertTrue(home.get().supportActionBar!!.isShowing)
        home.pause().resume()
        assertFalse(home.get().supportActionBar!!.isShowing)
    }
}
