// Stands in for Google Play services' Task (com.google.android.gms.tasks): a finished task that hands its result to success listeners.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnSuccessListener<in TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

class Task<TResult> internal constructor(private val result: TResult) {
    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TResult>) = apply { listener.onSuccess(result) }

    /** The task succeeded, so failure listeners are never called. */
    fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = this
}
