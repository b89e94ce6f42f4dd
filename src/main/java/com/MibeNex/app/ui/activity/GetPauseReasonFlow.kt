package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * Awaits the request and emits its result.
 */
suspend inline fun FlowCollector<String>.emitGetPauseReason(await: Await<String>) =
    emit(await.await())
