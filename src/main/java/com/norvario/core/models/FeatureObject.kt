/*
 * Moshi model of one manifest feature; ManifestActionRunner chooses its screen by type and passes
 * feedFile on to that screen. type and title must be present, and the rest may be missing or null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class FeatureObject(
    @Json(name = "type")
    val type: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "image")
    val image: String?,
    @Json(name = "imageURL")
    val imageURL: String?,
    @Json(name = "textHex")
    val textHex: String?,
    @Json(name = "iconHex")
    val iconHex: String?,
    @Json(name = "backgroundHex")
    val backgroundHex: String?,
    /** The bundled asset that holds a form feature's feed. */
    @Json(name = "feedFile")
    val feedFile: String?,
) : Serializable
