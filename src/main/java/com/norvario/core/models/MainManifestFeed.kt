/*
 * Moshi models of manifest.json, which ManifestActivity loads and passes to the home builder. With
 * the Kotlin adapter, a missing non-null property such as menuType, build, menuColumnAmount or
 * features makes parsing throw. A missing listMenuShowIndicator takes its default of false.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class MainManifestFeed(
    @Json(name = "menuType")
    val menuType: String,
    @Json(name = "build")
    val build: BuildObject,
    @Json(name = "backgroundHex")
    val backgroundHex: String?,
    @Json(name = "backgroundSlider")
    val backgroundSlider: BackgroundSliderObject?,
    @Json(name = "backgroundImageLink")
    val backgroundImageLink: String?,
    @Json(name = "backgroundImageAlpha")
    val backgroundImageAlpha: String?,
    @Json(name = "androidBGScaleType")
    val androidBGScaleType: String?,
    @Json(name = "menuColumnAmount")
    val menuColumnAmount: String,
    @Json(name = "features")
    val features: Map<String, FeatureObject>,
    @Json(name = "buttonHex")
    val buttonHex: String?,
    @Json(name = "buttonTextHex")
    val buttonTextHex: String?,
    @Json(name = "fillHex")
    val fillHex: String?,
    @Json(name = "primaryHex")
    val primaryHex: String?,
    @Json(name = "type0SeparatorHex")
    val type0SeparatorHex: String?,
    @Json(name = "listMenuShowIndicator")
    val listMenuShowIndicator: Boolean = false,
    @Json(name = "digestCellType")
    val digestCellType: String?,
    @Json(name = "secondaryEID")
    val secondaryEID: String?,
    @Json(name = "multiMenu")
    val multiMenu: MultiMenuObject?,
    @Json(name = "numberRowsToShow")
    val numberRowsToShow: String?,
) : Serializable

/**
 * The one list is required; an empty list still parses.
 */
data class BuildObject(
    @Json(name = "one")
    val one: List<String>,
) : Serializable

/**
 * delay and alpha arrive as strings, like menuColumnAmount, so whatever builds the slider must
 * parse them. All four properties are required.
 */
data class BackgroundSliderObject(
    @Json(name = "images")
    val images: List<String>,
    @Json(name = "scaleType")
    val scaleType: String,
    @Json(name = "delay")
    val delay: String,
    @Json(name = "alpha")
    val alpha: String,
) : Serializable
