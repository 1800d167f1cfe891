// Stand-in for Play services' task listeners (OnCompleteListener, OnSuccessListener,
// OnFailureListener), as the callers pass them: Kotlin lambdas.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
