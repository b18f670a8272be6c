// Stands in for Splendo's Kaluga (resources): colors, images, fonts and strings from the app's Android resources.
package com.splendo.kaluga.resources

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.splendo.kaluga.base.ApplicationHolder

/** An ARGB color. */
typealias Color = Int

/** A drawable of the app. */
class Image(val drawable: Drawable)

/** A copy of this image tinted with [color]; null when the drawable cannot be copied. */
fun Image.tinted(color: Color): Image? =
    drawable.constantState?.newDrawable()?.mutate()?.apply { setTint(color) }?.let(::Image)

/** The drawable resource of this name in the app, else [defaultValue]. */
@SuppressLint("DiscouragedApi", "UseCompatLoadingForDrawables")
fun String.asImage(defaultValue: Image? = null): Image? {
    val context = ApplicationHolder.applicationContext
    val id = context.resources.getIdentifier(this, "drawable", context.packageName)
    return if (id == 0) defaultValue else context.getDrawable(id)?.let(::Image) ?: defaultValue
}

/** The string resource of this name in the app, looked up on every call; the key itself when there is none. */
@SuppressLint("DiscouragedApi")
fun String.localized(): String {
    val context = ApplicationHolder.applicationContext
    val id = context.resources.getIdentifier(this, "string", context.packageName)
    return if (id == 0) this else context.getString(id)
}

/** The plural resource of this name in the app for [quantity], the count formatted into it; the key itself when there is none. */
@SuppressLint("DiscouragedApi")
fun String.quantity(quantity: Int): String {
    val context = ApplicationHolder.applicationContext
    val id = context.resources.getIdentifier(this, "plurals", context.packageName)
    return if (id == 0) this else context.resources.getQuantityString(id, quantity, quantity)
}

val defaultFont: Typeface get() = Typeface.DEFAULT
