/*
 * A process-wide singleton for bundled resources. It looks up drawable menu icons by name through
 * the stored context and parses JSON assets with one shared Moshi instance that supports Kotlin
 * classes.
 */
package com.norvario.core.manifest.runners

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.FileNotFoundException
import java.lang.reflect.Type

/** The app's bundled resources: menu icons by name, and JSON assets read with Moshi. */
class ManifestResourceRunner private constructor() {
    /** ManifestActivity sets it at the start. */
    lateinit var context: Context

    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /** The drawable resource of that name, or null when there is none. */
    fun getMenuIcon(name: String?): Drawable? {
        // getIdentifier returns 0 when no drawable has that name, and a null name returns null
        // before any lookup.
        val id = context.resources.getIdentifier(name ?: return null, "drawable", context.packageName)
        return if (id == 0) null else AppCompatResources.getDrawable(context, id)
    }

    /** The bundled JSON asset of that name read as the given type, or null when there is no such asset. */
    fun <T> loadAsset(context: Context, name: String, type: Type): T? = try {
        // Only a missing asset gives null; malformed JSON or a mismatched type throws from Moshi.
        // use closes the reader in both cases.
        context.assets.open(name).bufferedReader().use { moshi.adapter<T>(type).fromJson(it.readText()) }
    } catch (e: FileNotFoundException) {
        null
    }

    companion object {
        val instance = ManifestResourceRunner()
    }
}
