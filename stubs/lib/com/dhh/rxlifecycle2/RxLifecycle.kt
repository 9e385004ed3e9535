// Stand-in for RxLifecycle (com.dhh.rxlifecycle2), which no registry serves: ends a stream when its
// activity reaches a lifecycle event, through the activity's android.arch Lifecycle. with() may be
// called before onCreate (in a property initializer): the lifecycle exists from construction.
package com.dhh.rxlifecycle2

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.BehaviorSubject

/** Binds streams to the lifecycle of [owner] (a support-library activity). */
class RxLifecycle private constructor(private val owner: LifecycleOwner) {

    companion object {
        @JvmStatic
        fun with(owner: LifecycleOwner) = RxLifecycle(owner)
    }

    /** Ends the stream when the activity is destroyed. */
    fun <T> bindOnDestroy(): LifecycleTransformer<T> = bindUntil(Lifecycle.Event.ON_DESTROY)

    /**
     * Ends the stream at the event that undoes the current state: destroy if bound before or in
     * onCreate, stop if bound while started, pause if bound while resumed.
     */
    fun <T> bindToLifecycle(): LifecycleTransformer<T> = bindUntil(
        when (owner.lifecycle.currentState) {
            Lifecycle.State.RESUMED -> Lifecycle.Event.ON_PAUSE
            Lifecycle.State.STARTED -> Lifecycle.Event.ON_STOP
            else -> Lifecycle.Event.ON_DESTROY
        }
    )

    private fun <T> bindUntil(end: Lifecycle.Event): LifecycleTransformer<T> {
        val ended = BehaviorSubject.create<Any>()
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            ended.onNext(end)
        } else {
            owner.lifecycle.addObserver(object : GenericLifecycleObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == end || event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        ended.onNext(event)
                    }
                }
            })
        }
        return LifecycleTransformer(ended)
    }
}

/** Lets items through until [ended] emits. */
class LifecycleTransformer<T> internal constructor(private val ended: Observable<Any>) : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.takeUntil(ended)
}
