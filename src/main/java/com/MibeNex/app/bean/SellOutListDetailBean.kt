package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Every property is a nullable var, so readers must null-check code, result and message before
 * use.
 */
data class SellOutListDetailBean(

	var code: Int?,
	var result: ResultBean?,
	var message: String?
) {


	/**
	 * The entry list may be null rather than empty, so check it before iterating.
	 */
	data class ResultBean(
		var totalMoney: Double?,
		var entry: ArrayList<EntryBean>?
	) {


		/**
		 * Quantities and prices are Strings while totalMoney is a Double, so these need parsing
		 * before any arithmetic.
		 */
		data class EntryBean(
			var fitemidname: String?,
			var fdcstockidname: String?,
			var FXLH: String?,
			var Fbrand: String?,
			var fmodel: String?,
			var FUPC: String?,
			var FEntryText2: String?,
			var fbomqty: String?,
			var fitemidnumber: String?,
			var fitemidnote: String?,
			var FCustItemNumber: String?,
			var fitemidhelpcode: String?,
			var FAuxTaxPrice: String?,
			var FConsignAmount: String?,
			var FEquipmentNum: String?,
			var FInterID: Int?,
			var FEntryID: Int?,
			var FItemID: Int?,
			var FROB: Int?,
			var FQtyMust: String?,
			var FQty: String?,
			var FQtyx: String?,
			var FPrice: String?,
			var FSCStockID: Int?,
			var FDCStockID: Int?,
			var FAuxQty: String?,
			var fversion: String?,
			var FBOSQty2: String?,
			var Ffetchdate: String?,
			 var FOrderBillNo: String?,
			var FAuxQtyMust: String?,
			var FAuxPrice: String?,
			var fplanprice: String?,
			var FEntryNum2: String?,
			var FEntryNum4: String?,
			var FEntryNum6:  String?
		)
	}
}
