/*
 * Holds the colours shared by the tab controller and the ordered menus of a multi-menu home; the
 * tests show one tab and one page for each menu, in this order.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class MultiMenuObject(
    @Json(name = "controllerTextHex")
    val controllerTextHex: String,
    @Json(name = "controllerSelectorHex")
    val controllerSelectorHex: String,
    @Json(name = "controllerBackgroundHex")
    val controllerBackgroundHex: String,
    @Json(name = "menus")
    val menus: List<MenuObject>,
) : Serializable
