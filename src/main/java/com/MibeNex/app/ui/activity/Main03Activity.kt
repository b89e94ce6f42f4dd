package com.MibeNex.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.MibeNex.app.R
import com.MibeNex.app.adapter.LeftAdapter
import com.MibeNex.app.adapter.MainVPAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.bean.ComponyBean
import com.MibeNex.app.ui.fragment.BasicsFragment
import com.MibeNex.app.ui.fragment.ExtendsFragment
import com.MibeNex.app.ui.fragment.NingXinFragment
import com.MibeNex.app.ui.fragment.OrderFragment
import com.MibeNex.app.ui.fragment.ProcessFragment
import com.MibeNex.app.ui.fragment.ReportFormsFragment
import com.MibeNex.app.ui.fragment.WarehouseFragment
import com.MibeNex.app.utils.DeviceIdUtil
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.TabLayoutMediator
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.material.tabs.TabLayout

import java.io.Serializable

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_main_03_layout.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class Main03Activity : BaseActivity() {
    private var mResultLists: MutableList<ComponyBean.ResultBean> = mutableListOf()
    private var mFragments: MutableList<LazyLoadFragment>  = mutableListOf()
    private var pagerAdapter: MainVPAdapter? = null
    private val titles: MutableList<String> = mutableListOf()
    private var popClientView: PopupWindow? = null
    private var inflateClientView: View? = null
    private var tvPopMessage: TextView? = null
    private var tvPopSure: TextView? = null
    private var leftAdapter: LeftAdapter? = null
    private var mLeft: MutableList<String> = mutableListOf()
    private var IS_OPEN = false
    private var bottomIndex: String = "1,2,3,4,5,6"
    private var codeStatus = 0
    private var isFirstPage: Boolean = true
    private var isDragPage: Boolean = false
    private var messageStatus: String = ""

    companion object {
        const val COMPONY_INFO = "COMPONY_INFO"
        const val RESULT_MESSAGE_RECIVE = "RESULT_MESSAGE_RECIVE"
        const val SERVER_TELEPHONE = "000-00000000"
        /** 授权服务器地址的设置项，未设置时为默认地址 */
        const val KEY_LICENCE_SERVER = "KEY_LICENCE_SERVER"
        const val LICENCE_SERVER = "http://203.0.113.10:7072"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_03_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflateClientView = View.inflate(this, R.layout.pop_update_client_message_layout, null)
        tvPopMessage = inflateClientView?.findViewById(R.id.tv_message_p321)
        tvPopSure = inflateClientView?.findViewById(R.id.tv_sure_p321)
        mLeft.clear()
        mLeft.addAll(resources.getStringArray(R.array.activity_left).toList())
        rv_left_p618?.layoutManager = LinearLayoutManager(this)
        leftAdapter = LeftAdapter(R.layout.activity_left_item_layout, mLeft)
        rv_left_p618?.adapter = leftAdapter
        pagerAdapter = MainVPAdapter(this, mFragments)
        viewpager_p618?.offscreenPageLimit = 6
        viewpager_p618?.adapter = pagerAdapter
        dl_deawer_p618.addDrawerListener(drawerListener)
        pagerAdapter?.notifyDataSetChanged()
        UIUtils.loadingShow(this)
        TabLayoutMediator(tablayout_p618, viewpager_p618, true, object :
            TabLayoutMediator.OnConfigureTabCallback {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                if (titles.isNotEmpty()) {
                    tab.setText(titles[position])
                }
            }
        }).attach()
    }
    private var ningXin = false
    private fun initData() {
        ningXin = UIUtils.isNingXinT()
        if (ningXin) {
            bottomIndex = ("7,1,2,4,5")
        }
        setLeftInfo()
        componyInfo()
        updateClientMessage()
    }

    private fun setLeftInfo() {
        val dip2px: Int = UIUtils.dip2px(13)
        GlideUtils.loadRoundCorner(this, dip2px, R.mipmap.ic_launcher, iv_left_head_p618)
        tv_left_version_p618.text = (UIUtils.getVersionName())
        tv_left_compony_p618.text = ("企业一号")
        tv_left_url_p618.text = (UIUtils.getHttpUrl(""))
        tv_left_user_p618.text = UIUtils.getUserBean().strUser
        tv_left_db_p618.text = UIUtils.getUserBean().strFDB
    }

    override fun onResume() {
        super.onResume()
        permissionCheck(-1)
        permissionCheck(-2)
        val isNotificationEnabled = isNotificationEnabled()
        if (!isNotificationEnabled) {
            openPush()
        }
    }


    private fun initListener() {
        viewpager_p618?.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                isDragPage = state == 1
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (isFirstPage && isDragPage && positionOffsetPixels == 0) {
                    jumpStartPage()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                isFirstPage = position == 0
            }
        })
        tablayout_p618.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                KLog.e(javaClass,"exception点击",tab.position,tab.text)
                mFragments[tab.position].fetchData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                KLog.e(javaClass,"exception离开",tab.position,tab.text)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                KLog.e(javaClass,"exception重复",tab.position,tab.text)
            }
        })
        leftAdapter?.setOnItemClickListener { _, _, position ->
            permissionCheck(position)
        }
        fl_left_exit_p618.setOnClickListener {
            baseStartActivity(Intent(this,LoginActivity::class.java))
        }
        tv_left_scan_p618.setOnClickListener {
            baseStartActivity(Intent(this, MyPageActivity::class.java))
        }
        fl_right_p618.setOnClickListener {
            baseStartActivityForResult(Intent(this,
                NotificationClickListActivity::class.java), REQUEST_CODE_MESSAGE)
        }
        fl_left_p618.setOnClickListener {
            jumpStartPage()
        }
        tvPopSure?.setOnClickListener {
            when (codeStatus) {
                202 , 205 , 206-> {
                    //超期或超限时拨打客服电话
                    baseStartActivity(Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:$SERVER_TELEPHONE")
                    ))
                }
            }
            //退出应用程序
            fl_left_p618.postDelayed({
                exitProcess(0)
            }, 200)
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (IS_OPEN) {
            jumpClosePage()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun jumpActivityAndClose(intent: Intent) {
        baseStartActivity(intent)
        jumpClosePage()
    }

    private fun jumpStartPage() {
        dl_deawer_p618.openDrawer(GravityCompat.START)
    }

    private fun jumpClosePage() {
        dl_deawer_p618.closeDrawer(GravityCompat.START)
    }

    //抽屉打开关闭事件
    private val drawerListener: DrawerLayout.DrawerListener = object : DrawerLayout.DrawerListener {
        /****
         * 内容视图随抽屉滑动缩小，并向右平移抽屉宽度 * slideOffset / 2，
         * 使内容和侧边栏一起响应手势
         */
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            // 抽屉打开过程中的回调方法，slideOffset表示当前位置的偏移量
            val mContent = dl_deawer_p618.getChildAt(0)
            val offset = 1 - slideOffset / 5
            mContent.scaleX = offset
            mContent.scaleY = offset
            val skidDistance: Float = drawerView.getWidth() * slideOffset / 2
            mContent.translationX = skidDistance
        }

        override fun onDrawerOpened(drawerView: View) {
            // 抽屉完全打开时的回调方法
            KLog.e(javaClass, "exception", "打开")
            IS_OPEN = true
        }

        override fun onDrawerClosed(drawerView: View) {
            // 抽屉完全关闭时的回调方法
            KLog.e(javaClass, "exception", "关闭")
            IS_OPEN = false
        }

        override fun onDrawerStateChanged(newState: Int) {
            // 抽屉的滑动状态改变时的回调方法，newState表示不同的状态
        }
    }

    override fun onPause() {
        super.onPause()
        if (IS_OPEN) {
            jumpClosePage()
        }
    }

    private val REQUEST_CODE_MESSAGE = 5
    private fun componyInfo() {
        flow {
            emit(
                RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/companyDetail"))
                    .add("db",UIUtils.getUserBean().strFDBNumber)
                    .toParser(object : SimpleParser<String>() {})
                    .await()
            )
        }.onEach {
            KLog.e(javaClass,"exception",it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass,"exception",it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }


    private fun erroSellOrder(it: Throwable) {
        errorClearPage()
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(it: String) {
        succClearPage()
        val parseObject: ComponyBean? = JSON.parseObject(it, ComponyBean::class.java)
        if (parseObject == null || parseObject.code != 200) {
            UIUtils.showToastDefault(parseObject?.message)
            return
        }
        UIUtils.setValue("KEY_LOGIN_INFO_SAVE", it)
        val result: List<ComponyBean.ResultBean>? = parseObject.result
        if (!result.isNullOrEmpty()) {
            mResultLists.clear()
            mResultLists.addAll(result)
            for (i in 0 until result.size) {
                when (result[i].fkey) {
                    "FDecimalQty" -> UIUtils.setValue("KEY_NUM_DECIMAL_PLACES", result[i].fvalue)
                    "FAppShowModelList" -> bottomIndex = if (UIUtils.isNull(result[i].fvalue)) {
                        if (ningXin) "7,1,2,4,5" else "1,2,3,4,5,6"
                    } else {
                        result[i].fvalue!!
                    }
                    "FDecimalAmount" -> UIUtils.setValue("KEY_TOTAL_PRICE_DECIMAL_PLACES", result[i].fvalue)
                    "FDecimalPrice" -> UIUtils.setValue("KEY_PRICE_DECIMAL_PLACES", result[i].fvalue)
                    "FOnlineAppComName" -> {
                    }
                }
            }
        }
        val split = bottomIndex.split(",".toRegex())
        for (key in split.indices) {
            when(split[key]) {
                "1" -> {
                    mFragments.add(OrderFragment())
                    titles.add("订单")
                }
                "2" -> {
                    mFragments.add(WarehouseFragment())
                    titles.add("仓库")
                }
                "3" -> {
                    mFragments.add(ProcessFragment())
                    titles.add("生产")
                }
                "4" -> {
                    mFragments.add(ReportFormsFragment())
                    titles.add("报表")
                }
                "5" -> {
                    mFragments.add(BasicsFragment())
                    titles.add("基础")
                }
                "6" -> {
                    mFragments.add(ExtendsFragment())
                    titles.add("扩展")
                }
                "7" -> {
                    mFragments.add(NingXinFragment())
                    titles.add("柠芯")
                }
            }
        }
        pagerAdapter?.notifyDataSetChanged()
    }

    private fun permissionCheck(position: Int) {
        if (0 == position) {
            jumpClosePage()
            return
        }
        if (1 == position) {
            val parse: Uri = Uri.parse("http://www.vendor.example/")
            startActivity(Intent(Intent.ACTION_VIEW, parse))
            return
        }
        if (3 == position) {
            val intent = Intent(this, ConnectUsActivity::class.java)
            intent.putExtra(COMPONY_INFO,(mResultLists as Serializable))
            jumpActivityAndClose(intent)
            return
        }
        if (4 == position) {
            val intent = Intent(this, HelpUSActivity::class.java)
            intent.putExtra(COMPONY_INFO,(mResultLists as Serializable))
            jumpActivityAndClose(intent)
            return
        }
        if (5 == position) {
            val intent = Intent(this, ComponyInfoActivity::class.java)
            intent.putExtra(COMPONY_INFO,(mResultLists as Serializable))
            jumpActivityAndClose(intent)
            return
        }
        if (6 == position) {
            val intent = Intent(this, WebPagerActivity::class.java)
            intent.putExtra("KEY_URL", getString(R.string.privicy_agreement))
            jumpActivityAndClose(intent)
            return
        }
        val mapPrice: MutableMap<String, String> = HashMap()
        when (position) {
            -2 -> {
                mapPrice["ffunc"] = "AmountView"
                mapPrice["fapp"] = "SYERP"
                mapPrice["ffrm"] = "Public"
            }
            -1 -> {
                mapPrice["ffunc"] = "ConsignAmountView"
                mapPrice["fapp"] = "SYERP"
                mapPrice["ffrm"] = "Public"
            }
            2 -> {
                mapPrice["ffunc"] = "mnucssz"
                mapPrice["fapp"] = "SYERP"
                mapPrice["ffrm"] = "frmMainFlow"
            }
        }
        mapPrice["FSrcMac"] = "1"
        mapPrice["Fstation"] = Build.MODEL
        mapPrice["fname"] = UIUtils.getUserBean().strUser
        flow {
            emit(
                RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                    .addAll(mapPrice)
                    .toParser(object : SimpleParser<String>() {})
                    .await()
            )
        }.onEach {
            KLog.e(javaClass,"exception",it)
            succPricePermission(position,it)
        }.catch {
            KLog.e(javaClass,"exception",it.message)
            erroPricePermission(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroPricePermission(it: Throwable) {

    }

    private fun succPricePermission(position: Int, it: String) {
        val parseObject: JSONObject? = JSON.parseObject(it)
        var isCheck = parseObject?.get("code") as Int == 200
        when (position) {
            -2 -> if (isCheck) {
                UIUtils.setValue("KEY_PURCHASE_PRICE_VISIABLE", true)
            } else {
                UIUtils.setValue("KEY_PURCHASE_PRICE_VISIABLE", false)
            }
            -1 -> if (isCheck) {
                UIUtils.setValue("KEY_SELL_PRICE_VISIABLE", true)
            } else {
                UIUtils.setValue("KEY_SELL_PRICE_VISIABLE", false)
            }
            2 -> if (isCheck) {
                val intent = Intent(this, SystemSettingActivity::class.java)
                intent.putExtra(COMPONY_INFO,(mResultLists as Serializable))
                jumpActivityAndClose(intent)
            }
        }
    }

    private fun succClearPage() {
        UIUtils.loadingHint()
        clearPage()
    }

    private fun errorClearPage() {
        UIUtils.loadingHint()
        clearPage()

        val strValue = UIUtils.getStrValue("KEY_LOGIN_INFO_SAVE")
        if (UIUtils.isNull(strValue)) {
            baseStartActivity(Intent(this, LoginActivity::class.java))
            return
        }
        succSellOrder(strValue)
    }

    private fun clearPage() {
        mFragments.clear()
        pagerAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null != data) {
            when(requestCode) {
                REQUEST_CODE_MESSAGE -> {
                    val isRefresh = data.getBooleanExtra(RESULT_MESSAGE_RECIVE, false)
                    if (isRefresh) {
                        iv_recive_p618.visibility = View.GONE
                    }
                }
            }
        }
    }
    private fun updateClientMessage() {
        val permissions: Array<String> = arrayOf(
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.READ_PHONE_NUMBERS
        )
        hasPermission(permissions)
        val mapParam:MutableMap<String,String?> = mutableMapOf()
        mapParam["appshebeijixing"] = Build.MODEL
        mapParam["appxitongbanben"] = String.format(
            "Android-%s,Level-%s",
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT
        )
        mapParam["approm"] = Build.DISPLAY
        mapParam["appcpu"] = String.format("%s-%s-%s", Build.BRAND, Build.CPU_ABI, Build.CPU_ABI2)
        mapParam["userphone"] = UIUtils.getUserPhone()
        mapParam["umenginfo"] = ""
        mapParam["username"] = UIUtils.getUserBean().strUser
        mapParam["userpsd"] = UIUtils.getUserBean().strPsd
        mapParam["userdb"] = UIUtils.getUserBean().strFDB
        mapParam["userdbfnumber"] = UIUtils.getUserBean().strFDBNumber
        mapParam["userurl"] = UIUtils.getUserBean().strServer
        mapParam["userport"] = UIUtils.getUserBean().strPort
        mapParam["appversion"] = UIUtils.getVersionName()
        mapParam["appmacaddress"] = DeviceIdUtil.getDeviceId(this)

        flow {
            emit(
                RxHttp.postJson(UIUtils.getStrValue(KEY_LICENCE_SERVER).ifEmpty { LICENCE_SERVER } + "/api/app2/updateClientMessage")
                    .addAll(mapParam)
                    .toParser(object : SimpleParser<String>() {})
                    .await()
            )
        }.onEach {
            KLog.e(javaClass,"exception",it)
            succUpdateClient(it)
        }.catch {
            KLog.e(javaClass,"exception",it.message)
            erroUpdateClient(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroUpdateClient(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succUpdateClient(it: String) {
        val parseObject = JSON.parseObject(it)
        codeStatus = parseObject.get("code") as Int
        messageStatus = parseObject.get("message") as String
        when (codeStatus) {
            200 -> {
                // 普通登录
                messageStatus = ""
            }
            201 -> {
                // 非授权登陆
                messageStatus = ""
            }
            202 -> {
                // 试用到期
                messageStatus = "您的试用已经超期，请联系客服进行处理 \n 联系电话：$SERVER_TELEPHONE "
                showPop()
            }
            203 -> {
                messageStatus = ""
            }
            205 -> {
                // 使用到期
                KLog.e(javaClass,"exception",codeStatus)
                messageStatus = "您的使用已经超期，请联系客服进行处理 \n 联系电话：$SERVER_TELEPHONE "
                showPop()
            }
            206 -> {
                // 超过最大登陆人数
                messageStatus = "您的登陆人数已经超限，请联系客服进行处理 \n 联系电话：$SERVER_TELEPHONE "
                showPop()
            }
            400 -> {
                showPop()
            }
        }
    }

    private fun showPop() {
        if (popClientView == null) {
            popClientView = PopupWindow(inflateClientView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (null == popClientView || popClientView!!.isShowing) {
            return
        }
        tvPopMessage?.text = messageStatus
        popClientView?.showAtLocation(fl_left_p618,Gravity.CENTER,0,0)
    }
    private fun hintPop() {
        if (popClientView != null) {
            if (popClientView!!.isShowing) {
                popClientView!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        hintPop()
        super.onDestroy()
    }
}
