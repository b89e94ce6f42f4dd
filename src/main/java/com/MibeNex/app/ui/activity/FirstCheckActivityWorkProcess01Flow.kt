/*
 * Wraps an RxHttp Await in a cold Flow that awaits and emits one string on each collection.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import rxhttp.wrapper.coroutines.Await

fun Await<String>.toFlowString() : Flow<String> {
    return flow {
        emit(await())
    }
}
