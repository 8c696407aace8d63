/*
 * Describes one menu of a multi-menu home as Moshi reads it from manifest JSON, each property
 * bound by @Json to the key of the same name. Every value arrives as a string, counts and sizes
 * included. Only type, title and menuColumnAmount are non-null, so the Kotlin adapter rejects JSON
 * that lacks any of them. Serializable lets the object be put in a Bundle or Intent.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The tests build these with menu(), where a rowHeight of "100" gives grid rows 150 high.
 */
data class MenuObject(
    @Json(name = "type")
    val type: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "items")
    val items: List<String>?,
    @Json(name = "menuColumnAmount")
    val menuColumnAmount: String,
    @Json(name = "buttonHex")
    val buttonHex: String?,
    @Json(name = "textHex")
    val textHex: String?,
    @Json(name = "fillHex")
    val fillHex: String?,
    @Json(name = "rowHeight")
    val rowHeight: String?,
    @Json(name = "separatorHex")
    val separatorHex: String?,
    @Json(name = "backgroundHex")
    val backgroundHex: String?,
    @Json(name = "backgroundImageLink")
    val backgroundImageLink: String?,
    @Json(name = "backgroundImageAlpha")
    val backgroundImageAlpha: String?,
    @Json(name = "digestSecondaryEID")
    val digestSecondaryEID: String?,
    @Json(name = "formDetailID")
    val formDetailID: String?,
    @Json(name = "formAnalyticsID")
    val formAnalyticsID: String?,
    @Json(name = "formAutofillFieldID")
    val formAutofillFieldID: String?,
    @Json(name = "showSearch")
    val showSearch: String?,
) : Serializable
