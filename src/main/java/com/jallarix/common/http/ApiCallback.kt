package com.jallarix.common.http

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hands each result to success and a failure to error; with no error lambda the failure is logged.
 */
class ApiCallback<T>(
    private val success: (T) -> Unit,
    private val error: ((Throwable) -> Unit)? = null
) : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) = success(t)

    override fun onError(e: Throwable) {
        error?.invoke(e) ?: Log.w("ApiCallback", e.message ?: e.toString())
    }

    override fun onComplete() {}
}
