package com.MibeNex.app.bean

import java.io.Serializable

/**
 * @Description: 修改收款 bean
 */
data class OrderSettleEditBean(
    var fbillno: String?,
    var shouldMoney: String?,
    var money: String?
): Serializable
