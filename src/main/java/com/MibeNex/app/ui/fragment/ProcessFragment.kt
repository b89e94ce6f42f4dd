/*
 * Drives a production-process dashboard: a three-column grid of action labels, role-based panels
 * and an optional daily-statistics header. Tapping a grid cell turns its position into an action
 * code from "1" to "10" and posts an access check. The same code later picks the activity to open,
 * but only when the server answers with code 200; otherwise the server message is shown as a
 * toast. The refresh panel posts a separate request and writes each returned count into a text
 * view chosen by its FAction value. mContext, set in injectPresenter, feeds the grid layout
 * manager and every Intent, and the adapter must exist before initListener attaches the item
 * click.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProcessFragmentAdapter
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.TodayDataBean
import com.MibeNex.app.ui.activity.AddProcessCompleteNOStartActivity
import com.MibeNex.app.ui.activity.AddProcessRepairCompleteActivity
import com.MibeNex.app.ui.activity.FirstCheckActivity
import com.MibeNex.app.ui.activity.ProcessCompleteListActivity
import com.MibeNex.app.ui.activity.ProcessDebugMachineListActivity
import com.MibeNex.app.ui.activity.ProcessPauseActivity
import com.MibeNex.app.ui.activity.ProcessRepairStartActivity
import com.MibeNex.app.ui.activity.ProcessStartActivity
import com.MibeNex.app.ui.activity.ProcessStartSecondActivity
import com.MibeNex.app.ui.activity.ProcessTimeListActivity
import com.MibeNex.app.ui.activity.ProcessWarningListActivity
import com.MibeNex.app.ui.activity.RandomCheckActivity
import com.MibeNex.app.ui.activity.Setting02Activity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.product_fragment_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

class ProcessFragment : LazyLoadFragment(){
    /**
     * Labels from R.array.producted_item, in array order. A cell's index here decides which action
     * code is sent, so reordering the array changes which screen each cell opens.
     */
    private val itemList = ArrayList<String>()
    private var adapter: ProcessFragmentAdapter?=null
    /**
     * Stays null until injectPresenter assigns it.
     */
    private var mContext : Context? = null
    /**
     * Role flags, filled from UIUtils at the start of initView and read only there to choose panel
     * visibility.
     */
    private var xingYiTeng=false
    private var fuZeRen=false

    override fun attachLayoutId(): Int {
        return R.layout.product_fragment_layout
    }

    override fun initView() {
        xingYiTeng= UIUtils.isXingYiTeng()
        fuZeRen= UIUtils.isFuZeRen()
        // Cleared before refilling so a repeated initView does not add the labels twice.
        this.itemList.clear()
        val allModelList =
            arrayListOf<String>(*resources.getStringArray(R.array.producted_item))
        this.itemList.addAll(allModelList)

        // Three cases: both flags true shows the upper panel, lower panel and divider; xingYiTeng
        // alone shows only the lower panel; otherwise the upper panel and divider are shown, and
        // the lower panel keeps whatever visibility the layout gives it.
        if(xingYiTeng){
            if(fuZeRen){
                ll_producted_fragment_up.visibility= View.VISIBLE
                ll_producted_fragment_down.visibility= View.VISIBLE
                v_producted_fragment_line.visibility= View.VISIBLE
            }else{
                ll_producted_fragment_up.visibility= View.GONE
                ll_producted_fragment_down.visibility= View.VISIBLE
                v_producted_fragment_line.visibility= View.GONE
            }
        }else{
            ll_producted_fragment_up.visibility= View.VISIBLE
            v_producted_fragment_line.visibility= View.VISIBLE
        }

        // Three cells per row, so for example ten labels would fill four rows (3+3+3+1).
        rv_product.layoutManager = GridLayoutManager(mContext, 3)
        adapter = ProcessFragmentAdapter(R.layout.bottom_item_fragment_rv_item_layout, itemList)
        rv_product.adapter = adapter
    }

    override fun injectPresenter() {
        mContext =context
    }
    override fun initDate() {
        //当前大项标题
        if (getHeadVisibility(2))  ll_day_refresh.visibility= View.VISIBLE else ll_day_refresh.visibility= View.GONE
    }

    override fun fetchData() {
    }


    override fun initListener() {
        // Has no effect while the panel is hidden, because todayDataHttp returns early when it is
        // GONE.
        ll_day_refresh.setOnClickListener {
            todayDataHttp()
        }
        tv_product_setting.setOnClickListener {
            baseStartActivity(mContext, Intent(mContext,
                Setting02Activity::class.java))
        }
        tv_title_process.setOnClickListener {
            // Flips the panel and stores the new state under key 2, which initDate reads back.
            ll_day_refresh.visibility= if(ll_day_refresh.visibility==View.VISIBLE){
                View.GONE
            }else{
                View.VISIBLE
            }
            setHeadVisibility(2,ll_day_refresh.visibility==View.VISIBLE)
        }
        // Uses a safe call, so if the adapter has not been created yet, no item listener is set.
        // Positions 0 to 9 map to codes "1" to "10", one higher than the index; any other position
        // falls back to "4".
        adapter?.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    getPermissionHttp("1")
                }
                1 -> {
                    getPermissionHttp("2")
                }
                2 -> {
                    getPermissionHttp("3")
                }
                3 -> {
                    getPermissionHttp("4")
                }
                4 -> {
                    getPermissionHttp("5")
                }
                5 -> {
                    getPermissionHttp("6")
                }
                6 -> {
                    getPermissionHttp("7")
                }
                7 -> {
                    getPermissionHttp("8")
                }
                8 -> {
                    getPermissionHttp("9")
                }
                9 -> {
                    getPermissionHttp("10")
                }
                else -> {
                    getPermissionHttp("4")
                }
            }

        }
        // All four counters open the same list screen and differ only in the FROM_INDEX extra.
        tv_waring_num.setOnClickListener {
            val intent = Intent(mContext, ProcessWarningListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProcessWarningListActivity.INDEX_WARNING)
            baseStartActivity(mContext, intent)
        }
        tv_emergency_num.setOnClickListener {
            val intent = Intent(mContext, ProcessWarningListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProcessWarningListActivity.INDEX_EMERGENCY)
            baseStartActivity(mContext, intent)
        }
        tv_un_complete_mime.setOnClickListener {
            val intent = Intent(mContext, ProcessWarningListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProcessWarningListActivity.INDEX_MIME_NO_COMPLETE)
            baseStartActivity(mContext, intent)
        }
        tv_receiver_mime.setOnClickListener {
            val intent = Intent(mContext, ProcessWarningListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProcessWarningListActivity.INDEX_MIME_RECEIVER)
            baseStartActivity(mContext, intent)
        }

    }
    /**
     * Builds the access-check body. The ffunc/ffrm pair depends on the action code, e.g. "2" sends
     * Save/224 and "1" sends 99/frmMainFlow. A code with no branch leaves both keys out. The same
     * code string is passed on to succPermissionOrder to choose the target screen.
     */
    private fun getPermissionHttp(position:String) {
        val mapParam =HashMap<String, Any>()
        mapParam["fapp"] ="SYERP"
        when(position){
            "1"->{//开工单
                mapParam["ffunc"] ="99"
                mapParam["ffrm"] = "frmMainFlow"
            }
            "2"->{//暂停
                mapParam["ffunc"] ="Save"
                mapParam["ffrm"] = "224"
            }
            "3"->{//完工
                mapParam["ffunc"] ="Save"
                mapParam["ffrm"] = "224"
            }
            "4"->{//工时录入
                mapParam["ffunc"] ="225"
                mapParam["ffrm"] = "frmMainFlow"
            }
            "5"->{//首检
                mapParam["ffunc"] ="Save"
                mapParam["ffrm"] = "224"
            }
            "6"->{//随机检查
                mapParam["ffunc"] ="Save"
                mapParam["ffrm"] = "224"
            }
            "7"->{//无开工完工
                mapParam["ffunc"] ="Save"
                mapParam["ffrm"] = "224"
            }
            "8"->{//维修开工
                mapParam["ffunc"] ="99"
                mapParam["ffrm"] = "frmMainFlow"
            }
            "9"->{//维修完工
                mapParam["ffunc"] ="Save"
                mapParam["ffrm"] = "224"
            }
            "10"->{//调试开工/完工
                mapParam["ffunc"] ="225"
                mapParam["ffrm"] = "frmMainFlow"
            }
        }
        mapParam["FSrcMac"] ="1"//固定值
        mapParam["recover"] ="1"//固定值
        // The device model and the current user's strUser identify the caller. The stats request
        // sends fname instead.
        mapParam["Fstation"] = Build.MODEL
        mapParam["fname"] = UIUtils.getUserBean().strUser

        // Collected in lifecycleScope, so the request is cancelled along with that scope. catch
        // sits after onEach, so a failure inside succPermissionOrder, such as a bad cast, ends in
        // the same toast as a network error.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(mapParam)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succPermissionOrder(position, it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroPermissionOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succPermissionOrder(position:String, responses: String) {
        // The response must be a JSON object. If code is missing or not an Int, the cast throws
        // and the flow's catch handles it.
        val map: MutableMap<String, Any> = JSON.parseObject(responses)
        val code = map["code"] as Int
        val message = map["message"] as String?
        if (code == 200) {
            // Stays null for a code with no branch, so nothing is started.
            var intent: Intent? = null
            when(position){
                "1"->{//开工单
                    // Start order has two screens: getGxTypeAction() == 1 opens
                    // ProcessStartActivity, and any other value opens ProcessStartSecondActivity.
                    intent = if(UIUtils.getGxTypeAction()==1){
                        Intent(mContext, ProcessStartActivity::class.java)
                    }else{
                        Intent(mContext, ProcessStartSecondActivity::class.java)
                    }
                }
                "2"->{//暂停
                    intent = Intent(mContext, ProcessPauseActivity::class.java)
                }
                "3"->{//完工
                    intent = Intent(mContext, ProcessCompleteListActivity::class.java)
                }
                "4"->{//工时录入
                    intent = Intent(mContext, ProcessTimeListActivity::class.java)
                }
                "5"->{//首检
                    intent = Intent(mContext, FirstCheckActivity::class.java)
                }
                "6"->{//随机检查
                    intent = Intent(mContext, RandomCheckActivity::class.java)
                }
                "7"->{//无开工完工记录
                    intent = Intent(mContext, AddProcessCompleteNOStartActivity::class.java)
                }
                "8"->{//维修开工
                    intent = Intent(mContext, ProcessRepairStartActivity::class.java)
                }
                "9"->{//维修完工
                    intent = Intent(mContext, AddProcessRepairCompleteActivity::class.java)
                }
                "10"->{//调试开工/完工
                    intent = Intent(mContext, ProcessDebugMachineListActivity::class.java)
                }
            }
            if (intent != null) {
                baseStartActivity(mContext, intent)
            }
        } else {
            // message may be null here. It is passed through unchanged.
            UIUtils.showToastDefault(message)
        }
    }

    //当日数据统计
    private fun todayDataHttp() {
        // Skips the request entirely while the stats panel is hidden.
        if(View.GONE==ll_day_refresh.visibility) return
        val mapParam =HashMap<String, Any>()
        // Uses the user bean's fname, not strUser as in the access check.
        mapParam["Fname"] = UIUtils.getUserBean().fname

        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/headindex"))
            .addAll(mapParam)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)

    }
    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(response: String) {
        // The response is mapped onto TodayDataBean. A non-200 code shows the bean's message and
        // leaves the counters as they were.
        val dataBean=JSON.parseObject(response, TodayDataBean::class.java)
        if(dataBean.code==200){
            dataBean.result.forEach{
                // FAction 1 to 3 fill the plain day counters, and 4 to 7 fill the four clickable
                // counters with a text prefix. Other FAction values are ignored, and a missing
                // action leaves its view unchanged.
                when(it.FAction){
                    1 ->{//当日报工数
                        tv_day_01.text=UIUtils.nullClear(it.fcnt.toString())
                    }
                    2 ->{//当日完工数
                        tv_day_02.text=UIUtils.nullClear(it.fcnt.toString())
                    }
                    3 ->{//当日报废数
                        tv_day_03.text=UIUtils.nullClear(it.fcnt.toString())
                    }
                    4 ->{//未完工报警
                        // fcnt is formatted into the label first and nullClear is applied to the
                        // whole string, so the prefix is always kept.
                        tv_waring_num.text=UIUtils.nullClear(String.format("未完工警告：%s",it.fcnt.toString()))
                    }
                    5 ->{//紧急
                        tv_emergency_num.text=UIUtils.nullClear(String.format("紧急：%s",it.fcnt.toString()))
                    }
                    6 ->{//我的未完工数
                        tv_un_complete_mime.text=UIUtils.nullClear(String.format("我的未完工：%s",it.fcnt.toString()))
                    }
                    7 ->{//我的接收数
                        tv_receiver_mime.text=UIUtils.nullClear(String.format("我的接收：%s",it.fcnt.toString()))
                    }
                }
            }
        }else{
            UIUtils.showToastDefault(dataBean.message)
        }
    }

}
