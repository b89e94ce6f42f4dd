package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import rxhttp.wrapper.coroutines.Await

/** 返回 Flow<String> 类型的返回值 */
fun Await<String>.startTypeHttpFlow(): Flow<String> = flow { emit(await()) }
