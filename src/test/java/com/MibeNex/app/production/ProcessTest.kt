/*
 * Tests drive each production-process screen through the UI after login, then check the records
 * the ERP store holds, mostly the last entry of its "works" list. process(n) opens the n-th entry
 * of the production list. counter(id) opens the list behind a header counter of the process tab.
 * works() reads the store's work records, which start at four in these tests, as the size checks
 * show. Screens that return a result are built from the captured intent with Robolectric, and
 * answer passes their result back to the caller. The variant-2 tests change the process-action
 * setting before opening a screen.
 */
package com.MibeNex.app.production

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessStartSecondEditBean
import com.MibeNex.app.ui.activity.AddProcessCompleteActivity
import com.MibeNex.app.ui.activity.AddProcessCompleteNOStartActivity
import com.MibeNex.app.ui.activity.AddProcessCompleteSecondActivity
import com.MibeNex.app.ui.activity.AddProcessDebugMachineActivity
import com.MibeNex.app.ui.activity.AddProcessRepairCompleteActivity
import com.MibeNex.app.ui.activity.AddProductInWuLiaoActivity
import com.MibeNex.app.ui.activity.CompleteFiltConditionActivity
import com.MibeNex.app.ui.activity.ErrorReasonActivity
import com.MibeNex.app.ui.activity.FirstCheckActivity
import com.MibeNex.app.ui.activity.MachinesListActivity
import com.MibeNex.app.ui.activity.NumGXActivity
import com.MibeNex.app.ui.activity.NumLXActivity
import com.MibeNex.app.ui.activity.ProcessCompleteListActivity
import com.MibeNex.app.ui.activity.ProcessDebugMachineListActivity
import com.MibeNex.app.ui.activity.ProcessDetailActivity
import com.MibeNex.app.ui.activity.ProcessPauseActivity
import com.MibeNex.app.ui.activity.ProcessRepairStartActivity
import com.MibeNex.app.ui.activity.ProcessStartActivity
import com.MibeNex.app.ui.activity.ProcessStartSecondActivity
import com.MibeNex.app.ui.activity.ProcessStartSecondEditActivity
import com.MibeNex.app.ui.activity.ProcessTimeListActivity
import com.MibeNex.app.ui.activity.ProcessWarningListActivity
import com.MibeNex.app.ui.activity.RandomCheckActivity
import com.MibeNex.app.ui.activity.ReasonBadListActivity
import com.MibeNex.app.ui.activity.WorkerChangeActivity
import com.MibeNex.app.ui.activity.WorkerListActivity
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The process tab: start, pause, completion, inspections and repairs against the ERP stand-in. */
class ProcessTest : ProductionTestCase() {

    @Test
    fun `PRD-01 start work on a step picked from the flow card`() {
        // Position 0 of the production list must open the first start screen; the class check
        // guards that mapping.
        val start = process(0)
        assertTrue(start is ProcessStartActivity)
        tap(start, R.id.tv_p31_lx_num)
        pick(start, NumLXActivity::class.java, "LZK0001")
        tap(start, R.id.tv_p31_gx_num)
        pick(start, NumGXActivity::class.java, "焊接")
        // Picking the process by its name 焊接 fills the code field with GX02, which the saved
        // record carries under "code".
        assertEquals("GX02", text(start, R.id.et_p31_gx_num))
        settle(700)
        tap(start, R.id.tv_p31_start_work)
        waitUntil("the start") { lastToast() == "开工成功" }
        val work = works().last()
        // FAction is 1 for a start. The pause tests expect 3 and the completion tests expect 2.
        assertEquals(listOf("LZK0001", "GX02", 1), listOf(work["fbillno"], work["code"], work["FAction"]))
        // E001 here is the same code the no-start completion saves as FEmpCode.
        assertTrue(work["userlists"].toString().contains("E001"))
        assertTrue(start.isFinishing)
    }

    @Test
    fun `PRD-01 variant 2 starts a step with its linked transfer and boat numbers`() {
        // the process-action setting (system settings) picks the second start screen
        UIUtils.setValue("KEY_GX_TYPE_ACTION", 2)
        // The setting is written before the screen opens, so position 0 now yields
        // ProcessStartSecondActivity.
        val start = process(0)
        assertTrue(start is ProcessStartSecondActivity)
        type(start, R.id.et_p358_lx_num, "LZK0001")
        type(start, R.id.et_p358_gx_num, "GX02")
        tap(start, R.id.ll_worker_p358)
        pick(start, WorkerListActivity::class.java, "陈师傅")
        settle(700)
        tap(start, R.id.tv_p358_start_default)
        // Without a linked line the start is refused, so the test adds one through the edit screen
        // before tapping start again.
        assertEquals("请补充工序启动关联信息", lastToast())
        val rows = start.findViewById<RecyclerView>(R.id.rv_start_p358)
        shown(rows)
        rows.findViewById<View>(R.id.ll_p358_current_info).performClick()
        // The edit screen is built from the very intent the start screen sent, so it receives the
        // extras that screen set.
        val request = started(start, ProcessStartSecondEditActivity::class.java)
        val edit = Robolectric.buildActivity(ProcessStartSecondEditActivity::class.java, request).setup().get()
        tap(edit, R.id.tv_p359_add)
        val pop = latestPopup()!!.contentView
        pop.findViewById<EditText>(R.id.et_pop_p362).setText("12")
        pop.findViewById<EditText>(R.id.et_pop_zhuanyi_p362).setText("ZY001")
        pop.findViewById<EditText>(R.id.et_pop_zhouhao_p362).setText("Z-7")
        // Confirming the popup adds the line of 12 with ZY001 and Z-7; the commit then sets the
        // edit screen's result.
        pop.findViewById<View>(R.id.tv_pop_p362).performClick()
        tap(edit, R.id.iv_p359_commit)
        answer(start, request, edit)
        tap(start, R.id.tv_p358_start_default)
        waitUntil("the start") { lastToast() == "开工成功" }
        val work = works().last()
        // In this variant the process is saved as gxcode and the employee as FEmpCode. E004 comes
        // from the worker 陈师傅 picked above.
        assertEquals(listOf("LZK0001", "GX02", "E004", 1), listOf(work["fbillno"], work["gxcode"], work["FEmpCode"], work["FAction"]))
        // ZY001, typed into the popup, must reach the saved record's actionlists.
        assertTrue(work["actionlists"].toString().contains("ZY001"))
    }

    @Test
    fun `PRD-02 pause a step with a reason from the list`() {
        val pause = process(1)
        assertTrue(pause is ProcessPauseActivity)
        type(pause, R.id.et_p32_lx_num, "LZK0001")
        settle(700)
        tap(pause, R.id.tv_p32_pause_reason)
        // The reason popup is checked only once it is showing, because it opens after the tap.
        waitUntil("the reasons") { latestPopup()?.isShowing == true }
        val reasons = latestPopup()!!.contentView.findViewById<RecyclerView>(R.id.rv_p73_pause_current)
        // Row 1 of the reasons is 设备故障, as the field check on the next line confirms.
        clickRow(reasons, 1)
        assertEquals("设备故障", text(pause, R.id.et_p32_pause_reason))
        tap(pause, R.id.tv_p32_start_work)
        waitUntil("the pause") { lastToast() == "暂停成功" }
        val work = works().last()
        // GX03 is never entered. It comes from what the screen loads for LZK0001, which is why
        // settle runs before the submit.
        assertEquals(listOf("LZK0001", "GX03", 3, "设备故障"), listOf(work["fbillno"], work["code"], work["FAction"], work["fpauseyy"]))
    }

    @Test
    fun `PRD-03 report a completion without a start record`() {
        val complete = process(6)
        assertTrue(complete is AddProcessCompleteNOStartActivity)
        type(complete, R.id.et_p389_lx_num, "LZK0001")
        settle(700)
        type(complete, R.id.et_p389_succ_num, "20")
        type(complete, R.id.et_p389_error_num, "2")
        tap(complete, R.id.tv_p389_complete_work)
        waitUntil("the report") { lastToast() == "报工成功" }
        val work = works().last()
        // No process code is typed; GX03 is again taken from the card, and FAction 2 marks a
        // completion.
        assertEquals(listOf("LZK0001", "GX03", 2, "E001"), listOf(work["fbillno"], work["fgxcode"], work["FAction"], work["FEmpCode"]))
        // The typed "20" and "2" are stored as the doubles 20.0 and 2.0.
        assertEquals(listOf(20.0, 2.0), listOf(work["FQtyLP"], work["FQtyBLP"]))
    }

    @Test
    fun `PRD-03 a completion without a start record in a jump-process set deducts the defects from the card's quantity`() {
        erp.store().docs("acctsets")[2]["FAcctName"] = "跳工序测试"   // company mode 8: good plus bad within the card's quantity
        // The login selects the renamed account set. The entry is opened directly because
        // process() logs in with the default set.
        val complete = openEntry(login(accountSet = "跳工序测试"), "生产", R.id.rv_product, 6)
        type(complete, R.id.et_p389_lx_num, "LZK0001")
        // The main looper clock is moved on 600 ms, running the tasks posted up to then, before
        // settle waits further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        settle(700)
        type(complete, R.id.et_p389_succ_num, "20")
        type(complete, R.id.et_p389_error_num, "2")
        // The deduct tap replaces the typed good quantity with a figure worked out from the card.
        tap(complete, R.id.ll_p389_deduct)
        assertEquals("48", text(complete, R.id.et_p389_succ_num))   // 50 on the card - 2 bad
        tap(complete, R.id.tv_p389_complete_work)
        waitUntil("the report") { lastToast() == "报工成功" }
        // The good quantity stored is 48, not the 20 that was typed.
        assertEquals(listOf(48.0, 2.0), listOf(works().last()["FQtyLP"], works().last()["FQtyBLP"]))
    }

    @Test
    fun `PRD-03 report the completion of my started step from the list`() {
        val list = counter(R.id.tv_un_complete_mime)
        val rows = list.findViewById<RecyclerView>(R.id.rv_p52_order)
        waitUntil("my steps") { shown(rows).contains("LZK0001") }
        // LZK0002 is absent, so this counter lists only the user's own unfinished steps.
        assertTrue(!shown(rows).contains("LZK0002"))
        // The completion button inside row 0 is tapped, not the row itself.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_p52_add_complete).performClick()
        val complete = open(list, AddProcessCompleteActivity::class.java)
        // The form arrives pre-filled with the row's card and process.
        assertEquals(listOf("LZK0001", "GX02"), listOf(text(complete, R.id.et_p39_lx_num), text(complete, R.id.et_p39_gx_num)))
        settle(700)
        type(complete, R.id.et_p39_succ_num, "30")
        type(complete, R.id.et_p39_error_num, "1")
        tap(complete, R.id.iv_p39_reason_add)
        pick(complete, ErrorReasonActivity::class.java, "外观不良")
        tap(complete, R.id.tv_p39_change_worker)
        // Picking clerk as the new worker is saved as hbren.
        pick(complete, WorkerChangeActivity::class.java, "clerk")
        tap(complete, R.id.tv_p39_complete_work)
        waitUntil("the report") { lastToast() == "报工成功" }
        val work = works().last()
        // The defect reason name picked above is saved as fqtyblpnr.
        assertEquals(listOf("LZK0001", "GX02", 2, 30.0, 1.0, "外观不良", "clerk"),
            listOf(work["fbillno"], work["fgxcode"], work["FAction"], work["FQtyLP"], work["FQtyBLP"], work["fqtyblpnr"], work["hbren"]))
    }

    @Test
    fun `PRD-03 variant 2 reports a completion with its linked lines`() {
        UIUtils.setValue("KEY_GX_TYPE_ACTION", 2)
        // Position 2 opens the completion list, whose add button starts the second completion
        // screen under this setting.
        val list = process(2)
        tap(list, R.id.iv_p37_add)
        val complete = open(list, AddProcessCompleteSecondActivity::class.java)
        type(complete, R.id.et_lx_num_p195, "LZK0002")
        tap(complete, R.id.tv_gx_num_p195)
        pick(complete, NumGXActivity::class.java, "装配")
        // The process name fills in after the pick, so the wait precedes the machine pick.
        waitUntil("the process name") { text(complete, R.id.et_gx_name_p195) == "装配" }
        tap(complete, R.id.tv_machine_num_p195)
        pick(complete, MachinesListActivity::class.java, "焊机02")
        val rows = complete.findViewById<RecyclerView>(R.id.rv_start_p195)
        shown(rows)
        rows.findViewById<View>(R.id.ll_p358_current_info).performClick()
        val request = started(complete, ProcessStartSecondEditActivity::class.java)
        val edit = Robolectric.buildActivity(ProcessStartSecondEditActivity::class.java, request).setup().get()
        val pop = lineOf26WithTwoSizeDefects(edit)
        // The helper returns the popup without confirming it, so the line is confirmed here.
        pop.findViewById<View>(R.id.tv_pop_p362).performClick()
        tap(edit, R.id.iv_p359_commit)
        answer(complete, request, edit)
        tap(complete, R.id.tv_complete_p195)
        waitUntil("the report") { lastToast() == "完工成功" }
        val work = works().last()
        // Picking 装配 gives GX03, the machine 焊机02 lands in FEntryText1, and the record has type 3
        // with FAction 2.
        assertEquals(listOf("LZK0002", "GX03", "焊机02", 3, 2), listOf(work["fbillno"], work["gxcode"], work["FEntryText1"], work["type"], work["FAction"]))
        assertTrue(work["actionlists"].toString().let { it.contains("26") && it.contains("尺寸不良") })
    }

    /** Adds a line of 26 on the completion edit screen with 2 of 尺寸不良 picked as its defect reason; returns the line's popup. */
    private fun lineOf26WithTwoSizeDefects(edit: ProcessStartSecondEditActivity): View {
        tap(edit, R.id.tv_p359_add)
        val pop = latestPopup()!!.contentView
        pop.findViewById<EditText>(R.id.et_pop_p362).setText("26")
        // The defect button starts the defect-reason picker for a result.
        pop.findViewById<View>(R.id.tv_pop_blp_p362).performClick()
        val reasonRequest = started(edit, ReasonBadListActivity::class.java)
        // The picker is built from the request the popup started, so its result can be routed back
        // to the edit screen.
        val reasons = Robolectric.buildActivity(ReasonBadListActivity::class.java, reasonRequest).setup().get()
        val reasonRows = reasons.findViewById<RecyclerView>(R.id.rv_p369_worker)
        waitUntil("the defect reasons") { shown(reasonRows).contains("尺寸不良") }
        // Row 0 is clicked only after 尺寸不良 is listed; the count popup it opens takes the 2.
        clickRow(reasonRows, 0)
        latestPopup()!!.contentView.findViewById<EditText>(R.id.et_num_p371).setText("2")
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_sure_p371).performClick()
        tap(reasons, R.id.tv_commit_p369)
        // The reason picker's result is handed back to the edit screen, which attaches it to the
        // open line.
        answer(edit, reasonRequest, reasons)
        // The popup is returned unconfirmed so that each caller confirms the line itself.
        return pop
    }

    @Test
    fun `PRD-03 variant 2 a linked line added later keeps no defect reasons of the line before`() {
        login()
        // what the variant-2 completion screen starts for flow card LZK0002, process GX03
        val edit = launch(ProcessStartSecondEditActivity::class.java, Intent().putExtra("FROM_INDEX", 6)
            .putExtra("FROM_BEAN", arrayListOf("LZK0002", "GX03")))
        val pop = lineOf26WithTwoSizeDefects(edit)
        // Confirming stores the first line of 26 with its defect reason.
        pop.findViewById<View>(R.id.tv_pop_p362).performClick()
        tap(edit, R.id.tv_p359_add)
        // The add tap reuses the same popup view, so the second line's quantity is typed into pop
        // again.
        pop.findViewById<EditText>(R.id.et_pop_p362).setText("10")
        pop.findViewById<View>(R.id.tv_pop_p362).performClick()
        tap(edit, R.id.iv_p359_commit)
        @Suppress("UNCHECKED_CAST")
        val lines = shadowOf(edit).resultIntent.getSerializableExtra("UPLOAD_PHOTO_URL") as List<ProcessStartSecondEditBean>
        assertEquals(listOf("尺寸不良"), lines.first { it.fQtyLP == "26" }.listBLP.map { it.fNameBLP })
        // The line of 10 must have an empty defect list, not the 尺寸不良 of the line before it.
        assertTrue(lines.first { it.fQtyLP == "10" }.listBLP.isEmpty())
    }

    @Test
    fun `PRD-04 PRD-18 a completion in the list books its plan's product-in and is rolled back`() {
        val list = process(2)
        assertTrue(list is ProcessCompleteListActivity)
        val rows = list.findViewById<RecyclerView>(R.id.rv_p37_order)
        waitUntil("the completions") { shown(rows).contains("LZK0002") }
        // Row 0 is the completion of step 下料.
        assertTrue(shown(rows).contains("工序名称：下料"))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_p38_inhouse).performClick()
        // The product-in screen is opened only after something has been started, because the tap
        // does not start it at once.
        waitUntil("the product-in screen") { peekScreen(list) != null }
        val productIn = open(list, AddProductInWuLiaoActivity::class.java)
        waitUntil("the plan's lines") { shown(productIn.findViewById(R.id.rv_pay_p591)).contains("智能控制器") }
        // The product-in form shows the plan the completion belongs to.
        assertEquals("SCJH000001", productIn.findViewById<TextView>(R.id.tv_plan_order_p591).text.toString())
        // Clicking row 0 ticks that completion for the delete below.
        clickRow(rows, 0)
        tap(list, R.id.tv_p37_delete)
        // The roll-back removes the work record with FID 2.
        waitUntil("the roll-back") { works().none { it["FID"] == 2 } }
        waitUntil("the list without it") { !shown(rows).contains("LZK0002") }
        // One of the four records is gone, leaving three.
        assertEquals(3, works().size)
    }

    @Test
    fun `PRD-04 a ticked completion is no longer rolled back after the list reloads`() {
        val list = process(2)
        val rows = list.findViewById<RecyclerView>(R.id.rv_p37_order)
        waitUntil("the completions") { shown(rows).contains("LZK0002") }
        // The row is ticked before the reload, and the reload clears the tick.
        clickRow(rows, 0)
        // clearing the keyword reloads the list, which shows the row unticked again
        tap(list, R.id.iv_delete_p37)
        waitUntil("the reloaded list") { shown(rows).contains("LZK0002") }
        tap(list, R.id.tv_p37_delete)
        // The delete still reaches the store, which answers with a refusal toast.
        waitUntil("the server's answer") { lastToast() == "记录不存在" }
        // No work record is removed, so four remain.
        assertEquals(4, works().size)
    }

    @Test
    fun `PRD-05 correct the good and bad quantities of a completed line`() {
        val list = process(2)
        val rows = list.findViewById<RecyclerView>(R.id.rv_p37_order)
        waitUntil("the completions") { shown(rows).contains("LZK0002") }
        // The row's entry button opens the detail of that completion.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_p38_fentryid).performClick()
        val detail = open(list, ProcessDetailActivity::class.java)
        val lines = detail.findViewById<RecyclerView>(R.id.rv_p303)
        waitUntil("the lines") { shown(lines).contains("LZK0002") }
        assertTrue(shown(lines).contains("工序名称：下料"))
        // Clicking row 1 of the detail opens the quantity popup for that line.
        clickRow(lines, 1)
        val pop = latestPopup()!!.contentView
        pop.findViewById<EditText>(R.id.et_lp_num_p307).setText("25")
        pop.findViewById<EditText>(R.id.et_blp_num_p307).setText("3")
        pop.findViewById<View>(R.id.tv_ok_p307).performClick()
        waitUntil("the change") { lastToast() == "修改成功" }
        val work = erp.store().doc("works", 2)
        // The corrected quantities are stored as the strings "25" and "3", unlike the doubles the
        // completion screens save.
        assertEquals(listOf("25", "3"), listOf(work["FQtyLP"], work["FQtyBLP"]))
    }

    @Test
    fun `PRD-05 a full page of completed lines is not listed again at its end`() {
        repeat(9) { works().add(erp.store().doc("works", 2)) }   // 10 completed lines of LZK0002
        val list = process(2)
        val rows = list.findViewById<RecyclerView>(R.id.rv_p37_order)
        waitUntil("the completions") { shown(rows).contains("LZK0002") }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_p38_fentryid).performClick()
        val lines = open(list, ProcessDetailActivity::class.java).findViewById<RecyclerView>(R.id.rv_p303)
        val adapter = lines.adapter as BaseQuickAdapter<*, *>
        // The first load shows exactly 10 lines.
        waitUntil("a page of lines") { adapter.data.size == 10 }
        // Laying the list out 40000 pixels tall makes every row visible, which reaches the
        // load-more trigger at its end.
        layOut(lines, 1080, 40000)   // scrolled to the end
        waitUntil("the end of the list") { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        // After load-more ends the list still holds 10, so no line is appended a second time.
        assertEquals(10, adapter.data.size)
    }

    @Test
    fun `PRD-06 work-time records by status`() {
        val times = process(3)
        assertTrue(times is ProcessTimeListActivity)
        val rows = times.findViewById<RecyclerView>(R.id.rv_p51_order)
        waitUntil("the records") { shown(rows).contains("LZK0001") && shown(rows).contains("LZK0002") }
        tap(times, R.id.tv_p51_state)
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_time_list_complete).performClick()
        // LZK0001 disappears under the completed filter.
        waitUntil("the completed ones") { !shown(rows).contains("LZK0001") }
        assertTrue(shown(rows).contains("流程单号：LZK0002"))
        assertTrue(shown(rows).contains("工序名称：下料"))

        tap(times, R.id.tv_p51_state)
        // The status is reset to all before searching, so only the date filter narrows the list.
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_time_list_all).performClick()
        tap(times, R.id.iv_search_p51)
        val request = started(times, CompleteFiltConditionActivity::class.java)
        val filter = Robolectric.buildActivity(CompleteFiltConditionActivity::class.java, request).setup().get()
        // the date pickers write their day into these fields
        filter.findViewById<TextView>(R.id.tv_p127_filt_data_start).text = "2025-06-05"
        tap(filter, R.id.tv_p127_filt_commit)
        // A start date alone is refused; the end date is required as well.
        assertEquals("请选择结束日期", lastToast())
        filter.findViewById<TextView>(R.id.tv_p127_filt_data_end).text = "2025-06-05"
        tap(filter, R.id.tv_p127_filt_commit)
        answer(times, request, filter)
        // On that day only LZK0001 has a record.
        waitUntil("the records of that day") { shown(rows).contains("LZK0001") && !shown(rows).contains("LZK0002") }
    }

    @Test
    fun `PRD-07 record a first-article inspection`() {
        val check = process(4)
        assertTrue(check is FirstCheckActivity)
        type(check, R.id.et_p75_lx_num, "LZK0001")
        settle(700)
        type(check, R.id.et_p75_num, "5")
        type(check, R.id.et_p75_machine_num, "冲床01")
        tap(check, R.id.tv_p75_start_work)
        waitUntil("the record") { lastToast() == "检验已记录" }
        val work = works().last()
        // The count is stored as the string "5", and the machine as fentrytext1.
        assertEquals(listOf("LZK0001", "GX03", "5", "冲床01"), listOf(work["fbillno"], work["fgxcode"], work["FQty"], work["fentrytext1"]))
    }

    @Test
    fun `PRD-08 record a random inspection with its result`() {
        val check = process(5)
        assertTrue(check is RandomCheckActivity)
        type(check, R.id.et_p372_lx_num, "LZK0002")
        settle(700)
        type(check, R.id.et_p372_num, "3")
        type(check, R.id.et_p372_result, "合格")
        type(check, R.id.et_p372_machine_num, "焊机02")
        tap(check, R.id.tv_p372_start_work)
        waitUntil("the record") { lastToast() == "检验已记录" }
        val work = works().last()
        // A random inspection is saved with FFlag 2.
        assertEquals(listOf("LZK0002", "3", "合格", 2), listOf(work["fbillno"], work["FQty"], work["FResult"], work["FFlag"]))
    }

    @Test
    fun `PRD-09 start a repair with its reason and a photo`() {
        val repair = process(7)
        assertTrue(repair is ProcessRepairStartActivity)
        type(repair, R.id.et_p612_lx_num, "LZK0001")
        type(repair, R.id.et_p612_gx_num, "GX01")
        type(repair, R.id.et_p612_reason, "刀具磨损")
        settle(700)
        photos(repair, R.id.ll_p612_photo, "uploads/a.jpg")
        tap(repair, R.id.tv_p612_start_default)
        waitUntil("the start") { lastToast() == "开工成功" }
        val work = works().last()
        // The repair reason is stored in fpauseyy, the same field that holds a pause reason.
        assertEquals(listOf("LZK0001", "GX01", "刀具磨损", "uploads/a.jpg"), listOf(work["fbillno"], work["code"], work["fpauseyy"], work["fphotopath"]))
    }

    @Test
    fun `PRD-10 complete a repair with the parts changed`() {
        val repair = process(8)
        assertTrue(repair is AddProcessRepairCompleteActivity)
        type(repair, R.id.et_p39_lx_num, "LZK0001")
        type(repair, R.id.et_p39_gx_num, "GX01")
        settle(700)
        type(repair, R.id.et_p39_change_tools, "更换刀片")
        photos(repair, R.id.ll_p39_photo, "uploads/b.jpg", "uploads/c.jpg")
        tap(repair, R.id.tv_p39_complete_work)
        waitUntil("the report") { lastToast() == "报工成功" }
        val work = works().last()
        // Two photos are stored as one comma-joined path string, in the order they were added.
        assertEquals(listOf("LZK0001", "GX01", "更换刀片", "uploads/b.jpg,uploads/c.jpg"),
            listOf(work["fbillno"], work["fgxcode"], work["ycremark"], work["fphotopath"]))
    }

    @Test
    fun `PRD-10 the step info of a repair without a process code asks for it and leaves the screen usable`() {
        val repair = process(8)
        type(repair, R.id.et_p39_lx_num, "LZK0001")
        // Only the process name is given, with no code.
        type(repair, R.id.et_p39_gx_name, "下料")
        settle(700)
        tap(repair, R.id.tv_p39_current_info)
        waitUntil("the answer") { lastToast() == "请设置工序代码或工序名称" }
        // The latest dialog is not left showing after the refusal, so the screen still takes
        // input.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun `PRD-11 machine-debug records, open ones first`() {
        val list = process(9)
        assertTrue(list is ProcessDebugMachineListActivity)
        val rows = list.findViewById<RecyclerView>(R.id.rv_parent_p621)
        // The list opens with open records only, so 焊机02 is hidden at first.
        waitUntil("the open records") { shown(rows).contains("机台：冲床01") }
        assertTrue(!shown(rows).contains("机台：焊机02"))
        // This tap widens the list to all records.
        tap(list, R.id.tv_nocomplete_p621)
        waitUntil("all records") { shown(rows).contains("机台：焊机02") }
    }

    @Test
    fun `PRD-12 start debugging a machine, then finish the open record`() {
        val list = process(9)
        tap(list, R.id.iv_add_p621)
        waitUntil("the form") { peekScreen(list) != null }
        val add = open(list, AddProcessDebugMachineActivity::class.java)
        tap(add, R.id.tv_p620_gx_num)
        pick(add, NumGXActivity::class.java, "焊接")
        type(add, R.id.et_p620_reason, "换模调试")
        type(add, R.id.et_p620_machine_num, "焊机02")
        photos(add, R.id.ll_p620_photo, "uploads/d.jpg")
        tap(add, R.id.tv_p620_start_default)
        waitUntil("the start") { lastToast() == "调试开始" }
        // The new record is the last one in the store's "debugs" list.
        val started = erp.store().docs("debugs").last()
        // Picking 焊接 saves GX02 with its name, and FAction 1 marks the start.
        assertEquals(listOf("焊机02", "GX02", "焊接", 1), listOf(started["fjth"], started["fgxcode"], started["fgxcodeName"], started["FAction"]))

        val rows = list.findViewById<RecyclerView>(R.id.rv_parent_p621)
        // The list behind the form still shows the open 冲床01 record in row 0.
        waitUntil("the open record") { shown(rows).contains("机台：冲床01") }
        // The state button in that row opens the same form, this time pre-filled for finishing.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_state_p623).performClick()
        val finish = open(list, AddProcessDebugMachineActivity::class.java)
        assertEquals("冲床01", text(finish, R.id.et_p620_machine_num))
        photos(finish, R.id.ll_p620_photo, "uploads/e.jpg")
        tap(finish, R.id.tv_p620_complete)
        waitUntil("the end") { lastToast() == "调试完成" }
        // Finishing sets FAction 3 on debug record 1.
        assertEquals(3, erp.store().doc("debugs", 1)["FAction"])
    }

    @Test
    fun `PRD-13 the urgent list pauses a picked step`() {
        val list = counter(R.id.tv_emergency_num)
        val rows = list.findViewById<RecyclerView>(R.id.rv_p52_order)
        waitUntil("the urgent steps") { shown(rows).contains("LZK0001") }
        // Only LZK0001 is urgent.
        assertTrue(!shown(rows).contains("LZK0002"))
        clickRow(rows, 0)
        tap(list, R.id.tv_p52_pause)
        waitUntil("the pause") { lastToast() == "转换成功" }
        // The pause tap sets FAction 3 on work record 3.
        assertEquals(3, erp.store().doc("works", 3)["FAction"])
    }

    @Test
    fun `PRD-13 my received steps start on receipt`() {
        val list = counter(R.id.tv_receiver_mime)
        val rows = list.findViewById<RecyclerView>(R.id.rv_p52_order)
        waitUntil("the received steps") { shown(rows).contains("LZK0002") }
        // Only LZK0002 is among the received steps.
        assertTrue(!shown(rows).contains("LZK0001"))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_p52_add_receiver_start).performClick()
        waitUntil("the start") { lastToast() == "已转开工" }
        // The new record holds the received process under fjsgxcode.
        assertEquals(listOf("LZK0002", "GX03"), works().last().let { listOf(it["fbillno"], it["fjsgxcode"]) })
    }

    @Test
    fun `the process tab header counts the steps of the lists it opens`() {
        val main = processTab()
        // the figures panel starts hidden; the title shows it, a tap on it fetches the figures
        main.findViewById<View>(R.id.tv_title_process).performClick()
        main.findViewById<View>(R.id.ll_day_refresh).performClick()
        val counters = listOf(R.id.tv_waring_num, R.id.tv_emergency_num, R.id.tv_un_complete_mime, R.id.tv_receiver_mime)
        // startsWith "2" also matches the text "2.0" that is actually shown.
        waitUntil("the counters") { main.findViewById<TextView>(R.id.tv_waring_num).text.startsWith("未完工警告：2") }
        // fcnt is a float in the app's bean, so the counts show as 2.0
        assertEquals(listOf("未完工警告：2.0", "紧急：1.0", "我的未完工：1.0", "我的接收：1.0"), counters.map { main.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun `the step screens ask for the flow card, the process and the counts first`() {
        val start = process(0)
        tap(start, R.id.tv_p31_start_work)
        // The flow card is checked before anything else.
        assertEquals("请设置流程单号", lastToast())
        type(start, R.id.et_p31_lx_num, "LZK0001")
        // The process field is cleared so that the process code check is the one that fails.
        type(start, R.id.et_p31_gx_num, "")
        tap(start, R.id.tv_p31_start_work)
        assertEquals("请设置工序代码", lastToast())

        val check = process(4)
        type(check, R.id.et_p75_lx_num, "LZK0001")
        type(check, R.id.et_p75_num, "5")
        tap(check, R.id.tv_p75_start_work)
        // The first-article screen needs a machine even when the card and the count are filled.
        assertEquals("请设置加工机台", lastToast())

        val repair = process(7)
        type(repair, R.id.et_p612_lx_num, "LZK0001")
        type(repair, R.id.et_p612_gx_num, "GX01")
        type(repair, R.id.et_p612_reason, "刀具磨损")
        tap(repair, R.id.tv_p612_start_default)
        // A repair start needs at least one photo.
        assertEquals("请添加图片", lastToast())
        // None of the refused submits added a work record.
        assertEquals(4, works().size)
    }

    @Test
    fun `a completion on an unknown flow card shows the server's refusal and stays open`() {
        val complete = process(6)
        type(complete, R.id.et_p389_lx_num, "LZK9999")
        type(complete, R.id.et_p389_succ_num, "20")
        tap(complete, R.id.tv_p389_complete_work)
        // The store's refusal text names the unknown card.
        waitUntil("the refusal") { lastToast() == "流程单不存在: LZK9999" }
        // The screen stays open after the refusal, and nothing is saved.
        assertTrue(!complete.isFinishing)
        assertEquals(4, works().size)
    }

    // ---- helpers

    private fun process(position: Int): Activity = openEntry(login(), "生产", R.id.rv_product, position)

    private fun works() = erp.store().docs("works")

    /**
     * The production tab is found by its text rather than by index, then settle lets the switch
     * finish.
     */
    private fun processTab(): Activity {
        val main = login()
        val tabs = main.findViewById<TabLayout>(R.id.tablayout_p618)
        (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == "生产" }.let { tabs.getTabAt(it)!!.select() }
        settle()
        return main
    }

    /** Taps a header counter of the process tab; returns the list it opens. */
    private fun counter(id: Int): Activity {
        // Every counter id opens the same warning-list activity; the id decides which steps it
        // lists.
        val main = processTab()
        main.findViewById<View>(id).performClick()
        return open(main, ProcessWarningListActivity::class.java)
    }
}
