/*
 * Maps integer type codes to inputs; the only code is 0, the text field.
 */
package com.norvario.core.models.static_form

/** The input a form item renders, by its type code. */
enum class FormType(val type: Int) {
    TEXT_FIELD(0),
}
