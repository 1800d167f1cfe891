// Stand-in for Play services' Task: the outcome of work that is already done when the Task is
// handed out. Listeners are never called inline: each one is posted to the main looper, as the
// real tasks deliver on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult> private constructor(
    private val value: TResult?,
    private val failure: Exception?
) {

    /**
     * The listener gets a task with no isSuccessful, getResult or getException, which Play
     * services' Task offers.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        post { listener.onComplete(this) }
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        post {
            if (failure == null) {
                @Suppress("UNCHECKED_CAST")
                listener.onSuccess(value as TResult)
            }
        }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        post { failure?.let { listener.onFailure(it) } }
        return this
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        /** A task that has succeeded with [result] (used by the other stand-ins). */
        internal fun <T> forResult(result: T?): Task<T> = Task(result, null)

        /** A task that has failed with [exception] (used by the other stand-ins). */
        internal fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
