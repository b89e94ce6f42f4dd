/*
 * Shows the warehouse menu as a three-column grid of tiles, asks the server whether the user may
 * open each one, and starts the matching screen. It also has a summary panel of day and month
 * inbound and outbound figures, which is loaded from the server on tap. A tile tap stores
 * currentPosition and maps the position to an access code; getPermissionHttp posts that code, and
 * succPermissionOrder opens an activity on code 200, chosen by the code and, for "962", by
 * currentPosition. Tapping the title shows or hides the panel and saves that choice with
 * setHeadVisibility(1, …), which initDate reads back through getHeadVisibility(1).
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.WareHouseFragmentAdapter
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.HeadOrderBean
import com.MibeNex.app.ui.activity.DocumentsTrackActivity
import com.MibeNex.app.ui.activity.GoodsWaitCheckListActivity
import com.MibeNex.app.ui.activity.OtherInListActivity
import com.MibeNex.app.ui.activity.OtherOutListActivity
import com.MibeNex.app.ui.activity.ProductBeiLiaoListActivity
import com.MibeNex.app.ui.activity.ProductInListActivity
import com.MibeNex.app.ui.activity.ProductLingLiaoListActivity
import com.MibeNex.app.ui.activity.PurchaseInListActivity
import com.MibeNex.app.ui.activity.SellOutListActivity
import com.MibeNex.app.ui.activity.Setting02Activity
import com.MibeNex.app.ui.activity.ShelfListActivity
import com.MibeNex.app.ui.activity.StockTakingActivity
import com.MibeNex.app.ui.activity.WareHouseChangeListActivity
import com.MibeNex.app.ui.activity.WuLiaoAllotEditActivity
import com.MibeNex.app.ui.activity.WuLiaoFindFSourceFBillnoEditActivity
import com.MibeNex.app.ui.activity.WuLiaoScanEditActivity
import com.MibeNex.app.ui.activity.WuLiaoScanEditReCheckActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils.Companion.getCurrentTime
import com.MibeNex.app.utils.UIUtils.Companion.getHttpUrl
import com.MibeNex.app.utils.UIUtils.Companion.getMonthFirstDay
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getUserBean
import com.MibeNex.app.utils.UIUtils.Companion.isLiLaiDianYuan
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.MibeNex.app.utils.UIUtils.Companion.showToastDefault
import com.alibaba.fastjson.JSON

import kotlinx.android.synthetic.main.warehouse_fragment_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Uses the LazyLoadFragment hooks; initDate reads liLaiDianYuan, which initView sets, so it
 * depends on initView running first.
 */
class WarehouseFragment : LazyLoadFragment()  {

    /**
     * Set in injectPresenter and null before that; used for the grid layout manager and for every
     * Intent this fragment builds.
     */
    private var mContext: Context? = null
    /**
     * Tile labels from R.array.warehouse_item; their order in the array fixes the positions that
     * initListener maps to access codes.
     */
    private var itemList = ArrayList<String>()
    private var adapter: WareHouseFragmentAdapter? = null

    /**
     * Index of the last tapped tile; succPermissionOrder reads it only for code "962", where four
     * tiles share one code.
     */
    private var currentPosition = 0

    /**
     * Cached once in initView; when true, initDate shows the two extra panels, ll_cprk_dx_num and
     * ll_dx_xsck.
     */
    private var liLaiDianYuan = false;

    override fun injectPresenter() {
        mContext = context

    }

    override fun initView() {

        // Read here rather than in initDate so the flag is ready before initDate sets the panel
        // visibility.
        liLaiDianYuan = isLiLaiDianYuan()

        // Clearing first keeps a second run of initView from adding the labels twice.
        itemList.clear()
        val items = resources.getStringArray(R.array.warehouse_item)
        itemList.addAll(items)

        // Three columns, so tile 12 (zero-based) is the first cell of the fifth row, since 12 / 3
        // = 4.
        rv_warehouse.layoutManager = GridLayoutManager(mContext, 3)
        adapter = WareHouseFragmentAdapter(R.layout.bottom_item_fragment_rv_item_layout, itemList)
        rv_warehouse.adapter = adapter
    }

    override fun initDate() {

        // The two extra panels are shown only when the flag is set, but succHead fills their text
        // views either way.
        if(liLaiDianYuan){
            ll_cprk_dx_num.visibility = View.VISIBLE
            ll_dx_xsck.visibility = View.VISIBLE
        }else{
            ll_cprk_dx_num.visibility = View.GONE
            ll_dx_xsck.visibility = View.GONE
        }

        // Restores the saved panel state under key 1, the same key the title click writes with
        // setHeadVisibility.
        ll_day_report.visibility = if (getHeadVisibility(1)) View.VISIBLE else View.GONE

    }

    /**
     * Left empty; summary figures are requested only when the user taps ll_day_report.
     */
    override fun fetchData() {

    }

    override fun initListener() {
        //设置
        tv_warehouse_setting.setOnClickListener {
            baseStartActivity(mContext, Intent(mContext, Setting02Activity::class.java))
        }

        // Maps each tile position to the access code sent to the server; for example, tile 4 sends
        // "21" and, if allowed, opens SellOutListActivity. Tiles 12 to 15 all send "962".
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            when (position) {
                0 -> {
                    getPermissionHttp("1")
                }
                1 -> {
                    getPermissionHttp("2")
                }

                2 -> {
                    //其他入库
                    getPermissionHttp("10")
                }
                3 -> {
                    getPermissionHttp("56")
                }
                4 -> {
                    //销售出库
                    getPermissionHttp("21")
                }
                5 -> {
                    //生产領料
                    getPermissionHttp("24")
                }
                6 -> {
                    //其他出库
                    getPermissionHttp("29")
                }

                7 -> {
                    //仓库调拨
                    getPermissionHttp("41")
                }
                8 -> {
                    //盘点
                    getPermissionHttp("mnukcpd")
                }

                9 -> {
                    //上架
                    getPermissionHttp("9212")
                }

                10 -> {
                    //单据跟踪
                    getPermissionHttp("965")
                }

                11 -> {
                    // 备料领料
                    getPermissionHttp("96")
                }
                12 -> {
                    // 物料扫码编辑
                    getPermissionHttp("962")
                }
                13 -> {
                    // 物料扫码复核
                    getPermissionHttp("962")
                }
                14 -> {
                    // 物料调拨编辑
                    getPermissionHttp("962")
                }
                15 -> {
                    // 物料源单查询
                    getPermissionHttp("962")
                }
                else -> {
                    // "-1" matches no branch in getPermissionHttp, so the request goes without
                    // ffunc and ffrm; a 200 reply then reaches the else branch of
                    // succPermissionOrder and shows a toast.
                    getPermissionHttp("-1")
                }

            }
        }

        // headInfo returns at once when the panel is hidden, so this request runs only while the
        // figures are visible.
        ll_day_report.setOnClickListener {
            //统计信息
            headInfo()
        }

        // Toggles the panel, then saves the new state so that initDate restores it next time.
        tv_title_warehouse.setOnClickListener {
            if(ll_day_report.visibility == View.VISIBLE){
                ll_day_report.visibility = View.GONE
            }else{
                ll_day_report.visibility = View.VISIBLE
            }
            setHeadVisibility(1,ll_day_report.visibility == View.VISIBLE )
        }

    }
    /**
     * Starts the given activity through the base class helper, using the captured context.
     */
    private fun jumpActivity(activity: Class<*>) {
        baseStartActivity(mContext, Intent(mContext, activity))
    }

    /**
     * Requests this month's warehouse totals and hands the raw JSON string to succHead, or the
     * error to erroHead.
     */
    private fun headInfo() {

        // Hidden panel means nothing to show, so no request is sent.
        if (View.GONE == ll_day_report.visibility) {
            //隐藏不查询了
            return
        }

        // The range runs from the first day of the current month to today, both as "yyyy-MM-dd",
        // e.g. from the 1st to the 17th when today is the 17th.
        val startTime = getMonthFirstDay("yyyy-MM-dd")
        val endTime = getCurrentTime("yyyy-MM-dd")
        val requestMap: MutableMap<String, Any> = HashMap()
        requestMap["start_time"] = startTime
        requestMap["end_time"] = endTime

        val url = getHttpUrl("/api/app2/ckData")

        // Posts the two dates as a JSON body and parses the reply as a plain string; the call runs
        // only when await is called inside the flow.
        val request = RxHttp.postJson(url)
            .addAll(requestMap)
            .toParser<String>(object : SimpleParser<String>() {})

        // Any exception from the request or from succHead in onEach sits upstream of catch, so it
        // reaches erroHead; launchIn(lifecycleScope) cancels the job once the fragment's lifecycle
        // is destroyed.
        flow {
            emit(request.await())
        }.onEach {
            KLog.e(WarehouseFragment@ this.javaClass, "exception", it)
            succHead(it)
        }.catch {
            KLog.e(WarehouseFragment@ this.javaClass, "exception", it.message)
            erroHead(it)
        }.launchIn(lifecycleScope)

    }

    /**
     * A null or empty body shows a toast and stops; otherwise the JSON is parsed into
     * HeadOrderBean and, on code 200, each label is filled with its figure passed through
     * getNumBigDecimal.
     */
    private fun succHead(responses: String?) {
        if (isNull(responses)) {
            showToastDefault("返回数据异常")
            return
        }
        val headOrderBean = JSON.parseObject(responses, HeadOrderBean::class.java)
        // Any code other than 200 shows the server's message, and the labels keep their old text.
        if (headOrderBean.code == 200) {
            val result = headOrderBean.result
            // Purchase inbound figures by day and month, with quantity and amount for each.
            tv_cgrk_day_num.text =
                String.format(
                    "日入量：%s",
                    getNumBigDecimal(result.cgrkdayfqty)
                )
            tv_cgrk_day_money.text =
                String.format(
                    "日入额：%s",
                    getNumBigDecimal(result.cgrkdayprice)
                )

            //月

            tv_cgrk_month_num.text =
                String.format(
                    "月入量：%s",
                    getNumBigDecimal(result.cgrkmonthfqty)
                )
            tv_cgrk_month_money.text =
                String.format(
                    "月入额：%s",
                    getNumBigDecimal(result.cgrkmonthprice)
                )

            // Product inbound shows quantity only, with no amount labels.
            tv_cprk_day_num.text =
                String.format(
                    "日入量：%s",
                    getNumBigDecimal(result.cprkdayfqty)
                )

            //月

            tv_cprk_month_num.text =
                String.format(
                    "月入量：%s",
                    getNumBigDecimal(result.cprkmonthfqty)
                )

            // Sales outbound figures, with quantity and amount by day and month.
            tv_xsck_day_num.text =
                String.format(
                    "日出量：%s",
                    getNumBigDecimal(result.xsckdayfqty)
                )
            tv_xsck_day_money.text =
                String.format(
                    "日出额：%s",
                    getNumBigDecimal(result.xsckdayprice)
                )

            tv_xsck_month_num.text =
                String.format(
                    "月出量：%s",
                    getNumBigDecimal(result.xsckmonthfqty)
                )
            tv_xsck_month_money.text =
                String.format(
                    "月出额：%s",
                    getNumBigDecimal(result.xsckmonthprice)
                )

            //电芯
            tv_dx_day_num.text =
                String.format(
                    "电芯日用量：%s",
                    getNumBigDecimal(result.dxcprkdayfqty)
                )

            tv_dx_month_num.text =
                String.format(
                    "电芯月用量：%s",
                    getNumBigDecimal(result.dxcprkmonthfqty)
                )

            // The cell figures for sales outbound come from xsck fields, while tv_dx_day_num and
            // tv_dx_month_num use the dxcprk fields.
            tv_dx_xsck_month_num.text =
                String.format(
                    "电芯月用量：%s",
                    getNumBigDecimal(result.xsckmonthdx)
                )

            tv_dx_xsck_day_num.text =
                String.format(
                    "电芯日用量：%s",
                    getNumBigDecimal(result.xsckdaydx)
                )


        } else {
            showToastDefault(headOrderBean.message)
        }

    }

    /**
     * Shows the exception message from the request or the response handler as a toast.
     */
    private fun erroHead(it: Throwable) {
        showToastDefault(it.message)
    }



    /**
     * Builds the access check request; each recognised code sets ffunc equal to itself and ffrm to
     * "frmMainFlow", while any other code sends neither field. It then adds fixed source fields,
     * the device model as station and the user name.
     */
    private fun getPermissionHttp(limit: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["fapp"] = "SYERP"
        when (limit) {
            "1" -> {
                map["ffunc"] = "1"
                map["ffrm"] = "frmMainFlow"
            }
            "2" -> {
                map["ffunc"] = "2"
                map["ffrm"] = "frmMainFlow"
            }
            "10" -> {
                map["ffunc"] = "10"
                map["ffrm"] = "frmMainFlow"
            }

            "21" -> {
                map["ffunc"] = "21"
                map["ffrm"] = "frmMainFlow"
            }
            "24" -> {
                map["ffunc"] = "24"
                map["ffrm"] = "frmMainFlow"
            }

            "29" -> {
                map["ffunc"] = "29"
                map["ffrm"] = "frmMainFlow"
            }

            "41" -> {
                map["ffunc"] = "41"
                map["ffrm"] = "frmMainFlow"
            }
            "56" -> {
                map["ffunc"] = "56"
                map["ffrm"] = "frmMainFlow"
            }
            "96" -> {
                map["ffunc"] = "96"
                map["ffrm"] = "frmMainFlow"
            }
            "962" -> {
                map["ffunc"] = "962"
                map["ffrm"] = "frmMainFlow"
            }

            "965" -> {
                map["ffunc"] = "965"
                map["ffrm"] = "frmMainFlow"
            }
            "9212" -> {
                map["ffunc"] = "9212"
                map["ffrm"] = "frmMainFlow"
            }
            "mnukcpd" -> {
                map["ffunc"] = "mnukcpd"
                map["ffrm"] = "frmMainFlow"
            }
            else -> {
            }
        }
        // These fields go into every request, whatever the code.
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        // 用户名
        map["fname"] = getUserBean().strUser
        val requestAddBean = RxHttp.postJson(getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser<String>(object : SimpleParser<String>() {})

        // The handler runs later, and another tap can change currentPosition before it does. For
        // example, after tapping 12 and then 13, the first reply sets currentPosition back to 12
        // before routing, which opens WuLiaoScanEditActivity.
        val position = currentPosition
        flow {
            emit(requestAddBean.await())
        }.onEach {
            KLog.e(WarehouseFragment@ this.javaClass, "exception", it)
            currentPosition = position
            succPermissionOrder(limit, it)
        }.catch {
            KLog.e(WarehouseFragment@ this.javaClass, "exception", it.message)
            erroPermissionOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Shows failures from the access check flow as a toast, including exceptions thrown inside
     * succPermissionOrder.
     */
    private fun erroPermissionOrder(it: Throwable) {
        showToastDefault(it.message)
    }

    /**
     * Parses the reply into a map and reads "code" as an Int; a missing or non-integer code
     * throws, and the flow's catch passes that to erroPermissionOrder. On 200 it picks the
     * activity by the code sent.
     */
    private fun succPermissionOrder(limit: String, responses: String?) {
        val jsonMap: Map<String, Any> = JSON.parseObject(responses)
        val code: Int = jsonMap["code"] as Int
        if (code == 200) {
            when (limit) {
                "1" -> {
                    jumpActivity(PurchaseInListActivity::class.java)
                }
                "2" -> {
                    //产品入库
                    jumpActivity(ProductInListActivity::class.java)
                }
                "10" -> {
                    //其他入库
                    jumpActivity(OtherInListActivity::class.java)
                }
                "21" -> {
                    // Reached from tile 4.
                    jumpActivity(SellOutListActivity::class.java)
                }
                "24" -> {
                    //生产领料
                    jumpActivity(ProductLingLiaoListActivity::class.java)
                }
                "29" -> {
                    //其他出库
                    jumpActivity(OtherOutListActivity::class.java)
                }

                "41" -> {
                    //调拨
                    jumpActivity(WareHouseChangeListActivity::class.java)
                }
                "56" -> {
                    //待检列表
                    jumpActivity(GoodsWaitCheckListActivity::class.java)
                }
                "96" -> {
                    //备料领料
                    jumpActivity(ProductBeiLiaoListActivity::class.java)
                }
                "962" -> {
                    //扫码编辑
                    when (currentPosition) {
                        // Positions 12 to 15 share code "962", so the screen is picked from
                        // currentPosition, restored to the tile this request was sent for.
                        12 -> {
                            // Positions outside 12 to 15 match no branch here, so nothing opens
                            // for them.
                            jumpActivity(WuLiaoScanEditActivity::class.java)
                        }
                        13 -> {
                            jumpActivity(WuLiaoScanEditReCheckActivity::class.java)
                        }
                        14 -> {
                            jumpActivity(WuLiaoAllotEditActivity::class.java)
                        }
                        15 -> {
                            jumpActivity(WuLiaoFindFSourceFBillnoEditActivity::class.java)
                        }
                    }
                }
                "965" -> {
                    // 单据跟踪
                    jumpActivity(DocumentsTrackActivity::class.java)
                }
                "9212" -> {
                    // Reached from tile 9, which sends "9212".
                    jumpActivity(ShelfListActivity::class.java)
                }
                "mnukcpd" -> {
                    //盘点
                    jumpActivity(StockTakingActivity::class.java)
                }
                else -> showToastDefault("===position===")

            }

        } else {
            // A denial shows the server's message field, cast as a nullable String.
            showToastDefault(jsonMap["message"] as String?)
        }

    }

    /**
     * The layout whose synthetic view references, such as rv_warehouse and ll_day_report, this
     * fragment uses.
     */
    override fun attachLayoutId(): Int {
        return R.layout.warehouse_fragment_layout
    }

}
