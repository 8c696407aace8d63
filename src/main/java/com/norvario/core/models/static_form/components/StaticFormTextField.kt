/*
 * Draws a single-line rounded input for one form item, showing the holder's response and sending
 * each edit to its setResponse. The keyboard comes from the item's subtype code, and the IME
 * action comes from the caller. As a RowScope extension it must be called inside a Row, where it
 * takes a 0.65 weight.
 */
package com.norvario.core.models.static_form.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.norvario.core.models.static_form.FormItemHolder

@Composable
fun RowScope.StaticFormTextField(
    formItemHolder: FormItemHolder,
    imeAction: ImeAction?,
    modifier: Modifier = Modifier
) {
    // The shown value always comes from the holder, so edits appear only once setResponse updates
    // response.
    val response = formItemHolder.response
    val setResponse = formItemHolder.setResponse

    // The container colour is the same in every state, so only the indicator line shows focus, and
    // it is hidden when unfocused.
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = MaterialTheme.colorScheme.primaryContainer,
        unfocusedContainerColor = MaterialTheme.colorScheme.primaryContainer,
        disabledContainerColor = MaterialTheme.colorScheme.primaryContainer,
        unfocusedIndicatorColor = Color.Transparent,
    )

    // Keyboard type follows the form item's subtype code
    val keyboardOptions =
        KeyboardOptions.Default.copy(
            keyboardType = when (formItemHolder.formItem.subtype) {
                // Codes 0, 4, 5 and 6 share the text keyboard; a null or unlisted subtype also
                // gets Text through else.
                0,
                4,
                5,
                6,
                -> KeyboardType.Text
                1
                -> KeyboardType.Email
                // Codes 2 and 7 both open the numeric keyboard.
                2,
                7,
                -> KeyboardType.Number
                3
                -> KeyboardType.Phone
                else -> KeyboardType.Text
            },
            imeAction = imeAction ?: ImeAction.Default,
        )

    TextField(
        value = response,
        onValueChange = setResponse,
        modifier = modifier.weight(0.65f),
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = colors
    )
}
