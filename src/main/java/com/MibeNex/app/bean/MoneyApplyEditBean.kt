package com.MibeNex.app.bean

import java.io.Serializable

/**
 * 请款单的一条费用明细
 */
data class MoneyApplyEditBean(
    var type: String? = null,
    var typeID: String? = null,
    var client: String? = null,
    var clientID: String? = null,
    var department: String? = null,
    var departmentID: String? = null,
    var person: String? = null,
    var personID: String? = null,
    var supplier: String? = null,
    var supplierID: String? = null,
    var other: String? = null,
    var num: String? = null,
    var money: String? = null,
    var totalMoney: String? = null
) : Serializable
