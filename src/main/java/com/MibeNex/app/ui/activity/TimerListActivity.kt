/*
 * Shows a four-column grid of thirteen preset time-range labels and, when one is tapped, builds a
 * three-element date list and returns it to the calling screen as the activity result before
 * closing. The caller passes an integer under FROM_INDEX, which is read once in onCreate. The
 * click handler uses that integer to pick the extra key the caller reads the list from. Tapping
 * the root frame instead closes the screen without setting a result.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.TextGridAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils

/**
 *    时间段选择列表，选中后把起止日期返回给来源页面
 */
class TimerListActivity : BaseActivity() {

    /**
     * Each FROM_* value is an integer a caller puts under FROM_INDEX, and it selects the result
     * extra key in initListener. The values are not contiguous (1, 2, 4, 14 and 24 are absent), so
     * a new source needs its own branch in the routing when.
     */
    companion object {
        //来源页面标识
        const val FROM_INDEX = "FROM_INDEX"

        //销售出库单 概要
        const val FROM_SELL_OUT_SUMMARY = 5

        //销售出库单 汇总列表
        const val FROM_SELL_OUT_TIMER = 3

        //销售出库单 汇总金额
        const val FROM_SELL_OUT_MONEY = 6

        //采购入库单 汇总列表
        const val FROM_PURCHASE_IN_TIMER = 7

        //采购询价单 汇总列表
        const val FROM_PURCHASE_ASK_PRICE_TIMER = 8

        //销售报价单 汇总列表
        const val FROM_SELL_REPORT_PRICE_TIMER = 9

        //应收列表
        const val FROM_MONEY_RECEIVE = 10

        //应付列表
        const val FROM_MONEY_PAY = 11

        //采购入库单明细 列表
        const val FROM_PURCAHSE_IN_SUMMARY = 12

        //销售订单 列表
        const val FROM_SELL_ORDER = 13

        //采购订单
        const val FROM_PURCHASE_ORDER = 15

        //往来单位应收排行 筛选
        const val FROM_RANK_CLIENT = 16

        //业务员排行 筛选
        const val FROM_RANK_SELLER = 17

        //客户应收排行详情列表 筛选
        const val FROM_RANK_CLIENT_DETAIL_TIME = 18

        //业务员应收排行详情列表 筛选
        const val FROM_RANK_SELLER_DETAIL_TIME = 19

        //应收列表排行 筛选
        const val FROM_RANK_SHOULD_RECEIVED = 20

        //应收对账单 筛选
        const val FROM_SHOULD_RECEIVED_DZD = 21

        //应收对账单 详情 筛选
        const val FROM_SHOULD_RECEIVED_DZD_DETAIL = 22

        //领料单
        const val FROM_PRODUCT_LING_LIAO = 23

        //生产管理 完工单 筛选
        const val FROM_PROCESS_COMPLETE_LIST = 25

        /**
         * Routed to "REQUEST_FILT_BEAN", the same key as the rank detail filters.
         */
        const val FROM_PROCESS_DEBUG_LIST = 26

        /**
         * The quarter bounds are zero-padded "MM-dd" strings, and quarter detection compares them
         * as strings. That works only if UIUtils.getCurrentMonthDay returns the same padded form;
         * for example "05-17" sorts between "04-01" and "06-30", so it counts as the second
         * quarter.
         */
        private const val ONE_QUARTER_FIRSTDAY = "01-01"
        private const val ONE_QUARTER_LASTDAY = "03-31"
        private const val TWO_QUARTER_FIRSTDAY = "04-01"
        private const val TWO_QUARTER_LASTDAY = "06-30"
        private const val THREE_QUARTER_FIRSTDAY = "07-01"
        private const val THREE_QUARTER_LASTDAY = "09-30"
        private const val FOUR_QUARTER_FIRSTDAY = "10-01"
        private const val FOUR_QUARTER_LASTDAY = "12-31"
    }

    /**
     * The label order must match the position cases in the click handler, where index 0 is
     * yesterday and index 12 is all. Inserting or reordering labels silently changes which range
     * each tap returns.
     */
    private val mPerson =
        arrayListOf("昨天", "今天", "上周", "本周", "上月", "本月", "上季度", "本季度", "三季度", "四季度", "去年", "今年", "全部")

    /**
     * Stays null until initView runs, and initListener reaches it through a safe call.
     */
    private var adapter: TextGridAdapter? = null

    /**
     * Defaults to 0 when the extra is absent; 0 matches no routing branch, so the result then
     * carries no list.
     */
    private var fromIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_list_layout)
        // initView must run before initListener; otherwise adapter is still null and the safe call
        // skips attaching the click handler.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // With four columns, the thirteen labels fill three full rows and leave one cell in a
        // fourth row.
        findViewById<RecyclerView>(R.id.rv_p506).layoutManager = GridLayoutManager(this, 4)
        adapter = TextGridAdapter(R.layout.pop_text_item_grid_layout, mPerson)
        findViewById<RecyclerView>(R.id.rv_p506).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
    }

    private fun initListener() {
        // Closing here never calls setResult, so the caller receives the default canceled result.
        findViewById<FrameLayout>(R.id.fl_root_p506).setOnClickListener {
            finish()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val list: ArrayList<String> = arrayListOf()
            // year is a string; it is concatenated directly and converted with toInt only where
            // one year is subtracted.
            val year = UIUtils.getCurrentYear()
            when (position) {
                0 -> {
                    // Yesterday fills all three slots, giving a single-day range.
                    list.add(UIUtils.getBeforeDay(1))
                    list.add(UIUtils.getBeforeDay(1))
                    list.add(UIUtils.getBeforeDay(1))
                }
                1 -> {
                    list.add(UIUtils.getCurrentTime())
                    list.add(UIUtils.getCurrentTime())
                    list.add(UIUtils.getCurrentTime())
                }
                2 -> {
                    list.add(UIUtils.getBeforeWeekFirstDay())
                    list.add(UIUtils.getBeforeWeekLastDay())
                    list.add(UIUtils.getBeforeWeekFirstDay())
                }
                3 -> {
                    list.add(UIUtils.getWeekFirstDay())
                    // This week ends today rather than at the end of the week; this month and this
                    // year behave the same way.
                    list.add(UIUtils.getCurrentTime())
                    list.add(UIUtils.getWeekFirstDay())
                }
                4 -> {
                    list.add(UIUtils.getBeforeMonthFirstDay())
                    list.add(UIUtils.getBeforeMonthLastDay())
                    list.add(UIUtils.getBeforeMonthFirstDay())
                }
                5 -> {
                    list.add(UIUtils.getMonthFirstDay())
                    list.add(UIUtils.getCurrentTime())
                    list.add(UIUtils.getMonthFirstDay())
                }
                6 -> {//上季度
                    // The previous quarter is found from today's month-day. If that string falls
                    // in none of the four ranges, nothing is added and an empty list is returned.
                    val currentTime = UIUtils.getCurrentMonthDay()
                    when (currentTime) {
                        in ONE_QUARTER_FIRSTDAY..ONE_QUARTER_LASTDAY -> {
                            // In the first quarter, the previous quarter belongs to the prior
                            // year: for year Y the range is (Y-1)-10-01 to (Y-1)-12-31.
                            list.add((year.toInt() - 1).toString() + "-" + FOUR_QUARTER_FIRSTDAY)//1月到3月 显示上一年的第四季度
                            list.add((year.toInt() - 1).toString() + "-" + FOUR_QUARTER_LASTDAY)
                            list.add((year.toInt() - 1).toString() + "-" + FOUR_QUARTER_FIRSTDAY)
                        }
                        in TWO_QUARTER_FIRSTDAY..TWO_QUARTER_LASTDAY -> {
                            list.add(year + "-" + ONE_QUARTER_FIRSTDAY)
                            list.add(year + "-" + ONE_QUARTER_LASTDAY)
                            list.add(year + "-" + ONE_QUARTER_FIRSTDAY)
                        }
                        in THREE_QUARTER_FIRSTDAY..THREE_QUARTER_LASTDAY -> {
                            list.add(year + "-" + TWO_QUARTER_FIRSTDAY)
                            list.add(year + "-" + TWO_QUARTER_LASTDAY)
                            list.add(year + "-" + TWO_QUARTER_FIRSTDAY)
                        }
                        in FOUR_QUARTER_FIRSTDAY..FOUR_QUARTER_LASTDAY -> {
                            list.add(year + "-" + THREE_QUARTER_FIRSTDAY)
                            list.add(year + "-" + THREE_QUARTER_LASTDAY)
                            list.add(year + "-" + THREE_QUARTER_FIRSTDAY)
                        }
                    }
                }
                7 -> {//本季度
                    // Unlike this week or this month, the current quarter returns its full span,
                    // including days after today; for example "08-09" yields year-07-01 to
                    // year-09-30.
                    val currentTime = UIUtils.getCurrentMonthDay()
                    when (currentTime) {
                        in ONE_QUARTER_FIRSTDAY..ONE_QUARTER_LASTDAY -> {
                            list.add(year + "-" + ONE_QUARTER_FIRSTDAY)
                            list.add(year + "-" + ONE_QUARTER_LASTDAY)
                            list.add(year + "-" + ONE_QUARTER_FIRSTDAY)
                        }
                        in TWO_QUARTER_FIRSTDAY..TWO_QUARTER_LASTDAY -> {
                            list.add(year + "-" + TWO_QUARTER_FIRSTDAY)
                            list.add(year + "-" + TWO_QUARTER_LASTDAY)
                            list.add(year + "-" + TWO_QUARTER_FIRSTDAY)
                        }
                        in THREE_QUARTER_FIRSTDAY..THREE_QUARTER_LASTDAY -> {
                            list.add(year + "-" + THREE_QUARTER_FIRSTDAY)
                            list.add(year + "-" + THREE_QUARTER_LASTDAY)
                            list.add(year + "-" + THREE_QUARTER_FIRSTDAY)
                        }
                        in FOUR_QUARTER_FIRSTDAY..FOUR_QUARTER_LASTDAY -> {
                            list.add(year + "-" + FOUR_QUARTER_FIRSTDAY)
                            list.add(year + "-" + FOUR_QUARTER_LASTDAY)
                            list.add(year + "-" + FOUR_QUARTER_FIRSTDAY)
                        }
                    }
                }
                // The third and fourth quarter labels always use the current year's quarter,
                // whatever today's date is.
                8 -> {//三季度
                    list.add(year + "-" + THREE_QUARTER_FIRSTDAY)
                    list.add(year + "-" + THREE_QUARTER_LASTDAY)
                    list.add(year + "-" + THREE_QUARTER_FIRSTDAY)
                }
                9 -> {//四季度
                    list.add(year + "-" + FOUR_QUARTER_FIRSTDAY)
                    list.add(year + "-" + FOUR_QUARTER_LASTDAY)
                    list.add(year + "-" + FOUR_QUARTER_FIRSTDAY)
                }
                10 -> {
                    // Last year spans its full first and last day as supplied by UIUtils.
                    list.add(UIUtils.getBeforeYearFirstDay())
                    list.add(UIUtils.getBeforeYearLastDay())
                    list.add(UIUtils.getBeforeYearFirstDay())
                }
                11 -> {
                    list.add(UIUtils.getYearFirstDay())
                    list.add(UIUtils.getCurrentTime())
                    list.add(UIUtils.getYearFirstDay())
                }
                12 -> {
                    // "全部" sends empty start and end strings, and "2000-01-01" is the only third
                    // value that differs from the start.
                    list.add("")
                    list.add("")
                    list.add("2000-01-01")
                }
            }
            // Logs the built list under the "rxhttp" tag on every selection.
            KLog.e(this::class.java, "rxhttp", list)
            val intent = Intent()
            // Several sources share a key; for example, FROM_SELL_OUT_TIMER and
            // FROM_PURCHASE_IN_TIMER both use "REQUEST_CODE_FILT_CONDITION_RETURE". A fromIndex
            // with no branch leaves the intent without the list.
            when (fromIndex) {
                FROM_SELL_OUT_TIMER -> intent.putExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                FROM_SELL_OUT_SUMMARY -> intent.putExtra("CURRENT_STOCK_SAANER_RESULT_DATA", list)
                FROM_SELL_OUT_MONEY -> intent.putExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", list)
                FROM_PURCHASE_IN_TIMER -> intent.putExtra("REQUEST_CODE_FILT_CONDITION_RETURE", list)
                FROM_PURCHASE_ASK_PRICE_TIMER ->
                    intent.putExtra(
                        "REQUEST_CODE_FILT_BEAN",
                        list
                    )
                FROM_SELL_REPORT_PRICE_TIMER ->
                    intent.putExtra(
                        "REQUEST_CODE_FILT_BEAN",
                        list
                    )
                FROM_MONEY_RECEIVE ->
                    intent.putExtra(
                        "REQUEST_CODE_FILT_BEAN",
                        list
                    )
                FROM_MONEY_PAY ->
                    intent.putExtra(
                        "REQUEST_CODE_FILT_BEAN",
                        list
                    )
                FROM_PURCAHSE_IN_SUMMARY ->
                    intent.putExtra(
                        "CURRENT_STOCK_SAANER_RESULT_DATA",
                        list
                    )
                FROM_SELL_ORDER -> intent.putExtra("RESULT_BEAN", list)
                FROM_PURCHASE_ORDER -> intent.putExtra("RESULT_BEAN", list)
                FROM_RANK_CLIENT -> intent.putExtra("REQUEST_CODE_RETURE", list)
                FROM_RANK_SELLER -> intent.putExtra("REQUEST_CODE_RETURE", list)
                FROM_RANK_CLIENT_DETAIL_TIME -> intent.putExtra("REQUEST_FILT_BEAN", list)
                FROM_RANK_SELLER_DETAIL_TIME -> intent.putExtra("REQUEST_FILT_BEAN", list)
                FROM_RANK_SHOULD_RECEIVED -> intent.putExtra("REQUEST_CODE_RETURE", list)
                FROM_SHOULD_RECEIVED_DZD -> intent.putExtra("REQUEST_CODE_RETURE", list)
                FROM_SHOULD_RECEIVED_DZD_DETAIL -> intent.putExtra("REQUEST_CODE_RETURE", list)
                FROM_PRODUCT_LING_LIAO -> intent.putExtra("RESULT_BEAN", list)
                FROM_PROCESS_COMPLETE_LIST -> intent.putExtra("COMPLETE_FILT_CONDITION_RETURE", list)
                FROM_PROCESS_DEBUG_LIST -> intent.putExtra("REQUEST_FILT_BEAN", list)
            }
            // RESULT_OK is set even when no extra was added, so callers should check that the key
            // is present.
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
