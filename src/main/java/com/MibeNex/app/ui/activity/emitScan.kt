/*
 * Suspends until the String result arrives and then emits it; any failure propagates.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

private suspend inline fun FlowCollector<String>.emitScan(await: Await<String>) {
    emit(await.await())
}
