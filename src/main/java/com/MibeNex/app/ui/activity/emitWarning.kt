/*
 * Non-inline variant that awaits the String result and emits it; failures propagate.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

private suspend fun FlowCollector<String>.emitWarning(await: Await<String>) {
    emit(await.await())
}
