/*
 * Shows a list of query-type settings parsed from the JSON string returned by
 * setFunctionDivisionParams, lets the user toggle each row's expanded state and merge flag, and
 * passes the edited list back as JSON to initFunctionDivisionParams when the screen pauses.
 * onCreate must build the adapter in initView before initData fills mPersons and before
 * initListener attaches the click handler, because that attach is skipped while the adapter is
 * null. The adapter, the click handler and onPause all share mPersons, so edits change its beans
 * in place. A null or empty result shows the retry view, and both retry and pull-to-refresh run
 * initData again.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.QueryTypeSettingAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.QueryTypeSettingBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.github.nukc.stateview.StateView

class QueryTypeSettingActivity : BaseActivity() {
    private var stateView: StateView? = null
    private val mPersons = ArrayList<QueryTypeSettingBean>()
    private var adapter: QueryTypeSettingAdapter? = null

    //选中item的位置
    private var currentPosition = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_query_type_setting_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p297))
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.refresh_p297).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p297).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = QueryTypeSettingAdapter(R.layout.query_type_setting_item_layout,mPersons)
        // Only clicks on these three child views reach the item-child listener set in
        // initListener.
        adapter?.addChildClickViewIds(R.id.tv_subject_p297,R.id.iv_subject_open,R.id.iv_merge_p297)
        findViewById<RecyclerView>(R.id.rv_p297).adapter =adapter
    }

    private fun initData() {
        val result = setFunctionDivisionParams()
        if (UIUtils.isNull(result)) {
            stateView?.showRetry()
            // Each tap on retry runs initData again, which sets this listener again if the result
            // is still empty.
            stateView?.setOnRetryClickListener { initData() }
        } else {
            val persons = JSON.parseArray(result, QueryTypeSettingBean::class.java)
            // If parsing yields null or an empty list, the current rows and view state stay
            // unchanged.
            if (persons != null && persons.isNotEmpty()) {
                stateView?.showContent()
                mPersons.clear()
                mPersons.addAll(persons)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p297).setOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_p297).setOnRefreshListener {
            // The spinner is cleared at once because initData gets its data as a direct return
            // value rather than through a callback.
            findViewById<SwipeRefreshLayout>(R.id.refresh_p297).isRefreshing = false
            initData()
        }

        adapter?.setOnItemChildClickListener { adapter, view, position ->
            if (position!= currentPosition && currentPosition != -1) {
                mPersons[currentPosition].isSubjectOpen = 0
                adapter.notifyItemChanged(currentPosition)
            }
            currentPosition = position
            val persons = mPersons[position]
            when(view.id){
                R.id.tv_subject_p297,
                R.id.iv_subject_open->{
                    persons.isSubjectOpen = if (persons.isSubjectOpen == 0) 1 else 0
                }

                R.id.iv_merge_p297->{
                    // Swaps "1" and "0"; any other value, including null, becomes "0", so "2"
                    // turns into "0".
                    persons.ismerge = when(persons.ismerge){
                        "1" -> "0"
                        "0" -> "1"
                        else -> "0"
                    }
                }
            }
            adapter.notifyItemChanged(currentPosition)
        }
    }

    override fun onPause() {
        super.onPause()
        if (mPersons.isNotEmpty()) {
            // Edits are written back each time the screen pauses; an empty list is never written.
            val s = JSONArray.toJSON(mPersons).toString()
            KLog.e(javaClass, "exception", s)
            initFunctionDivisionParams(s)
        }
    }
}
