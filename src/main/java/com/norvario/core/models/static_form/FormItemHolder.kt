/*
 * Keeps a form item's answer as observable state that starts as an empty string.
 */
package com.norvario.core.models.static_form

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** A form item and the user's response to it, held as Compose state so that each edit shows. */
class FormItemHolder(val formItem: FormItem) {
    var response by mutableStateOf("")
        private set
    /**
     * Writers go through this lambda because the setter of response is private.
     */
    val setResponse: (String) -> Unit = { response = it }
}
