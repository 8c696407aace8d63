package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/** One entry of a bundled digest: a title and a line of text. */
data class DigestEntry(
    @Json(name = "title")
    val title: String,
    @Json(name = "text")
    val text: String,
) : Serializable
