/*
 * Moshi models of a DAT feed: the form fields, plus dropdowns that map each option title to the
 * sub options another field offers. dropdowns and subfieldID may be absent; the other properties
 * must be present, or Moshi's Kotlin adapter throws.
 */
package com.norvario.core.models

import com.norvario.core.models.static_form.FormItem
import com.squareup.moshi.Json
import java.io.Serializable

data class DynamicAssetTrackerFeed(
    @Json(name = "items")
    val items: List<FormItem>,
    /** A type 100 field's id to its dropdown. */
    @Json(name = "dropdowns")
    val dropdowns: Map<String, DATDropdown>?,
) : Serializable

data class DATDropdown(
    /** The id of the type 200 field this dropdown fills. */
    @Json(name = "subfieldID")
    val subfieldID: String?,
    /** Each option's title to the sub options it offers. */
    @Json(name = "options")
    val options: Map<String, List<DATSubDropdownOption>>,
) : Serializable

data class DATSubDropdownOption(
    @Json(name = "title")
    val title: String,
) : Serializable

data class DATError(
    @Json(name = "message")
    val message: String,
) : Serializable
