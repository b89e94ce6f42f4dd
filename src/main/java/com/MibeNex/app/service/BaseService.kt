package com.MibeNex.app.service

import androidx.lifecycle.LifecycleService

/**
 * 服务基类：带生命周期，子类可用 lifecycleScope 发起随服务结束而取消的协程
 */
open class BaseService : LifecycleService()
