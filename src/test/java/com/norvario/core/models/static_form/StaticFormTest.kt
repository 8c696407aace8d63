/*
 * Opens the Contact Form feature into StaticFormActivity and reads its Compose nodes, then decodes
 * a FormItem directly with the shared Moshi to check its JSON names and default values.
 */
package com.norvario.core.models.static_form

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.input.ImeAction
import com.norvario.core.composeNodes
import com.norvario.core.moshi
import com.norvario.core.openFeature
import com.norvario.core.text
import com.norvario.core.typeAfter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaticFormTest {
    @Test
    fun showsEachItemAsTitleAndFieldAndStoresWhatIsTyped() {
        val form = Robolectric.buildActivity(StaticFormActivity::class.java, openFeature("Contact Form")).setup().get()
        val nodes = composeNodes()
        // Each title is followed by its empty text field, which has SetText but no text yet.
        assertEquals(listOf("Name", "", "Email", "", "Phone", "", "Quantity", ""),
            nodes.filter { SemanticsProperties.Text in it.config || SemanticsActions.SetText in it.config }.map { it.text() })
        // Only the last of the four fields offers Done.
        assertEquals(listOf(ImeAction.Next, ImeAction.Next, ImeAction.Next, ImeAction.Done),
            nodes.mapNotNull { it.config.getOrNull(SemanticsProperties.ImeAction) })
        typeAfter("Email", "ops@example.org")
        // Only the holder after Email receives the typed text; the others keep their empty
        // starting value.
        assertEquals(listOf("", "ops@example.org", "", ""), form.holders.map { it.response })
    }

    @Test
    fun formItemTakesItsJsonNamesAndDefaultsAndFallsBackToTextField() {
        // Code 7 matches no FormType, so formTypeEnum falls back to TEXT_FIELD, just as code 0
        // gives it.
        val item = moshi.adapter(FormItem::class.java).fromJson("""{"fieldID":"q","title":"Qty","type":7,"subtype":2,"maxLength":4}""")!!
        assertEquals(listOf("q", "Qty", 2, 4, null), listOf(item.fieldID, item.title, item.subtype, item.maxLength, item.elements))
        // Absent keys take their defaults: intOnly and multi are 0, optional is 1, and elements is
        // null.
        assertEquals(listOf(0, 0, 1), listOf(item.intOnly, item.multi, item.optional))
        assertEquals(listOf(FormType.TEXT_FIELD, FormType.TEXT_FIELD), listOf(item.formTypeEnum, item.copy(type = 0).formTypeEnum))
    }
}
