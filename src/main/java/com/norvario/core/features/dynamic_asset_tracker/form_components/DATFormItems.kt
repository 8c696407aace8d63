/*
 * Compose inputs for each field type of a DAT form, all keeping their value as a string in the
 * caller's MutableState. Pickers open the platform date and time dialogs and write formatted text
 * only after the user confirms. The dropdowns share one button-and-menu helper that shows the
 * current answer or "Select". A dynamic dropdown and its sub dropdown share a snapshot list:
 * choosing in the first refills it, and the second recomposes with the new titles.
 */
package com.norvario.core.features.dynamic_asset_tracker.form_components

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.location.LocationManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.norvario.core.models.DATError
import com.norvario.core.models.DATSubDropdownOption
import com.norvario.core.models.DynamicAssetTrackerFeed
import com.norvario.core.models.static_form.FormItem
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

// The inputs of a DAT form. Each writes the user's input into response and shows what it holds.

@Composable
fun DATTextFieldFormItem(errors: MutableList<DATError>, response: MutableState<String>) {
    TextField(value = response.value, onValueChange = { response.value = it }, singleLine = true)
}

@Composable
fun DATTextAreaFormItem(errors: MutableList<DATError>, response: MutableState<String>) {
    // minLines only sets a floor, so the area grows with longer input.
    TextField(value = response.value, onValueChange = { response.value = it }, minLines = 3)
}

/** Stored as "HH:mm". */
@Composable
fun DATTimePickerFormItem(errors: MutableList<DATError>, response: MutableState<String>) {
    val context = LocalContext.current
    DATPickerButton(response) { pickTime(context) { response.value = it } }
}

/** Stored as "yyyy-MM-dd". */
@Composable
fun DATDateFormItem(errors: MutableList<DATError>, response: MutableState<String>) {
    val context = LocalContext.current
    DATPickerButton(response) { pickDate(context) { response.value = it } }
}

/** The date, then the time: stored as "yyyy-MM-dd HH:mm". */
@Composable
fun DATDateTimeFormItem(errors: MutableList<DATError>, response: MutableState<String>) {
    val context = LocalContext.current
    // The time dialog opens only after a date is set, and the answer changes only once both are
    // chosen; cancelling either dialog leaves the answer as it was.
    DATPickerButton(response) { pickDate(context) { date -> pickTime(context) { response.value = "$date $it" } } }
}

@Composable
fun DATDropdownFormItem(formItem: FormItem, errors: MutableList<DATError>, response: MutableState<String>) {
    DATDropdown(formItem.elements.orEmpty(), response) { response.value = it }
}

/** A choice also fills the sub dropdown's list with that option's sub options. */
@Composable
fun DATDynamicDropdown(
    feed: DynamicAssetTrackerFeed,
    subDropdownOptions: SnapshotStateList<DATSubDropdownOption>,
    formItem: FormItem,
    errors: MutableList<DATError>,
    response: MutableState<String>
) {
    // The feed must hold a dropdown under this field's id; otherwise the !! throws while
    // composing.
    val options = feed.dropdowns!![formItem.fieldID]!!.options
    DATDropdown(options.keys.toList(), response) {
        response.value = it
        // Replacing the list rather than appending to it means the sub dropdown offers only the
        // newly chosen option's sub options.
        subDropdownOptions.clear()
        // The chosen title always comes from options.keys, so getValue finds it.
        subDropdownOptions.addAll(options.getValue(it))
    }
}

@Composable
fun DATDynamicSubDropdown(
    subDropdownOptions: SnapshotStateList<DATSubDropdownOption>,
    formItem: FormItem,
    errors: MutableList<DATError>,
    response: MutableState<String>
) {
    // Until an option is chosen in the dynamic dropdown, this list is empty and the menu opens
    // with no items.
    DATDropdown(subDropdownOptions.map { it.title }, response) { response.value = it }
}

@Composable
fun DATRadioButtonsFormItem(formItem: FormItem, errors: MutableList<DATError>, response: MutableState<String>) {
    Column {
        formItem.elements.orEmpty().forEach { element ->
            Row(
                Modifier.selectable(selected = response.value == element, onClick = { response.value = element }),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole row is the click target; the RadioButton's own onClick is null, so it
                // only mirrors the selection.
                RadioButton(selected = response.value == element, onClick = null)
                Text(element)
            }
        }
    }
}

/** Stored as "1" or "0". */
@Composable
fun DATBoolFormItem(errors: MutableList<DATError>, response: MutableState<String>) {
    // Any value other than "1", including the empty starting value, shows as off.
    Switch(checked = response.value == "1", onCheckedChange = { response.value = if (it) "1" else "0" })
}

/** The device's last known location, stored as "latitude,longitude"; none adds an error. */
@Composable
fun DATGPSFormItem(errors: MutableList<DATError>, response: MutableState<String>) {
    val context = LocalContext.current
    Column {
        Button(onClick = {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val location = try {
                // Only the GPS provider's cached fix is read and no new fix is requested, so a
                // device without one gets null.
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            } catch (e: SecurityException) {
                // Without location permission the call throws SecurityException, which is handled
                // the same way as having no fix.
                null
            }
            if (location == null) {
                errors.add(DATError("No location is available"))
            } else {
                response.value = "${location.latitude},${location.longitude}"
            }
        }) { Text("Get location") }
        Text(response.value)
    }
}

/** Whole numbers from formItem.min to formItem.max. */
@Composable
fun DATSliderFormItem(formItem: FormItem, errors: MutableList<DATError>, response: MutableState<String>) {
    // Both formItem.min and formItem.max must be set; the !! throws otherwise.
    val min = formItem.min!!
    val max = formItem.max!!
    // steps counts the stops between the two ends: min 0 and max 10 give 9, so the thumb snaps to
    // 0, 1 … 10. Equal ends give 0 rather than -1.
    Column {
        // An empty or non-numeric response puts the thumb at min; each move is rounded to a whole
        // number and stored as text.
        Slider(
            value = response.value.toFloatOrNull() ?: min.toFloat(),
            onValueChange = { response.value = it.roundToInt().toString() },
            valueRange = min.toFloat()..max.toFloat(),
            steps = (max - min - 1).coerceAtLeast(0)
        )
        Text(response.value)
    }
}

@Composable
private fun DATPickerButton(response: MutableState<String>, onClick: () -> Unit) {
    // An empty answer shows "Select"; otherwise the label is the stored text, such as "09:05".
    OutlinedButton(onClick = onClick) { Text(response.value.ifEmpty { "Select" }) }
}

@Composable
private fun DATDropdown(titles: List<String>, response: MutableState<String>, onChoose: (String) -> Unit) {
    // remember keeps the open state across recompositions of this dropdown.
    var expanded by remember { mutableStateOf(false) }
    Box {
        DATPickerButton(response) { expanded = true }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            titles.forEach { title ->
                DropdownMenuItem(text = { Text(title) }, onClick = {
                    expanded = false
                    onChoose(title)
                })
            }
        }
    }
}

private fun pickDate(context: Context, onPicked: (String) -> Unit) {
    val now = Calendar.getInstance()
    // The dialog opens on today's date. Its months start at 0, hence month + 1, and zero-padding
    // gives fixed-width text: month 0, day 7 becomes "-01-07".
    DatePickerDialog(context, { _, year, month, day ->
        onPicked(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day))
    }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
}

private fun pickTime(context: Context, onPicked: (String) -> Unit) {
    val now = Calendar.getInstance()
    // The final true asks for a 24-hour dialog, so hours run 0–23 and 9:05 is stored as "09:05".
    // Locale.ROOT keeps ASCII digits under any device locale.
    TimePickerDialog(context, { _, hour, minute ->
        onPicked(String.format(Locale.ROOT, "%02d:%02d", hour, minute))
    }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
}
