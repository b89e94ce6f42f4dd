/*
 * Offers four fixed period labels in a three-column grid and returns a code string for the tapped
 * one to the calling screen. The caller's FROM_INDEX decides whether taps are handled and under
 * which extra key the code is returned. Tapping the root frame closes the screen without setting a
 * result.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.base.BaseActivity

class TimeSelectActivity : BaseActivity() {
    //文本适配器
    private var adapter: TextAdapter? = null
    /**
     * setJumpData maps positions in this list to the returned codes.
     */
    private var mPersons = arrayListOf("三个月以内", "三个月以上", "六个月以上", "一年以上")

    /**
     * This is 0 when the extra is missing, and then item taps do nothing.
     */
    private var fromIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_select)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_parent_p503).setLayoutManager(
            GridLayoutManager(
                this,
                3
            )
        )
        adapter = TextAdapter(R.layout.pop_text_item_layout, mPersons)
        findViewById<RecyclerView>(R.id.rv_parent_p503).setAdapter(adapter)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(
            FROM_INDEX, 0
        )
    }

    private fun initListener() {
        findViewById<FrameLayout>(R.id.fl_root_p503).setOnClickListener(View.OnClickListener { v: View? -> finish() })
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (fromIndex != 0) {
                setJumpData(position)
            }
        }
    }

    /**
     * The argument is the tapped position. For example, position 2 returns "181", and position 3,
     * the last label, falls to else and returns "366".
     */
    private fun setJumpData(timeStr: Int) {
        val months: String
        months = when (timeStr) {
            0 -> "90"
            1 -> "91"
            2 -> "181"
            else -> "366"
        }
        val intent = Intent()
        // Code 3 returns the value as FILT_CONDITION, 5 as REQUEST_P8_CODE_FILT_CONDITION_RETURE
        // and 6 as REQUEST_CODE_RETURE. Any other nonzero code still finishes with RESULT_OK, but
        // the intent carries no extra.
        when (fromIndex) {
            FROM_STOCK_WAIT_TIME -> intent.putExtra(
                "FILT_CONDITION",
                months
            )
            FROM_SHOULD_RECEIVE_ACCOUNT -> intent.putExtra(
                "REQUEST_P8_CODE_FILT_CONDITION_RETURE",
                months
            )
            FROM_SHOULD_RECEIVED_DZD -> intent.putExtra(
                "REQUEST_CODE_RETURE",
                months
            )
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_STOCK_WAIT_TIME = 3
        const val FROM_SHOULD_RECEIVE_ACCOUNT = 5
        const val FROM_SHOULD_RECEIVED_DZD = 6
    }
}
