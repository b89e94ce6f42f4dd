/*
 * Adapts an rxhttp Await<String> into a flow builder block that emits exactly one String.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

class GxNameHttpFlowBlock(private val await: Await<String>): suspend FlowCollector<String>.() -> Unit{
    override suspend fun invoke(collector: FlowCollector<String>) {
        // The emit waits on the request; a failure skips the emission.
        collector.emit(
            await.await()
        )
    }
}
