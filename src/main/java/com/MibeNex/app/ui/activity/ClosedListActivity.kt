/*
 * Lets the user pick one entry from the closed_item_list string array and sends it back to the
 * calling screen. initData copies the array into mPerson, which the TextAdapter shows. A tap
 * returns the entry's text and row position only when the screen was opened with a FROM_INDEX
 * extra.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.TextAdapter
import com.MibeNex.app.base.BaseActivity

import java.util.ArrayList

class ClosedListActivity : BaseActivity(){

    private var adapter: TextAdapter? = null
    private var mPerson = ArrayList<String>()
    private var fromIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_closed_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_closed_p269).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = TextAdapter(R.layout.pop_text_item_layout, mPerson)
        findViewById<RecyclerView>(R.id.rv_closed_p269).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        val stringArray = resources.getStringArray(R.array.closed_item_list)
        // The resource array is copied into a list so it can be added to the adapter's backing
        // list.
        val list: List<String> = mutableListOf<String>().apply {
            addAll(arrayListOf(*stringArray))
        }
        mPerson.clear()
        mPerson.addAll(list)
        adapter?.notifyDataSetChanged()
    }


    private fun initListener() {
        // Closing here sets no result, so the caller gets Android's default RESULT_CANCELED.
        findViewById<LinearLayout>(R.id.ll_closed_p269).setOnClickListener {
            finish()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val s = mPerson[position]
            // -1 means the screen was opened without a FROM_INDEX extra, so taps are ignored.
            if (fromIndex != -1) {
                resultReturn(position, s)
            }
        }
    }

    private fun resultReturn(position: Int, bean : String) {
        val data = Intent()
        val list = ArrayList<String>()
        list.add(bean)
        // The position is sent as a string; tapping the third row gives the entry's text followed
        // by "2".
        list.add(position.toString()+"")
        // Only FILT_CONDITION_FROM (3) adds the extra; any other value still returns RESULT_OK,
        // with an Intent that has no data.
        when (fromIndex) {
            FILT_CONDITION_FROM -> data.putExtra("SELL_PERSON_REQUEST_BEAN", list)
        }
        setResult(RESULT_OK, data)
        finish()
    }

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FILT_CONDITION_FROM = 3
    }

}
