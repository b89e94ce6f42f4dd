/*
 * Runs a three-step province, city and area picker in one RecyclerView, with a three-tab TabLayout
 * that mirrors the current step, and returns the joined choice to the caller. District data is
 * loaded once into local lists and maps. Each item tap fills the next level's list from the map
 * keyed by the parent name, swaps the adapter contents, advances mMode and relabels and selects
 * the next tab. mMode must always name the list the adapter is showing, because item positions
 * index into that list. Back presses and tab taps reload cached lists, and the final area tap sets
 * the result and finishes.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.AddressAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.DistrictUtils
import com.MibeNex.app.utils.KLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_address_list_layout.*

class AddressActivity : BaseActivity() {

    // One adapter serves all three levels; its contents are swapped with setList instead of
    // building a new adapter per level.
    private var adapter: AddressAdapter? = null

    /**
     * 当前显示级别模式
     * 0代表省份级，1代表城市级，2代表区域级
     */
    private var mMode = PROVINCE
    // Maps a province name to its cities, while mAreaMap maps a city name to its areas, so an area
    // lookup needs only the city name.
    private val mCityMap: HashMap<String, ArrayList<String>> = HashMap()
    private val mAreaMap = HashMap<String, ArrayList<String>>()

    //省份缓存
    private val mProvinceList = ArrayList<String>()

    //城市缓存
    private val mCityList = ArrayList<String>()

    //地区缓存
    private val mAreaList = ArrayList<String>()

    //从哪里进入
    private var indexFrom = -1


    //选择的省份
    private var mProvince = ""
    // mCity is reset when a new province is picked, so a city from an earlier province does not
    // carry over.
    private var mCity = ""
    private var mArea = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list_layout)
        // initView must run before initListener, because the listeners reach the adapter through a
        // safe call that would silently do nothing while adapter is still null.
        initView()
        initData()
        initListener()
    }


    private fun initView() {

        val districtUtils = DistrictUtils(this)

        //获取省份数据
        mProvinceList.clear()
        mProvinceList.addAll(districtUtils.provinceList)

        //城市数据
        mCityMap.clear()
        // The cast checks only that the object is a HashMap; the erased key and element types are
        // not checked at runtime.
        mCityMap.putAll(districtUtils.citisDatasMap as HashMap<String, ArrayList<String>>)

        //地区数据
        mAreaMap.clear()
        mAreaMap.putAll(districtUtils.districtDatasMap as HashMap<String, ArrayList<String>>)

        rv_p76.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The adapter gets its own list: setList() refills the adapter's list in place, which
        // would otherwise overwrite the province list with cities and areas.
        adapter = AddressAdapter(R.layout.address_item_layout, ArrayList(mProvinceList))
        adapter?.apply {
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight)
        }
        rv_p76.adapter = adapter
    }

    private fun initData() {
        //获取从哪里进入
        indexFrom = intent.getIntExtra(FROM_INDEX, -1)

        //添加默认属性
        tl_p76_table.addTab(tl_p76_table.newTab().setText("请选择"))
        // The tabs are created here so that positions 0, 1 and 2 match PROVINCE, CITY and AREA.
        // They are added before initListener registers the tab listener, so the automatic
        // selection of the first tab does not reach tabClickListener.
        tl_p76_table.addTab(tl_p76_table.newTab().setText(""))
        tl_p76_table.addTab(tl_p76_table.newTab().setText(""))

    }

    private fun initListener() {

        v_p76_back.setOnClickListener { finish() }

        //RecyclerView适配器监听
        adapter?.setOnItemClickListener { adapter, view, position ->
            when (mMode) {
                // position is read against the list that matches mMode, which must be the list the
                // adapter currently shows.
                PROVINCE -> {//省份级
                    //选择省份
                    mProvince = mProvinceList[position]
                    mCity = ""
                    mAreaList.clear()

                    //加载城市列表
                    mCityList.clear()
                    // Casting the lookup to a non-null ArrayList throws if this province name has
                    // no key in mCityMap.
                    mCityList.addAll(mCityMap[mProvince] as ArrayList<String>)

                    this.adapter?.setList(mCityList)

                    //改变模式
                    mMode = CITY

                    //改变 Tab 状态
                    tl_p76_table.getTabAt(0)?.text = mProvince
                    tl_p76_table.getTabAt(1)?.text = "请选择"
                    tl_p76_table.getTabAt(2)?.text = ""
                    // select() fires onTabSelected, which runs tabClickListener for position 1 and
                    // sets the city list and CITY mode a second time; since both were already set
                    // above, that pass changes nothing.
                    tl_p76_table.getTabAt(1)?.select()

                }

                CITY -> {//城市级

                    //保存选择的城市
                    mCity = mCityList[position]
                    //加载地区列表
                    mAreaList.clear()

                    // A city name missing from mAreaMap makes this cast throw, as with cities.
                    mAreaList.addAll(mAreaMap[mCity] as ArrayList<String>)

                    this.adapter?.setList(mAreaList)

                    //改变模式
                    mMode = AREA

                    //改变 Tab 状态
                    tl_p76_table.getTabAt(1)?.text = mCity
                    tl_p76_table.getTabAt(2)?.text = "请选择"
                    tl_p76_table.getTabAt(2)?.select()
                }

                // For example, province "A", city "B" and area "C" produce the result "A B C".
                AREA -> {//地区级

                    //保存选择的区县
                    mArea = mAreaList[position]

                    //所有的组成新的字符串
                    val resultStr = String.format("%s %s %s", mProvince, mCity, mArea)

                    KLog.e(javaClass, "exception", resultStr)

                    addressResult(resultStr)
                }
            }

        }

        //Tab 监听
        tl_p76_table.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Fires for user taps and also for the select() calls made in the item listener.
            override fun onTabSelected(tab: TabLayout.Tab) {
                KLog.e(javaClass, "exception", tab.text)
                tabClickListener(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                KLog.e(javaClass, "exception", tab.text)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                KLog.e(javaClass, "exception", tab.text)
            }

        })
    }

    // Steps back one level by mode and list only; the tab labels are left unchanged. At province
    // level the activity closes without setting a result here.
    override fun onBackPressed() {
        when (mMode) {
            PROVINCE -> {//省份级
                finish()
            }
            CITY -> {//城市级
                mMode = PROVINCE
                adapter?.setList(mProvinceList)
                rv_p76?.scrollToPosition(0)
            }

            AREA -> {//地区级
                mMode = CITY
                adapter?.setList(mCityList)
                rv_p76?.scrollToPosition(0)
            }
        }
    }


    private fun tabClickListener(tab: TabLayout.Tab) {

        // Tab positions are matched against the mode constants. A tab opened before its level was
        // reached shows whatever that cached list holds, which may be empty.
        when (tab.position) {
            PROVINCE -> {//省份级
                adapter?.setList(mProvinceList)
                mMode = PROVINCE
            }
            CITY -> {//城市级
                adapter?.setList(mCityList)
                mMode = CITY
            }

            AREA -> {//地区级
                adapter?.setList(mAreaList)
                mMode = AREA
            }
        }
    }

    private fun addressResult(result: String) {
        val intent = Intent()
        // The extra's key depends on indexFrom. Any other value, including the default -1, still
        // returns RESULT_OK, but with no extra.
        when (indexFrom) {
            SUPPLIER_FROM -> intent.putExtra(AddSupplierActivity.ADDRESS_SELECT_RESULT, result)//供应商地址
            CONTACT_FROM -> intent.putExtra("ADDRESS_SELECT_RESULT", result)
            CLIENT_RELATIONSHIP_FROM -> intent.putExtra("SETTLEMENT_TYPE_NAME", result)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        /**
         * Callers pass one of these under FROM_INDEX to choose which key addressResult writes.
         */
        const val SUPPLIER_FROM = 11
        const val CONTACT_FROM = 12
        const val CLIENT_RELATIONSHIP_FROM = 13
        /**
         * These values also serve as the tab positions.
         */
        private const val PROVINCE = 0
        private const val CITY = 1
        private const val AREA = 2
    }
}
