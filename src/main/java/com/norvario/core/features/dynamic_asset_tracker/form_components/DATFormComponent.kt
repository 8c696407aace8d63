/*
 * Renders one labelled row of a dynamic asset tracker form, choosing the input widget from the
 * item's numeric type code and passing it the shared error list and response state. Dropdown codes
 * 100 and 200 also look up shared option lists from the subDropdowns map.
 */
package com.norvario.core.features.dynamic_asset_tracker.form_components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norvario.core.models.DATError
import com.norvario.core.models.DATSubDropdownOption
import com.norvario.core.models.DynamicAssetTrackerFeed
import com.norvario.core.models.static_form.FormItem

@Composable
fun DATFormComponent(
    feed: DynamicAssetTrackerFeed,
    subDropdowns: Map<String, SnapshotStateList<DATSubDropdownOption>>,
    formItem: FormItem,
    errors: MutableList<DATError>,
    response: MutableState<String>
) {
    Row(modifier = Modifier.padding(start = 10.dp), verticalAlignment = Alignment.Top) {
        // The asterisk is added only when optional is 0, so a title "Serial" shows as "Serial:*".
        Text(text = formItem.title + ":" + (if (formItem.optional == 0) "*" else ""))
        // Type codes with no branch, such as 5, render only the label.
        when (formItem.type) {
            0 -> DATTextFieldFormItem(errors, response)
            1 -> DATTextAreaFormItem(errors, response)
            2 -> DATTimePickerFormItem(errors, response)
            3 -> DATDateFormItem(errors, response)
            4 -> DATDropdownFormItem(formItem, errors, response)
            100 -> {
                // The dynamic dropdown drives the sub dropdown list registered under its subfield ID
                val subDropdownOptions = subDropdowns[feed.dropdowns!![formItem.fieldID]!!.subfieldID!!]
                DATDynamicDropdown(feed, subDropdownOptions!!, formItem, errors, response)
            }
            200 -> {
                // Type 200 looks up its own fieldID, so it shares a list with a type 100 item
                // whose subfieldID equals that fieldID.
                val subDropdownOptions = subDropdowns[formItem.fieldID]
                DATDynamicSubDropdown(subDropdownOptions!!, formItem, errors, response)
            }
            6 -> DATRadioButtonsFormItem(formItem, errors, response)
            7 -> DATDateTimeFormItem(errors, response)
            8 -> DATBoolFormItem(errors, response)
            9 -> DATGPSFormItem(errors, response)
            10 -> DATSliderFormItem(formItem, errors, response)
        }
    }
}
