/*
 * Models one form field parsed from JSON through Moshi names. Numeric flags and limits stay raw
 * ints; formTypeEnum turns the type code into a FormType. Serializable lets it be passed as a
 * whole.
 */
package com.norvario.core.models.static_form

import com.squareup.moshi.Json
import java.io.Serializable

data class FormItem(
    @Json(name = "elements")
    val elements: List<String>?,
    @Json(name = "fieldID")
    val fieldID: String,
    @Json(name = "intOnly")
    val intOnly: Int = 0,
    @Json(name = "max")
    val max: Int?,
    @Json(name = "maxLength")
    val maxLength: Int?,
    @Json(name = "min")
    val min: Int?,
    @Json(name = "length")
    val length: Int?,
    @Json(name = "multi")
    val multi: Int = 0,
    @Json(name = "optional")
    val optional: Int = 1,
    @Json(name = "subtype")
    val subtype: Int?,
    @Json(name = "title")
    val title: String,
    @Json(name = "type")
    val type: Int,
) : Serializable {
    /**
     * Looks up the first FormType whose code equals type; a code with no match yields TEXT_FIELD,
     * never null.
     */
    val formTypeEnum: FormType
        get() = FormType.entries.firstOrNull { it.type == this.type } ?: FormType.TEXT_FIELD
}
