/*
 * Drives the app under Robolectric for the tests. launchHome and build start the home, tap follows
 * a click to the intent it fired, and the view and semantics walkers find what was drawn. Each UI
 * step ends with idle(), so frames and posted work run before a test asserts. The manifest helpers
 * splice raw JSON, so any fragment passed as extra must end with a comma.
 */
package com.norvario.core

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.builders.SectionOneBuilder
import com.norvario.core.models.MainManifestFeed
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

// Shared by the tests: the home and small manifests, view lookups, and Compose's semantics.

val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

/** Runs what the main looper holds for the next second, frames included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/**
 * setup() runs create, start and resume, so the home is already showing when it is returned.
 */
fun launchHome(): ManifestActivity = Robolectric.buildActivity(ManifestActivity::class.java).setup().get()

/** Taps the home's item with that title and gives the intent of the screen it started. */
fun tap(home: ManifestActivity, title: String): Intent {
    // Takes the first TextView whose text equals the title, then climbs through its parents until
    // one has a click listener, so tapping a label reaches the item that owns it; if no ancestor
    // has a listener, the cast fails at the decor view's parent.
    var view = home.window.decorView.descendants().first { it is TextView && it.text == title }
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
    // The started screen is never launched; Robolectric only records its intent.
    return shadowOf(home).nextStartedActivity
}

fun openFeature(title: String): Intent = tap(launchHome(), title)

/** A manifest of one menu type over four features: a "60" title, a named icon, no icon, a URL icon. */
fun manifest(menuType: String, items: String, extra: String = "") = """{"menuType":"$menuType",
  "build":{"one":[$items]},"menuColumnAmount":"3","buttonHex":"#FF0000FF","buttonTextHex":"#FF111111",
  "fillHex":"#FF00FF00","primaryHex":"#FFFF0000",$extra"features":{"t":{"type":"60","title":"Heading"},
  "a":{"type":"dat","title":"Assets","image":"ic_asset","feedFile":"dat_feed.json"},
  "f":{"type":"form","title":"Form","feedFile":"contact_form.json"},
  "u":{"type":"dat","title":"Remote","imageURL":"http://localhost/u.png","feedFile":"dat_feed.json"}}}"""

/**
 * Ends with a comma so it can be passed as the extra of manifest, which sits just before features.
 */
fun multiMenu(vararg menus: String) = """"multiMenu":{"controllerTextHex":"#FF000000",
  "controllerSelectorHex":"#FFFFFFFF","controllerBackgroundHex":"#FF888888","menus":[${menus.joinToString()}]},"""

/**
 * extra follows textHex with no comma, so it must start with one; every menu lists t and a.
 */
fun menu(type: String, title: String, extra: String = "") = """{"type":"$type","title":"$title",
  "items":["t","a"],"menuColumnAmount":"3","buttonHex":"#FF0000FF","textHex":"#FFFFFFFF"$extra}"""

/** Builds the home section of that manifest on a ManifestActivity, in a section of that height. */
fun build(json: String, height: Int = ViewGroup.LayoutParams.MATCH_PARENT): Pair<ManifestActivity, FrameLayout> {
    val activity = launchHome()
    val section = FrameLayout(activity)
    activity.setContentView(section, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
    val feed = moshi.adapter(MainManifestFeed::class.java).fromJson(json)!!
    // The builder runs on the live home, and idle() then lets layout finish so that measured sizes
    // are set.
    SectionOneBuilder().build(activity, section, feed)
    idle()
    return activity to section
}

fun View.descendants(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.children?.toList().orEmpty()).flatMap { it.descendants() }

inline fun <reified T> View.all(): List<T> = descendants().filterIsInstance<T>()

fun View.texts(): List<String> = all<TextView>().map { it.text.toString() }

/** Every Compose semantics node on screen, dialogs and popups included, in order. */
fun composeNodes(): List<SemanticsNode> {
    // Dialogs and dropdown popups have windows of their own, so every root known to
    // WindowManagerGlobal is searched, not only the activity's.
    val windows = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.map { g.getRootView(it) } }
    // Walking the unmerged tree keeps child nodes separate even where they merge into a clickable
    // parent.
    return windows.flatMap { it.all<RootForTest>() }.flatMap { it.semanticsOwner.unmergedRootSemanticsNode.subtree() }
}

/**
 * Robolectric drops the main Choreographer's callbacks between tests, but Compose's main dispatcher
 * outlives them and would wait forever for a frame it asked for in an earlier test.
 */
fun resetComposeFrames() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for (flag in listOf("scheduledFrameDispatch", "scheduledTrampolineDispatch")) {
        // Clearing both flags lets the dispatcher ask for a new frame; if either field is renamed,
        // getDeclaredField throws.
        AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
    }
}

fun SemanticsNode.subtree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.subtree() }

/**
 * A node without text gives an empty string, and several text parts are joined with a comma.
 */
fun SemanticsNode.text(): String = config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString { it.text }

/** The first node with that property or action after the node showing that text. */
fun nodeAfter(text: String, key: SemanticsPropertyKey<*>): SemanticsNode =
    composeNodes().dropWhile { it.text() != text }.first { key in it.config }

fun typeAfter(title: String, text: String) {
    // SetText replaces the field's whole content with the text, as the keyboard would, and idle()
    // then recomposes.
    nodeAfter(title, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    idle()
}
