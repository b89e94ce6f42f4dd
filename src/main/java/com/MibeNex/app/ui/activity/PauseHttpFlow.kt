/*
 * Awaits the String response, then emits it; a failed await emits nothing.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

suspend fun emitPauseHttp(await: Await<String>, collector: FlowCollector<String>) {
    collector.emit(await.await())
}
