/*
 * Adapts an rxhttp Await<String> into a flow builder block that emits exactly one String.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

class FlowOrderInfoFlowBlock(private val await: Await<String>): suspend FlowCollector<String>.() -> Unit{
    override suspend fun invoke(collector: FlowCollector<String>) {
        // Suspends until the response arrives; any exception reaches the collector instead.
        collector.emit(
            await.await()
        )
    }
}
