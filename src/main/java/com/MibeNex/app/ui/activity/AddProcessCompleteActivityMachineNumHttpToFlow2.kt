/*
 * Turns one awaited String into one flow emission: the collector receives a value only if await()
 * returns normally, since an exception skips the emit call.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

internal suspend fun FlowCollector<String>.machineNumHttpToFlow2(await: Await<String>) {
    emit(await.await())  // 将结果发送到 Flow 中
}
