package com.norvario.core.manifest

import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManifestActivityTest {
    @Test
    fun launchShowsHome() {
        val activity = Robolectric.buildActivity(ManifestActivity::class.java).setup().get()
        val pager = activity.window.decorView.findViewWithTag<ViewPager>("multiMenu")
        assertEquals(5, pager.adapter!!.count)
    }
}
