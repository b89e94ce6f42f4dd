/*
 * Models a sell-out detail response as nested data classes: a code and message wrap a result
 * holding a total amount and a list of entry lines. Every property is nullable and mutable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class SellOutListDetailBean(

	var code: Int?,
	var result: ResultBean?,
	var message: String?
) {


	/**
	 * totalMoney is stored as given; nothing here derives it from the entries.
	 */
	data class ResultBean(
		var totalMoney: Double?,
		var entry: ArrayList<EntryBean>?
	) {


		/**
		 * Quantities, prices and amounts are strings, while ids, stock ids and FROB are Int, so
		 * callers must parse numeric text themselves.
		 */
		data class EntryBean(
			var fitemidname: String?,
			var fdcstockidname: String?,
			var FXLH: String?,
			var fbrand: String?,
			var fmodel: String?,
			var FUPC: String?,
			var FEntryText2: String?,
			var fbomqty: String?,
			var fitemidnumber: String?,
			var fitemidnote: String?,
			var fCustItemNumber: String?,
			var fitemidhelpcode: String?,
			var fAuxTaxPrice: String?,
			var fConsignAmount: String?,
			@JvmField var FEquipmentNum: String?,
			var fInterID: Int?,
			@JvmField var FEntryID: Int?,
			var FItemID: Int?,
			var FROB: Int?,
			var FQtyMust: String?,
			@JvmField var FQty: String?,
			@JvmField var FQtyx: String?,
			var FPrice: String?,
			var FSCStockID: Int?,
			var FDCStockID: Int?,
			@JvmField var FAuxQty: String?,
			var fversion: String?,
			var fBOSQty2: String?,
			var ffetchdate: String?,
			 var fOrderBillNo: String?,
			@JvmField var FAuxQtyMust: String?,
			var fAuxPrice: String?,
			var fplanprice: String?,
			var fEntryNum2: String?,
			var fEntryNum4: String?,
			var fEntryNum6:  String?
		) {
		    val fEquipmentNum: String? get() = FEquipmentNum
		    val fEntryID: Int? get() = FEntryID
		    val fQty: String? get() = FQty
		    val fQtyx: String? get() = FQtyx
		    val fAuxQty: String? get() = FAuxQty
		    val fAuxQtyMust: String? get() = FAuxQtyMust
		}
	}
}
