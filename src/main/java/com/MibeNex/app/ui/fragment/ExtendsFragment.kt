/*
 * Shows a three-column grid of entries read from a string array resource, plus a header panel of
 * three counts that can be collapsed. Tapping grid position 0 to 4 posts a permission check
 * carrying that position's function code. A code 200 reply opens the matching list activity; any
 * other reply shows its message as a toast. Tapping the panel fetches the counts into three text
 * views, and tapping the title toggles the panel and saves its visibility under key 5. Each
 * request runs as a one-value flow in lifecycleScope, and failures reach a toast handler.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ExtendsFragmentAdapter
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.HeadOrderBean
import com.MibeNex.app.ui.activity.ExpensesListActivity
import com.MibeNex.app.ui.activity.MoneyApplyListActivity
import com.MibeNex.app.ui.activity.MoneyPayListActivity
import com.MibeNex.app.ui.activity.MoneyReceiveListActivity
import com.MibeNex.app.ui.activity.PayApplyListActivity
import com.MibeNex.app.ui.activity.Setting02Activity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import kotlinx.android.synthetic.main.extend_fragment_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

/**
 * Describe :
 *     外设界面
 */
class ExtendsFragment : LazyLoadFragment() {

    /**
     * Created in initView. initListener attaches the item listener through a safe call, so if
     * initView has not run first, taps on the grid do nothing.
     */
    private var adapter: ExtendsFragmentAdapter? = null

    private val itemList =ArrayList<String>()

    /**
     * Set in injectPresenter and used for the layout manager and every Intent; it stays null until
     * then.
     */
    private var mContext: Context? = null

    override fun attachLayoutId(): Int {
        return R.layout.extend_fragment_layout
    }


    override fun injectPresenter() {
        mContext=context
    }


    override fun initView() {
        // Clearing first keeps a repeated initView from adding the resource entries a second time.
        itemList.clear()
        itemList.addAll(arrayListOf(*resources.getStringArray(R.array.extend_item)))
        rv_extend.layoutManager = GridLayoutManager(mContext, 3)
        adapter = ExtendsFragmentAdapter(R.layout.bottom_item_fragment_rv_item_layout, itemList)
        rv_extend.adapter = adapter
    }

    override fun initDate() {
        // Restores the panel from the flag stored under key 5, the same key the title toggle
        // writes.
        ll_day_report.visibility=if (getHeadVisibility(5)){
            View.VISIBLE
        }else View.GONE
    }


    override fun initListener() {
        tv_extend_setting.setOnClickListener {
            baseStartActivity(mContext,Intent(mContext,Setting02Activity::class.java))
        }
        // Only positions 0 to 4 react; any other index falls through the when and does nothing.
        adapter?.setOnItemClickListener { _, _, position ->
            when(position){
                0->{
                    requestPermission(position)
                }
                1->{
                    requestPermission(position)
                }
                2->{
                    requestPermission(position)
                }
                3->{
                    requestPermission(position)
                }
                4->{
                    requestPermission(position)
                }
            }
        }

        ll_day_report.setOnClickListener {
            headInfo()
        }
        tv_title_extend.setOnClickListener {
            ll_day_report.visibility=if (ll_day_report.visibility==View.VISIBLE){
                View.GONE
            }else View.VISIBLE
            setHeadVisibility(5,ll_day_report.visibility==View.VISIBLE)
        }
    }
    /**
     *  权限验证接口
     */
    private fun requestPermission(position: Int){
        val map: java.util.HashMap<String, String> = java.util.HashMap<String, String>()
        // The position picks the ffunc code here and the activity in succPermission, so both when
        // blocks must keep the same order. For example, index 2 sends 1000208 and opens
        // MoneyApplyListActivity.
        when(position){
            0->{
                map["ffunc"]="1000201"
            }
            1->{
                map["ffunc"]="1000202"
            }
            2->{
                map["ffunc"]="1000208"
            }
            3->{
                map["ffunc"]="1000204"
            }
            4->{
                map["ffunc"]="1000206"
            }
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "frmMainFlow"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().getStrUser()
        // toParser only builds the Await. The request is sent when await() runs inside the flow,
        // once launchIn starts collecting.
        val response: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // catch comes after onEach, so an exception thrown while handling the reply also reaches
        // erroPermission.
        flow<String> {
            emit(response.await())
        }.onEach( action = {
            KLog.e(javaClass, "exception", arrayOf<Any?>(it))
            succPermission(it,position)
        }).catch{
                e->
            KLog.e(javaClass, "exception", arrayOf<Any?>(e.message))
            erroPermission(e)
        }.launchIn(lifecycleScope)
    }

    private fun succPermission(responses: String,index: Int) {
        val parseObject: JSONObject = JSON.parseObject(responses)

        // A missing or non-integer code makes this cast throw. Because this runs inside onEach,
        // the flow's catch turns that into a toast.
        if ((parseObject["code"] as Int)==200){
            when(index){
                0->{
                    baseStartActivity(mContext, Intent(mContext,MoneyReceiveListActivity::class.java))
                }
                1->{
                    baseStartActivity(mContext, Intent(mContext,MoneyPayListActivity::class.java))
                }
                2->{
                    baseStartActivity(mContext, Intent(mContext,MoneyApplyListActivity::class.java))
                }
                3->{
                    baseStartActivity(mContext, Intent(mContext,PayApplyListActivity::class.java))
                }
                4->{
                    baseStartActivity(mContext, Intent(mContext,ExpensesListActivity::class.java))
                }
            }
        }else{
            UIUtils.showToastDefault(parseObject["message"].toString())
        }
    }

    /**
     * Shows the exception's message, whether the request failed or handling the reply threw.
     */
    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    override fun fetchData() {
    }

    /**
     *  头部订单数量回显
     */
    private fun headInfo() {
        // While the panel is hidden, no count request is sent.
        if (View.GONE==ll_day_report.visibility){
            return
        }

        // Posts with no body fields. The reply is handled as a string and parsed into
        // HeadOrderBean in succHead.
        val response: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/kzData"))
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(response.await())
        }.onEach( action = {
            KLog.e(javaClass, "exception", arrayOf<Any?>(it))
            succHead(it)
        }).catch{
                e->
            KLog.e(javaClass, "exception", arrayOf<Any?>(e.message))
            erroHead(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroHead(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succHead(responses: String) {
        // An empty reply is reported as abnormal data and is never parsed.
        if (UIUtils.isNull(responses)){
            UIUtils.showToastDefault("返回数据异常")
            return
        }
        val parseObject: HeadOrderBean = JSON.parseObject(responses,HeadOrderBean::class.java)
        // Only a code 200 reply touches the three count views. Each field is turned into a string
        // and formatted by getNumBigDecimal before display.
        if (parseObject.code==200){
            parseObject.result.apply {
                tv_day_01.text= UIUtils.getNumBigDecimal(censhu.toString())
                tv_day_02.text= UIUtils.getNumBigDecimal(chajian.toString())
                tv_day_03.text= UIUtils.getNumBigDecimal(baobiao.toString())
            }
        }else{
            UIUtils.showToastDefault(parseObject.message)
        }
    }
}
