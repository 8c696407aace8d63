/*
 * Opens the Asset Check feature from the home, starts DATFormActivity with the resulting intent,
 * and drives each kind of field through Compose semantics actions and the platform dialogs.
 * Properties are set up in order: the intent first, then the paused clock and frame reset, then
 * the form, so the form composes under the paused Choreographer. Where a value is stored,
 * assertions read the activity's responses map or its errors list rather than the screen text.
 */
package com.norvario.core.features.dynamic_asset_tracker

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.norvario.core.composeNodes
import com.norvario.core.idle
import com.norvario.core.nodeAfter
import com.norvario.core.openFeature
import com.norvario.core.resetComposeFrames
import com.norvario.core.subtree
import com.norvario.core.text
import com.norvario.core.typeAfter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DATFormTest {
    /**
     * Taps the home's Asset Check item and keeps the intent that tap started, including its feed
     * file extra.
     */
    private val intent = openFeature("Asset Check")

    init {
        // Frames wait for the clock, so that the dropdown's animation ends within idle().
        ShadowChoreographer.setPaused(true)
        resetComposeFrames()
    }

    /**
     * idle() after setup lets the first composition and its layout finish before any test looks up
     * nodes.
     */
    private val form = Robolectric.buildActivity(DATFormActivity::class.java, intent).setup().get().also { idle() }

    /**
     * getValue throws for a field id with no response entry; the results keep the order of the ids
     * passed in.
     */
    private fun stored(vararg fieldIDs: String) = fieldIDs.map { form.responses.getValue(it).value }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /**
     * Clicks the first clickable node after the title, which is that field's control.
     */
    private fun clickAfter(title: String) = click(nodeAfter(title, SemanticsActions.OnClick))

    /** Taps the innermost clickable that shows that text, in a popup too. */
    private fun choose(text: String) =
        click(composeNodes().last { SemanticsActions.OnClick in it.config && it.subtree().any { node -> node.text() == text } })

    @Test
    fun showsEveryFieldTitleWithAStarAfterRequiredOnes() {
        val titles = listOf("Asset name:*", "Notes:", "Check time:", "Check date:*", "Condition:", "Location details:",
            "Site:*", "Building:", "Priority:", "Next service:", "In use:", "Position:", "Wear:")
        // The filter keeps only these titles, so the comparison also checks their order on screen.
        assertEquals(titles, composeNodes().map { it.text() }.filter { it in titles })
    }

    @Test
    fun typingIntoATextFieldStoresTheText() {
        typeAfter("Asset name:*", "Pump 4")
        assertEquals(listOf("Pump 4"), stored("assetName"))
    }

    @Test
    fun dynamicDropdownFillsItsSubDropdown() {
        clickAfter("Site:*")
        choose("South depot")
        clickAfter("Building:")
        // After South depot is picked, Building offers Garage but not Workshop, so the
        // sub-dropdown's options follow the chosen site.
        assertEquals(listOf("Garage"), composeNodes().filter { SemanticsActions.OnClick in it.config }.flatMap { it.subtree() }
            .map { it.text() }.filter { it == "Garage" || it == "Workshop" })
        choose("Garage")
        assertEquals(listOf("South depot", "Garage"), stored("site", "building"))
    }

    @Test
    fun boolRadioDropdownAndSliderStoreTheirValues() {
        clickAfter("In use:")
        // High is a Priority option; choose finds it anywhere on screen, so no field has to be
        // opened first.
        choose("High")
        clickAfter("Condition:")
        choose("Worn")
        // SetProgress moves the Wear slider to 7f, which is stored as "7".
        nodeAfter("Wear:", SemanticsActions.SetProgress).config[SemanticsActions.SetProgress].action!!(7f)
        idle()
        // A ticked In use box is stored as "1".
        assertEquals(listOf("1", "High", "Worn", "7"), stored("inUse", "priority", "condition", "wear"))
    }

    @Test
    fun pickedDatesAndTimesAreStoredInTheirFormats() {
        fun pickDate() = (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months count from zero, so month 11 is stored as 12.
            updateDate(2026, 11, 24)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        fun pickTime() = (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(9, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        clickAfter("Check date:*")
        pickDate()
        clickAfter("Check time:")
        pickTime()
        // Next service opens a date dialog and then a time dialog, and stores both joined by a
        // space.
        clickAfter("Next service:")
        pickDate()
        pickTime()
        // Times are zero-padded, so 9 and 5 are stored as 09:05.
        assertEquals(listOf("2026-12-24", "09:05", "2026-12-24 09:05"), stored("checkDate", "checkTime", "nextService"))
    }

    @Test
    fun gpsStoresTheReportedLocationAndAddsAnErrorWithoutOne() {
        clickAfter("Position:")
        // With no known location, tapping Position records one error and shows it once on screen.
        assertEquals(listOf("No location is available"), form.errors.map { it.message })
        assertEquals(1, composeNodes().count { it.text() == "No location is available" })
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 59.91
            longitude = 10.75
        }
        // The fix is set as the GPS provider's last known location and is stored as
        // latitude,longitude.
        shadowOf(form.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        clickAfter("Position:")
        assertEquals(listOf("59.91,10.75"), stored("position"))
    }
}
