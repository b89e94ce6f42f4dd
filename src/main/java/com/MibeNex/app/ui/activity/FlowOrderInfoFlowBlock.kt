package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

class FlowOrderInfoFlowBlock(private val await: Await<String>): suspend FlowCollector<String>.() -> Unit{
    override suspend fun invoke(p1: FlowCollector<String>) {
        // Suspends until the request ends; a failure throws here, so nothing is emitted.
        p1.emit(
            await.await()
        )
    }
}
