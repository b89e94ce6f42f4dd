package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.MessageReciveAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MessageReciveBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_message_receiver.*

class ReciveMessageActivity : BaseActivity() {

    private val mPerson = ArrayList<MessageReciveBean>()
    private var adapter: MessageReciveAdater? = null
    private var stateView: StateView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_receiver)
        initView()
        if (savedInstanceState == null) initData() else refreshData("")
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p199_root)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p199_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        rv_p199_order.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = MessageReciveAdater(R.layout.message_item_layout, mPerson)
        rv_p199_order.adapter = adapter
    }

    private fun initData() {
        // A missing extra gives null, which refreshData handles like an empty string.
        val remoteData = intent.getStringExtra(KEY_MESSAGE_BEAN)
        refreshData(remoteData)
    }

    private fun initListener() {
        iv_p199_back.setOnClickListener {
            val intent = Intent()
            // Tells the caller the screen was left through its back icon.
            intent.putExtra("RESULT_MESSAGE_RECIVE", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // An empty string adds no new message, so retry only reloads the stored list.
                refreshData("")
            }

        })

        sw_p199_refresh.setOnRefreshListener {
            // Same as retry: reloads the stored list without adding a message.
            refreshData("")
            sw_p199_refresh.isRefreshing = false
        }
        // Mark every message as read ("2")
        iv_p199_clear_un_read.setOnClickListener {
            mPerson.forEach {
                it.isRead = "2"
            }
            adapter?.notifyDataSetChanged()
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
            val intent = Intent(this, MessageReciveDetailActivity::class.java)
            baseStartActivityForResult(intent, REQUEST_CODE_MESSAGE_DETAIL)
        }
    }

    private var currentPosition = 0

    // Reloads the stored messages and puts a newly received one (unread, "1") at the top
    private fun refreshData(remoteData: String?) {
        KLog.e(javaClass, "exception", remoteData)
        if (mPerson.isNotEmpty()) {
            UIUtils.setValue("KEY_MESSAGE_RECIVE_LIST", JSON.toJSONString(mPerson))
        }
        mPerson.clear()
        val localList = ArrayList<MessageReciveBean>()
        val localMessage = UIUtils.getStrValue("KEY_MESSAGE_RECIVE_LIST")
        if (!UIUtils.isNull(localMessage)) {
            val parseArray = JSON.parseArray(localMessage, MessageReciveBean::class.java)
            localList.addAll(parseArray as ArrayList<MessageReciveBean>)
        }
        if (!UIUtils.isNull(remoteData)) {
            val parseObject = JSON.parseObject(remoteData, MessageReciveBean::class.java)
            // Any time in the payload is replaced by the moment it is shown here.
            parseObject.time = UIUtils.getCurrentTime()
            parseObject.isRead = "1"
            localList.add(0, parseObject)
        }
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (!localList.isEmpty()) {
                mPerson.addAll(localList)
            } else {
                // With nothing stored and no new message, the empty_data retry view is shown.
                stateView?.showRetry()
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        // Saving on stop is what keeps a newly received message and the read marks, because
        // a new screen rebuilds the list from this stored value plus its argument.
        UIUtils.setValue("KEY_MESSAGE_RECIVE_LIST", JSON.toJSONString(mPerson))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The item is marked read only when the detail screen returns an Intent; a result without
        // data leaves it unread.
        data ?: return
        when (requestCode) {
            REQUEST_CODE_MESSAGE_DETAIL -> {
                // currentPosition holds the row clicked just before the detail screen was opened.
                val bean = mPerson[currentPosition]
                bean.isRead = "2"
                adapter?.notifyItemChanged(currentPosition)
            }
        }
    }

    companion object {
        const val KEY_MESSAGE_BEAN = "KEY_MESSAGE_BEAN"
        private const val REQUEST_CODE_MESSAGE_DETAIL = 3
    }
}
