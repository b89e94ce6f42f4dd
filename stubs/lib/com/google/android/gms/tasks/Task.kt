// Stand-in for Google Play services Tasks (com.google.android.gms.tasks: Task, OnSuccessListener, OnFailureListener,
// OnCompleteListener), which ship in the Play-services runtime. Listeners run on the main thread, in the order added.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

/** The outcome of a piece of work: a result or an exception, handed to listeners once the work is done. */
class Task<TResult> internal constructor() {
    private val mainThread = Handler(Looper.getMainLooper())
    private val waiting = ArrayList<Runnable>()
    private var done = false
    private var result: TResult? = null
    private var exception: Exception? = null

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> = whenDone {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as TResult)
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> = whenDone { exception?.let(listener::onFailure) }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> = whenDone { listener.onComplete(this) }

    /** Ends the work with [result], or with [exception] when that is not null; listeners already added then run. */
    internal fun complete(result: TResult?, exception: Exception?) {
        val ready = synchronized(this) {
            this.result = result
            this.exception = exception
            done = true
            ArrayList(waiting).also { waiting.clear() }
        }
        ready.forEach { mainThread.post(it) }
    }

    private fun whenDone(action: Runnable): Task<TResult> {
        synchronized(this) { if (!done) { waiting += action; return this } }
        mainThread.post(action)
        return this
    }
}
