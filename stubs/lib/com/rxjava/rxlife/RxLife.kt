// Stand-in for RxLife (rxlife-rxjava3, com.rxjava.rxlife; not served): binds an Observable's subscription to a
// LifecycleOwner, disposing it on ON_DESTROY.
package com.rxjava.rxlife

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableConverter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

object RxLife {
    /** Callbacks run on the thread the upstream delivers on. */
    @JvmStatic
    fun <T : Any> to(owner: LifecycleOwner): ObservableConverter<T, ObservableLife<T>> =
        ObservableConverter { ObservableLife(it, owner, false) }

    /** Callbacks run on the main thread. */
    @JvmStatic
    fun <T : Any> toMain(owner: LifecycleOwner): ObservableConverter<T, ObservableLife<T>> =
        ObservableConverter { ObservableLife(it, owner, true) }
}

class ObservableLife<T : Any> internal constructor(
    private val upstream: Observable<T>,
    private val owner: LifecycleOwner,
    private val onMain: Boolean,
) {
    /** Subscribes (on the main thread, where the lifecycle is watched); nothing runs once the owner is destroyed. */
    fun subscribe(onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable {
        val lifecycle = owner.lifecycle
        val subscription = CompositeDisposable()
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            subscription.dispose()
            return subscription
        }
        val watcher = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    subscription.dispose()
                    lifecycle.removeObserver(this)
                }
            }
        }
        lifecycle.addObserver(watcher)
        val source = if (onMain) upstream.observeOn(AndroidSchedulers.mainThread()) else upstream
        subscription.add(
            source.doFinally { AndroidSchedulers.mainThread().scheduleDirect { lifecycle.removeObserver(watcher) } }
                .subscribe(onNext, onError)
        )
        return subscription
    }
}
