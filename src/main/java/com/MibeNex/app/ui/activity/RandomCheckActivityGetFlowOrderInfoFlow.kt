/*
 * Turns a pending string request into a flow body that emits its one result.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/** 等待请求结果并发送给 collector */
class RandomCheckActivityGetFlowOrderInfoFlow(private val await: Await<String>) :
    suspend (FlowCollector<String>) -> Unit {
    /**
     * Suspends until the response arrives; if await throws, nothing is emitted.
     */
    override suspend fun invoke(collector: FlowCollector<String>) = collector.emit(await.await())
}
