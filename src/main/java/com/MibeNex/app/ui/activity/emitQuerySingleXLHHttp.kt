/*
 * Suspends until the request's String result arrives and then emits it; any failure propagates.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

private suspend inline fun FlowCollector<String>.emitQuerySingleXLHHttp(await: Await<String>) {
    emit(await.await())
}
