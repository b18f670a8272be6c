// Stands in for Splendo's Kaluga (logging): writes to android.util.Log.
package com.splendo.kaluga.logging

import android.util.Log

private const val DEFAULT_TAG = "Kaluga"

fun debug(message: String) = debug(DEFAULT_TAG, message)
fun debug(tag: String, message: String) { Log.d(tag, message) }
fun debug(message: () -> String) = debug(DEFAULT_TAG, message())
fun debug(tag: String, message: () -> String) = debug(tag, message())

fun info(message: () -> String) { Log.i(DEFAULT_TAG, message()) }
