// Stands in for the ERP server's URL map: one line per path the app calls (shared/API.md), each a
// small handler kind from Kinds over the Store. Adding a path is adding a line here.
package erpstub;

import java.util.HashMap;
import java.util.Map;

import static erpstub.Kinds.*;
import static erpstub.Ops.*;

final class Routes {

    interface Handler {
        Object handle(Req q, Store s);
    }

    private static final Map<String, Handler> TABLE = new HashMap<>();

    static Handler find(String path) {
        return TABLE.get(path.toLowerCase());
    }

    private static void r(String path, Handler h) {
        TABLE.put(("/api" + path).toLowerCase(), h);
    }

    static {
        // ---- start of the app
        r("/getdb", Kinds::getdb);
        r("/app2/login", Kinds::login);
        r("/app2/companyDetail", Kinds::company);
        r("/app2/changeDecimalPlace", Kinds::changeDecimal);
        r("/app2/isCheckAccess", Kinds::access);
        r("/app2/Data", Kinds::orderData);
        r("/app2/ckData", Kinds::stockData);
        r("/app2/bbData", Kinds::reportData);
        r("/app2/baseData", Kinds::baseData);
        r("/app2/kzData", Kinds::extendData);
        r("/inside/process/headindex", Kinds::processData);
        r("/app2/createFbillno", Kinds::createNo);
        r("/app2/createcustomerNo", Kinds::createCustomerNo);

        // ---- document lists (Twenty/commonData{objid}: result{order[]} + total amount, qty)
        r("/Twenty/commonData70000001", heads(1).order().st10().sum("total", "FAmount").sum("qty", "FAuxQty"));
        r("/Twenty/commonData70000002", heads(2).order().st10().sum("total", "FAmount").sum("qty", "FAuxQty"));
        r("/Twenty/commonData70000010", heads(10).order());
        r("/Twenty/commonData70000021", heads(21).order().st10().sum("total", "FAmount").sum("qty", "FAuxQty"));
        r("/Twenty/commonData70000024", heads(24).order().st10());
        r("/Twenty/commonData70000029", heads(29).order());
        r("/Twenty/commonData70000041", heads(41).order().st10());
        r("/Twenty/commonData70000056", heads(56).order());
        r("/Twenty/commonData70000071", orders(71).order().sum("total", "FAllAmount").sum("qty", "FAuxQty"));
        r("/Twenty/commonData70000081", orders(81).order().sum("total", "FAllAmount").sum("qty", "FAuxQty"));
        r("/Twenty/commonData71000206", heads(208).order().dates("FDate"));
        r("/saleOrder/commonData", headsByObjid().order());
        r("/app2/getPurApplyOrd", heads(70).st10().dates("FDate").pre(Kinds::deleteFromList));
        r("/app2/getPurApplyOrdAllDetailASD", lines(70).st10().dates("FDate").pre(Kinds::deleteFromList));
        r("/app2/purchaseAskPriceList", heads(60).st10().pre(Kinds::stateClosed));
        r("/app2/purchaseAskPriceNingXinList", heads(60).st10().pre(Kinds::stateClosed));
        r("/app2/sellReportPriceList", heads(84).dates("Fdate").st10().pre(Kinds::stateClosed));
        r("/app2/beihuoList", heads(55).map(Kinds::withTime).pre(Kinds::clientName));
        r("/saoma/productplanlist", plans().dates("fdate", "fcheckdate"));
        r("/app2/purductBeiLiaoList", heads(96).dates("FDate"));
        r("/Twenty/queryBOMList", boms().st10());
        r("/app2/moneyReceiveList", money(201).dates("FDate").sum("total", "FAmount"));
        r("/app2/moneyPayList", money(202).dates("FDate").sum("total", "FAmount").pre(Kinds::supplierName));
        r("/app2/fksq", money(204).dates("FDate").pre(Kinds::supplierName));
        r("/app2/queryExpensesList", money(206).dates("FDate").sum("total", "FAmount"));

        // ---- document details (lines of one document)
        r("/Twenty/saleOrdDetail", detail().entry().dates("FDate"));
        r("/app2/saleOrdDetail", detail().entry().dates("FDate"));
        r("/Twenty/PurOrdDetail", detail().entry().dates("FDate"));
        r("/app2/inOutStockDetail", detail().entry().map(Kinds::taxed));
        r("/app2/reCheckWuLiao", detail().entry());
        r("/app2/cprkOrdDetail", detail().entry());
        r("/app2/goodsWaitCheckDetail", detail().entry().dates("FDateDJ"));
        r("/app2/getOtherOutOrdDetail", detail());
        r("/app2/getWareHouseChangeDetail", detail());
        r("/app2/getPurApplyOrdDetail", detail());
        r("/app2/purchaseAskPriceDetailList", detail());
        r("/app2/sellReportPriceDetailList", detail());
        r("/saoma/pickgoodslistdetail", prepLines());
        r("/saoma/productplanlistdetail", detail());
        r("/Twenty/queryProductPlanDetail", detail().dates("fdate", "fcheckdate"));
        r("/app2/purductBeiLiaoDetail", detail());
        r("/Twenty/queryBOMListDetail", bomLines());
        r("/app2/moneyReceiveDetailList", moneyLines().dates("FBillDate", "fbilldatejs"));
        r("/app2/moneyPayDetailList", moneyLines().dates("FBillDate", "fbilldatejs"));
        r("/app2/moneyApplyDetailList", moneyLines());
        r("/app2/fksqDetail", moneyLines().dates("FBillDate"));
        r("/app2/expensesListDetail", moneyLines());

        // ---- review, delete
        r("/app2/saleOrderStatus", status("fstatus"));
        r("/app2/PurOrderStatus", status("fstatus"));
        r("/inOutStockStatus", status("fstatus"));
        r("/app2/csStatus", status("fstatuscs"));
        r("/app2/reject", Kinds::reject);
        r("/app2/CommonDel", Kinds::delete);

        // ---- saves (header + "param" lines; bill number from createFbillno's counter)
        r("/app2/saleOrderSave", save(81));
        r("/app2/editsaleOrderSave", Kinds::edit);
        r("/app2/PurOrderSave", save(71));
        r("/Twenty/purchaseApplyInsert", save(70));
        r("/app2/beihuoInsert", save(55));
        r("/app2/scICMRP", save(95));
        r("/app2/productInInsert", save(2));
        r("/app2/productInXLHInsert", Ops::productInXLH);
        r("/app2/fysq", save(208));
        r("/app2/fksqInsert", save(204));
        r("/app2/jssq", (q, s) -> saveDoc(q.with("customerid", q.s("id")), s, 201, q.lines("param")));
        r("/app2/jscgsq", (q, s) -> saveDoc(q.with("supplierid", q.s("id")), s, 202, q.lines("param")));

        // ---- master data lookups
        r("/app2/customerList", clients().st10().map(Kinds::partner));
        r("/app2/supplierList", rows("suppliers").st10().map(Kinds::partner));
        r("/app2/custContact", contacts().map(Kinds::partner));
        r("/app2/customerType", rows("clienttypes"));
        r("/app2/processClientTypeList", rows("clienttypes"));
        r("/app2/deplist", rows("departments"));
        r("/app2/settle", rows("settles"));
        r("/app2/fkType", rows("paytypes"));
        r("/app2/fyType", rows("feetypes"));
        r("/app2/Currency", rows("currencies"));
        r("/app2/FAcctIDName", rows("accounts"));
        r("/app2/icitemList", goods());
        r("/app2/fitemclass", rows("classes"));
        r("/base/classInfo", Kinds::classInfo);
        r("/app2/stockList", rows("stocks").kw("keyword"));
        r("/app2/saleName", rows("employees"));
        r("/app2/PurName", rows("employees"));
        r("/inside/process/zhiyuan", rows("employees"));
        r("/app2/machinesList", rows("machines").kw("keyword").dates("FPurchaseDate", "FOfflineYear"));
        r("/inside/process/getMachineNoList", rows("machines"));
        r("/Twenty/queryBOMGroupList", rows("bomgroups"));
        r("/saoma/producttypelist", rows("producttypes").kw("keyword"));
        r("/app2/otherInformationList", rows("otherinfo"));
        r("/app2/processRecordList", records().kw("keyword").dates("FDate"));
        r("/app2/ICInventorybal", Reports.grouped(stock().kw("keyword", "fname"), "1=fitemidnumber,2=FDCStockID,3=fitemidname,5=fitemidhelpcode,6=fitemidnote,7=fversion",
                "fqty,fqtyky,FbalQtyKY,fbal,fOrderPriceFamount,FAmount2,fplanpriceFamount,FPlanAmount", "1=fqty,2=fbal", g -> { })
                .order().sum("totalNum", "fqty").sum("totalPrice", "fbal")
                .sum("fOrderPriceFamount", "fOrderPriceFamount").sum("fplanpriceFamount", "fplanpriceFamount"));
        r("/app2/ICInventorybalStock", stock().kw("fname", "keyword").order().sum("totalPrice", "fbal"));

        // ---- master data changes
        r("/base/gysInsert", insert("suppliers", "FName=gysname", "FNumber=fnumber", "FShortName=fshortname", "FAddress=faddress",
                "FPhone=fphone", "FFax=ffax", "FEmail=femail", "FContact=fcontact", "FNote=fnote", "FValueAddRate=fvalueaddrate", "file_src=fphotopath"));
        r("/base/icitemInsert", insert("materials", "FName=fname", "FNumber=fnumber", "FModel=fmodel", "FHelpCode=fhelpcode", "FNote=fnote", "file_src=fphotopath", "fclassid=fitemid"));
        r("/base/settleInsert", insert("settles", "FName=fname", "FNumber=fnumber", "fdayjs=fdayjs", "FDZR=fdzr", "fmthtype=fmthtype", "fdaykx=fdaykx"));
        r("/base/zhiyuanInsert", insert("employees", "FName=zhiyuanname", "FNumber=fnumber"));
        r("/app2/stockIns", insert("stocks", "FName=stockname", "FNumber=fnumber"));
        r("/app2/custContactIns", insert("clients", "FName=customer", "FNumber=fnumber", "FShortName=fshortname", "FAddress=faddress",
                "FPhone=fphone", "FMobileNumber=fmobilenumber", "FContact=fcontact", "FHelpCode=fhelpcode", "FParentID=fparentid",
                "femployeename=femployeename", "fdeptname=fdeptname", "fsetidname=settlementidname"));
        r("/app2/editClientInformation", Kinds::editClient);
        r("/app2/processRecordIns", recordSave(insert("records", "FType=FType", "FTxt1=FTxt1", "FTxt2=FTxt2", "FTxt3=FTxt3", "FTxt4=FTxt4",
                "FTxt5=FTxt5", "FTxt6=FTxt6", "FInterID=FInterID", "FBillerIDName=FBillerIDName")));

        // ---- reports computed from the documents
        r("/app2/ICStockbillEntryTopZL", Reports.grouped(Reports.ageing(), "", "", "1=fqty,2=fbal,3=waitTime", g -> { }).sum("totalPrice", "fbal").sum("totalNum", "fqty"));
        r("/Twenty/wuliaoShelfStockSummaryList", Reports.grouped(stock().kw("keyword"), "=FItemID", "fqty,fqtyky,FbalQtyKY,fbal", "1=fqty", g -> { }).sum("FAuxQty", "fqty"));
        r("/Twenty/wuliaoShelfStockDetailList", binStock().sum("FAuxQty", "FQty"));
        r("/saoma/currentstockdetail", lines(1, 2, 10, 21, 24, 29, 41).map(Ops::inOut).dates("fdate"));
        r("/app2/purchaseInSummaryList", Reports.grouped(lines(1), "1=fitemidnumber,2=FDCStockID,3=fitemidname,5=fitemidhelpcode,6=fitemidnote,7=fversion,8=FEmpID,9=FSupplyID",
                "FQty,FAuxQty,FAmount,FConsignAmount", "2=FAuxQty,3=FConsignAmount", g -> { }).sum("FConsignAmount", "FConsignAmount").sum("FAuxQty", "FQty"));
        r("/app2/selloutSummaryList", Reports.grouped(lines(21).map(Reports::profit), "1=fitemidnumber,2=FDCStockID,3=fitemidname,5=fitemidhelpcode,6=fitemidnote,7=fversion,8=FEmpID",
                "FQty,FAuxQty,FAmount,FConsignAmount,famountg,famountC,FEntryNum2", "1=FEntryNum2,2=FAuxQty,3=FConsignAmount", g -> { })
                .sum("FConsignAmount", "FConsignAmount").sum("FAuxQty", "FQty"));
        r("/app2/purchaseOrderSummaryList", Reports.grouped(lines(71).map(Reports::open), "1=fitemidnumber,2=FEmpID,3=fitemidname,5=fitemidhelpcode,6=fitemidnote,7=fversion,8=FSupplyID,9=FDCStockID",
                "FQty,FAuxQty,FAmount,FAllAmount,FCommitQty,FCommitAmount,FUnCommitQty,fcommitqtyun,fauxcommitqtyun,FUnCommitAmount,FAmountUnCommit",
                "2=FQty,3=FAllAmount,5=FUnCommitQty,6=FAmountUnCommit", g -> { }).order().dates("FDate", "FDateHF").sum("totalFAmount", "FAllAmount").sum("totalFQty", "FQty")
                .sum("fcommitqty", "FCommitQty").sum("FAmountCommit", "FCommitAmount").sum("FAmountUnCommit", "FUnCommitAmount").sum("fcommitqtyun", "FUnCommitQty"));
        r("/app2/sellOrderSummaryList", Reports.grouped(lines(81).map(Reports::open), "1=fitemidnumber,2=FEmpID,3=fitemidname,5=fitemidhelpcode,6=fitemidnote,7=fversion,8=FCustID,9=FDCStockID",
                "FQty,FAuxQty,FAmount,FAllAmount,FCommitQty,FCommitAmount,FUnCommitQty,fcommitqtyun,fauxcommitqtyun,FUnCommitAmount,FAmountUnCommit",
                "2=FQty,3=FAllAmount,5=FUnCommitQty,6=FAmountUnCommit", g -> { }).order().dates("FDate", "FDateJH").sum("totalFAmount", "FAllAmount").sum("totalFQty", "FQty")
                .sum("fcommitqty", "FCommitQty").sum("FAmountCommit", "FCommitAmount").sum("FAmountUnCommit", "FUnCommitAmount").sum("fcommitqtyun", "FUnCommitQty"));
        r("/app2/saleCk", Reports.grouped(lines(21).map(Reports::margin), "1=fitemidnumber,2=fdcstockidname,3=fitemidname,5=fitemidhelpcode,6=fitemidnote,7=fversion,8=FCustID,9=FEmpID",
                "FQty,FAuxQty,FAmount,FConsignAmount,famountg,famountC", "1=famountg,2=FAuxQty,3=FConsignAmount,4=fmlv", Reports::marginOf)
                .order().dates("FDate").sum("totalPrice", "FConsignAmount").sum("totalProfit", "famountg")
                .sum("totalChunProfit", "famountg").sum("totalfqty", "FQty").sum("totalfclv", "famountC").after(Ops::marginRates));
        r("/app2/shouldReceiveAccountList", Reports.grouped(Reports.bills(21, 201), "1=FCustID,2=FEmpID", "fbillsumamount,fyjsamount,fwjsamount,tkfamount",
                "1=fgqdaycnt2,2=fwjsamount,3=fqkdaycnt,5=tkfamount", g -> { }).order().dates("FDate", "Fdatejs").sum("fbillsumamount", "fbillsumamount")
                .sum("fwjsamount", "fwjsamount").sum("tkfamount", "tkfamount"));
        r("/app2/sellClearBillMasterDetail", Reports.bills(21, 201).dates("fdate", "fdatejs"));
        r("/Twenty/sellSettlementDetail", Reports.bills(21, 201).sum("wjstotal", "fwjsamount"));
        r("/app2/yingfuhuizongDetail", Reports.payables().dates("fcheckdate", "fdate", "fdatejs"));
        r("/app2/ysfk", balances(true).order());
        r("/app2/yffk", balances(false).order());
        r("/Twenty/queryShouldReceivedDZDList", Reports.grouped(Reports.bills(21, 201), "", "", "1=fbillsumamount", g -> { })
                .sum("fbillsumamount", "fbillsumamount").sum("fyjsamount", "fyjsamount").sum("fwjsamount", "fwjsamount"));
        r("/Twenty/queryShouldReceivedDZDList01", Reports.grouped(Reports.bills(21, 201), "=FCustID", "fbillsumamount,fyjsamount,fwjsamount,tkfamount", "1=fbillsumamount", g -> { })
                .sum("fbillsumamount", "fbillsumamount").sum("fyjsamount", "fyjsamount").sum("fwjsamount", "fwjsamount"));
        r("/Twenty/queryRankShouldReceivedClientList", Reports.grouped(Reports.bills(21, 201).map(Reports::receivable), "=FEmpID", "FAuxQty,FConsignAmount,fbillsumamount,fyjsamount,fwjsamount",
                "=FConsignAmount", g -> { }).sum("total", "FConsignAmount").sum("FAuxQty", "FAuxQty"));
        r("/Twenty/queryWarningSellOutList", balances(true));
        r("/Twenty/queryRankClientList", Reports.grouped(lines(21).map(Reports::profit), "=FCustID", "FQty,FAuxQty,FAmount,FConsignAmount,famountg,famountC,FEntryNum2",
                "=FConsignAmount", g -> { }).sum("total", "FConsignAmount").sum("FAuxQty", "FAuxQty"));
        r("/Twenty/queryRankSellerList", Reports.grouped(lines(21).map(Reports::profit), "=FEmpID", "FQty,FAuxQty,FAmount,FConsignAmount,famountg,famountC,FEntryNum2",
                "=FConsignAmount", g -> { }).sum("total", "FConsignAmount").sum("FAuxQty", "FAuxQty"));
        r("/Twenty/queryRankClientDetailList", Reports.grouped(lines(21).map(Reports::profit), "=FYearMonth", "FQty,FAuxQty,FAmount,FConsignAmount,famountg,famountC,FEntryNum2",
                "", g -> { }).sum("total", "FConsignAmount").sum("FAuxQty", "FAuxQty"));
        r("/Twenty/queryRankSellerDetailList", Reports.grouped(lines(21).map(Reports::profit), "=FYearMonth", "FQty,FAuxQty,FAmount,FConsignAmount,famountg,famountC,FEntryNum2",
                "", g -> { }).sum("total", "FConsignAmount").sum("FAuxQty", "FAuxQty"));
        r("/app2/moneyAllList", accounts());
        r("/app2/zjhz", accounts());
        r("/app2/djSelect", Ops::billsToPay);
        r("/Twenty/reportPurchaseApply", Ops::warnApply);
        r("/Twenty/outTimePurchaseApply", heads(70).st10().pre(Kinds::overdueSeen));
        r("/app2/saleOutList", detail());

        // ---- printing, express numbers, notifications
        r("/app2/printOrderRemote", Ops::print);
        r("/app2/kuaiDiInfoRefresh", Ops::express);
        r("/Twenty/editSellOutInfo", Ops::editSellOut);
        r("/Twenty/qureyNotificationInfo", rows("notifications").kw("keyword").st10());
        r("/Twenty/setReadedNotified", Ops::readNotice);

        // ---- scan sessions -> stock bills (saoma: purchase-in and others by ftrantype, outbound: sales-out)
        r("/saoma/getsource", source(1));
        r("/saoma/getbarcode", scanNo(1));
        r("/saoma/scanInputMingXi", scanNo(1));
        r("/saoma/updateline", update("scans", "fid", "fauxqty=fauxqty"));
        r("/saoma/delline", remove("scans", "fid"));
        r("/saoma/submit", submit(1));
        r("/saoma/orderCommit", submit(1));
        r("/saoma/getdisplay", (q, s) -> done(""));
        r("/outbound/getsource", source(21));
        r("/outbound/getbarcode", scan(21));
        r("/outbound/submit", submit(21));
        r("/outbound/submitnodd", submit(21));
        r("/outbound/getdisplay", (q, s) -> done(""));
        r("/Twenty/insertSellOutOrder", scan(21));
        r("/Twenty/queryXLHInputList", (q, s) -> scans(q, s, 21));
        r("/Twenty/warningXLHList", (q, s) -> done("无预警"));
        r("/Twenty/queryInNotComplete", Ops::notComplete);
        r("/app2/outStock", Ops::outStock);

        // ---- lots / serial numbers, re-check, allot
        r("/app2/queryICStockBillEntryLotNo", lots());
        r("/app2/updateICStockBillEntryLotNo", Ops::addLot);
        r("/app2/queryFQtyICStockBillEntryLotNo", Ops::changeLot);
        r("/app2/recheckXiangHao", Ops::recheckBox);
        r("/Twenty/recheckWuLiaoOrder", Ops::recheckItem);
        r("/Twenty/recheckCommit", (q, s) -> done("提交成功"));
        r("/Twenty/queryLotNoXDetailFBillno", lots());
        r("/Twenty/upadteLotNoXDetailFBillno", Ops::changeLot);
        r("/Twenty/queryPlanFBillno", heads(95));
        r("/Twenty/wuliaoAllotCommit", lots().dates("FDate"));

        // ---- shelves (bins)
        r("/openRun", Ops::openRun);
        r("/app2/shelfListDetail", moves());
        r("/Twenty/shelfOrderListDetail", moves());
        r("/app2/changeShelfCommit", Ops::changeShelf);
        r("/app2/orderWuliaoInfo", Ops::orderMaterials);
        r("/app2/getExtendSolutionAndAction", Ops::orderMaterials);
        r("/goodsshelves/ScanShangJia", Ops::shelfScan);
        r("/goodsshelves/getScanList", Ops::shelfList);
        r("/goodsshelves/changeCount", update("shelfscans", "fid", "fauxqtysm=count"));
        r("/goodsshelves/Delete", remove("shelfscans", "fid"));
        r("/goodsshelves/getGXList", processes());
        r("/goodsshelves/getSchemeList", rows("schemes").kw("keyword"));

        // ---- stock taking
        r("/app2/stockTakingInsert", Ops::countAdd);
        r("/app2/stockTakingList", Ops::countList);
        r("/app2/stockSummary", group(counts(), "FItemID", "FQty"));

        // ---- production: process cards, processes, work records
        r("/inside/getOrderno", Ops::orderNo);
        r("/inside/getSorderMsg", Ops::sorderMsg);
        r("/inside/getIcmakeflow", flows().dates("FDate"));
        r("/inside/process/nosucceed", unfinished());
        r("/inside/gxFname", processes().pre(Kinds::materialInfo));
        r("/inside/process/check", rows("employees").kw("code"));
        r("/inside/process/getFEntryText1", rows("machines").kw("keyword").map(Ops::machineNo));
        r("/inside/process/hbyg", rows("users").kw("qtfname"));
        r("/inside/ycyy", rows("reasons", "kind", "pause"));
        r("/app2/blpnrReasonList", rows("reasons", "kind", "bad").kw("keyword"));
        r("/inside/process/start", record("works", 1, "开工成功"));
        r("/inside/process/workstart", record("works", 1, "开工成功"));
        r("/app2/addProcessStart", (q, s) -> (q.i("type", 1) == 3 ? record("works", 2, "完工成功") : record("works", 1, "开工成功")).handle(q, s));
        r("/inside/process/workstop", record("works", 3, "暂停成功"));
        r("/inside/shouDongStart", record("works", 6, "检验已记录"));
        r("/inside/recToStart", record("works", 7, "已转开工"));
        r("/inside/batchConv", Ops::batch);
        r("/inside/works/add", Ops::complete);
        r("/inside/works", Ops::works);
        r("/inside/process/timelist", works(null));
        r("/inside/rollbackComplete", Ops::rollback);
        r("/app2/goBackCompleteProcessList", works(2).map(Ops::stepItem));
        r("/app2/changeCompleteProcess", update("works", "fentryid", "FQtyLP=lpnum", "FQtyBLP=blpnum"));
        r("/Twenty/machineDebugGXList", debugs());
        r("/Twenty/machineDebugGXTime", Ops::debug);
        r("/FAppMrpInfoTitle", Ops::checkTitles);
        r("/FAppMrpInfoSql", Ops::checkValues);

        // ---- files
        r("/inside/fileUpload", Kinds::upload);
        r("/app2/downloadFile", Kinds::download);
        r("/app2/getFileList", rows("files").kw("keyword").put("fileother", OTHER_FILES).pre(Kinds::otherFiles));

        // ---- whwork (scan sessions as the warehouse screens read them)
        r("/outbound/getsource", Ops::itemRows);
        r("/app2/getExtendSolutionAndAction", Ops::shelfAction);
        r("/Twenty/wuliaoAllotCommit", Ops::allot);
        r("/Twenty/insertSellOutOrder", Ops::supplySerial);
        r("/Twenty/queryXLHInputList", Ops::serials);
        r("/app2/queryICStockBillEntryLotNo", Ops::billLots);
        r("/Twenty/queryLotNoXDetailFBillno", Ops::billLots);
        r("/app2/saleOutList", Ops::supplyLines);
    }
}
