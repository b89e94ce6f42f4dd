/*
 * Drives a login screen that takes either a domain address or an IP with port, plus a user name,
 * password and FDB entry, posts them to the server and then opens the main screen. Two popup lists
 * share one pattern: showSelectServer and showSelectUser fill mUserOrIPArray from stored JSON
 * lists for the SU popup, while checkSelectFDB builds urlName and chains fdbHttp then httpFDB2, so
 * mFDBArray holds both responses before the FDB popup opens. mCurrentView records which field a
 * popup was opened for, and selectServerOrWWW writes the picked value back into that field,
 * switching isWww when the value's form demands it. onResume and scanned results both refill the
 * form through resetLayout, and a successful login stores the UserBean and the server and user
 * histories before finishing.
 */
package com.MibeNex.app.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PopFDBAdapter
import com.MibeNex.app.adapter.PopSUAdapter
import com.MibeNex.app.application.LauncherIconManager
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.FDBBean
import com.MibeNex.app.bean.LoginBean
import com.MibeNex.app.bean.SwitchIconTaskBean
import com.MibeNex.app.bean.UserBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.ThreadUtil
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.IPEditText
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 登录界面
 */
class LoginActivity : BaseActivity(), TextView.OnEditorActionListener {

    /**
     * 数据
     */
    private val mFDBArray = ArrayList<FDBBean.ResultBean>()
    /**
     * Shows mFDBArray by reference, so filling that list and calling notifyDataSetChanged is how
     * the FDB popup is refreshed.
     */
    private var adapter: PopFDBAdapter? = null
    /**
     * Holds mUserOrIPArray by reference, so showSelectServer and showSelectUser clear and refill
     * that list and then notify this adapter instead of building a new one.
     */
    private var adapterSU: PopSUAdapter? = null

    /**
     * 数据
     */
    private val mUserOrIPArray02 = ArrayList<String>()
    /**
     * Rows of the SU popup, rebuilt on each opening from KEY_SERVER (with mUserOrIPArray02,
     * declared just above, placed first) or from KEY_USER. mUserOrIPArray02 holds the serverList
     * of a scanned UserBean and is merged into KEY_SERVER after a successful login.
     */
    private val mUserOrIPArray = ArrayList<String>()


    /**
     * 当前选中的账套信息
     */
    private var resultBean: FDBBean.ResultBean? = null
    /**
     * FDB number restored by resetLayout; loginAction sends it only while resultBean is null, that
     * is, until an entry is picked in the FDB popup.
     */
    private var strFDBnumberResumeGet: String? = null
    /**
     * Field the most recent popup targets; selectServerOrWWW branches on its id, and a null or
     * unmatched id makes a pick change nothing.
     */
    private var mCurrentView: View? = null
    /**
     * true shows the domain input and false shows the IP and port inputs; it decides which fields
     * loginAction and checkSelectFDB read and which server string loginSuccess stores.
     */
    private var isWww = true


    /**
     * pop相关
     */
    private var inflateFDBPop: View? = null
    private var flPopRoot: FrameLayout? = null
    /**
     * Created lazily by showFDBPop on first use and then reused; hintFDBPop only dismisses it, so
     * the same window and inflated view serve every later opening.
     */
    private var fdbFDBPop: PopupWindow? = null
    private var rvPopFdb: RecyclerView? = null

    private var inflateSUPop: View? = null
    private var flPopSURoot: FrameLayout? = null
    /**
     * Same lazy, reused lifecycle as fdbFDBPop, managed by showSUPop and hintSUPop.
     */
    private var fdbSUPop: PopupWindow? = null
    private var rvPopSU: RecyclerView? = null


    /**
     * 数据相关
     */
    private var urlName = ""


    companion object {
        /**
         * Extra key under which the scan screen's result intent carries the scanned text that
         * onActivityResult reads.
         */
        const val RESULT_BEAN_SCAN_LOGIN = "RESULT_BEAN_SCAN_LOGIN"
        /**
         * Request code given to baseStartActivityForResult for the scan screen and matched again
         * in onActivityResult.
         */
        private const val REQUEST_CODE_LOGIN = 0x3
    }


    /**
     * initView must run before initListener: the listeners are attached through adapterSU?. and
     * adapter?., which would skip silently if the adapters did not exist yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_layout)

        initView()
        initData()
        initListener()
    }

    /**
     * Inflates both popup layouts once and connects each RecyclerView to its adapter. Both layouts
     * reuse the ids fl_pop_root and rv_pop_fdb, but each lookup runs inside its own inflated root,
     * so they do not collide. Only the SU adapter registers the delete icon as a child click
     * target, so only SU rows can be deleted.
     */
    private fun initView() {
        inflateSUPop = View.inflate(this, R.layout.pop_su_type_layout, null)
        flPopSURoot = inflateSUPop?.findViewById(R.id.fl_pop_root)
        rvPopSU = inflateSUPop?.findViewById(R.id.rv_pop_fdb)


        inflateFDBPop = View.inflate(this, R.layout.pop_fdb_type_layout, null)
        flPopRoot = inflateFDBPop?.findViewById(R.id.fl_pop_root)
        rvPopFdb = inflateFDBPop?.findViewById(R.id.rv_pop_fdb)

        val layoutManagerSU = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvPopSU?.layoutManager = layoutManagerSU
        adapterSU = PopSUAdapter(R.layout.pop_fdb_item_layout, mUserOrIPArray)
        adapterSU?.addChildClickViewIds(R.id.iv_fdb_pop_text_delete)
        rvPopSU?.adapter = adapterSU

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvPopFdb?.layoutManager = layoutManager
        adapter = PopFDBAdapter(R.layout.pop_fdb_item_layout, mFDBArray)
        rvPopFdb?.adapter = adapter

        // Sends the password keyboard's Enter key to onEditorAction, which starts the login.
        findViewById<EditText>(R.id.et_psd).setOnEditorActionListener(this)
    }

    /**
     * Asks for the listed permissions through BaseActivity's hasPermission and then registers the
     * launcher icon tasks.
     */
    private fun initData() {
        hasPermission(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE
            )
        )
        initSwitchIconAction()
    }

    private fun initListener() {
        // Flips between domain and IP mode and relays out the screen; text already typed in the
        // hidden inputs is kept.
        findViewById<TextView>(R.id.tv_select_change).setOnClickListener {
            isWww = !isWww
            changeLoginView()
        }
        // When a non-empty port falls outside 0..65535, for example "70000", the toast and the
        // clearing of the field are posted 200 ms later through tv_login instead of changing the
        // text inside the watcher callback.
        findViewById<EditText>(R.id.et_port).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val strValue = s.toString().trim()
                if (!UIUtils.isNull(strValue)) {
                    val iPort = strValue.toInt()
                    if (iPort < 0 || iPort > 65535) {
                        findViewById<TextView>(R.id.tv_login).postDelayed({
                            UIUtils.showToastDefault("端口号格式错误")
                            findViewById<EditText>(R.id.et_port).setText("")
                        }, 200)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            loginAction()
        }

        // Reads the value before closing the popup; empty rows are ignored, and any other value
        // goes to selectServerOrWWW, which still sees the mCurrentView set when the popup opened.
        adapterSU?.setOnItemClickListener { _, _, position ->
            val strValue = mUserOrIPArray[position]
            hintSUPop()
            if (strValue.isNotEmpty()) {
                selectServerOrWWW(strValue)
            }
        }
        // Removes the row from the shown list and then from the matching stored list. Server
        // history is removed by value, because showSelectServer puts mUserOrIPArray02 in front and
        // shifts positions against KEY_SERVER. User history is removed by position, because
        // showSelectUser shows KEY_USER unchanged.
        adapterSU?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_fdb_pop_text_delete -> {
                    val strRemoved = mUserOrIPArray.removeAt(position)
                    adapterSU?.notifyItemRemoved(position)
                    // Rebinds the rows after the removed one so their click positions stay
                    // current; removing position 1 from four rows rebinds the three rows now at
                    // positions 1 to 3.
                    adapterSU?.notifyItemRangeChanged(position, mUserOrIPArray.size - position)
                    when (mCurrentView?.id) {
                        R.id.et_server, R.id.et_www -> {
                            val toJavaList =
                                JSON.parseArray(UIUtils.getStrValue("KEY_SERVER"), String::class.java)
                            if (toJavaList != null && toJavaList.remove(strRemoved)) {
                                UIUtils.setValue("KEY_SERVER", JSON.toJSONString(toJavaList))
                            }
                        }
                        R.id.et_user -> {
                            val toJavaList =
                                JSON.parseArray(UIUtils.getStrValue("KEY_USER"), String::class.java)
                            if (position in 0..(toJavaList.size - 1)) {
                                toJavaList.removeAt(position)
                                UIUtils.setValue("KEY_USER", JSON.toJSONString(toJavaList))
                            }
                        }
                    }
                }
            }
        }


        // Stores the picked bean in resultBean so loginAction sends its fAcctNumber, and writes
        // fAcctName through selectServerOrWWW, which reaches the tv_fdbname branch because
        // checkSelectFDB set mCurrentView before the request.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = mFDBArray[position]
            hintFDBPop()
            resultBean = item
            val text = item?.fAcctName
            if (!UIUtils.isNull(text)) {
                selectServerOrWWW(text!!)
            }
        }

        // The popup fills the screen, so a tap on its root outside the list closes it.
        flPopRoot?.setOnClickListener {
            hintFDBPop()
        }

        flPopSURoot?.setOnClickListener {
            hintSUPop()
        }

        // The name text and the arrow icon both start the same validate-then-fetch flow.
        findViewById<TextView>(R.id.tv_fdbname).setOnClickListener {
            checkSelectFDB()
        }

        findViewById<ImageView>(R.id.iv_select_fdb).setOnClickListener {
            checkSelectFDB()
        }


        // Both server buttons open the same history list; only mCurrentView differs, and
        // selectServerOrWWW may switch modes if the picked entry has the other form.
        findViewById<ImageView>(R.id.iv_select_www).setOnClickListener {
            showSelectServer(findViewById<EditText>(R.id.et_www))
        }

        findViewById<ImageView>(R.id.iv_select_user).setOnClickListener {
            showSelectUser(findViewById<EditText>(R.id.et_user))
        }

        findViewById<ImageView>(R.id.iv_select_server).setOnClickListener {
            showSelectServer(findViewById<IPEditText>(R.id.et_server))
        }


        // The scan result comes back in onActivityResult under REQUEST_CODE_LOGIN.
        findViewById<ImageView>(R.id.tv_scan_login).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SCAN_LOGIN)
            baseStartActivityForResult(intent, REQUEST_CODE_LOGIN)
        }

    }

    /**
     * 获取账套信息
     */
    private fun fdbHttp(urlName: String) {
        // First of two chained requests: posts an empty JSON object to the AcctCtl db endpoint.
        // The busy popup opened here stays up while httpFDB2 runs and is closed by succSellOrder
        // on an error code, by succSellOrder2, or by either error handler through stopRefresh.
        showHttpPop()
        val json = JSONObject()
        val param = RxHttp.postJson("${urlName}/api/getdb?db=AcctCtl").addAll(json.toString())
        val await = param.toParser(object : SimpleParser<String>() {})
        // Wraps the suspending await in a flow launched in lifecycleScope, so the request is
        // cancelled with the activity. Because catch sits after onEach, it also receives
        // exceptions thrown while the response is handled.
        flow {
            emit(await.await())
        }.onEach { responses ->
            KLog.e(this.javaClass, "rxhttp", responses)
            succSellOrder(responses, urlName)
        }.catch { e ->
            KLog.e(this.javaClass, "rxhttp", e.cause)
            errorSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * Second request, to the master db endpoint; it opens no busy popup of its own because the one
     * from fdbHttp is still showing.
     */
    private fun httpFDB2(urlName: String) {
        val json = JSONObject()
        val param = RxHttp.postJson("${urlName}/api/getdb?db=master").addAll(json.toString())
        val await = param.toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach { responses ->
            KLog.e(this.javaClass, "rxhttp", responses)
            succSellOrder2(responses)
        }.catch { e ->
            KLog.e(this.javaClass, "rxhttp", e.message)
            errorSellOrder2(e)
        }.launchIn(lifecycleScope)
    }

    private fun errorSellOrder(error: Throwable) {
        // Closes the busy popup and shows the exception message; errorSellOrder2 does the same for
        // the second request.
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun errorSellOrder2(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Clears mFDBArray here and nowhere else, so the second response is appended. For example, 3
     * entries from AcctCtl and 2 from master give 5 rows. A non-200 code stops the chain before
     * httpFDB2.
     */
    private fun succSellOrder(responses: String, urlName: String) {
        val fdbBean = JSON.parseObject(responses, FDBBean::class.java)
        if (fdbBean.code != 200) {
            dismissHttpPop()
            UIUtils.showToastDefault(fdbBean.message)
        } else {
            mFDBArray.clear()
            val result = fdbBean.result
            if (result != null && result.isNotEmpty()) {
                mFDBArray.addAll(result)
            }
            httpFDB2(urlName)
        }
    }

    /**
     * Closes the busy popup whatever the outcome; only a 200 response appends its entries and
     * opens the FDB popup. On any other code the first response's entries stay in mFDBArray, but
     * no popup is shown.
     */
    private fun succSellOrder2(responses: String?) {
        dismissHttpPop()
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("null of responses")

            return
        } else {
            val fdbBean = JSON.parseObject(responses, FDBBean::class.java)
            if (fdbBean.code != 200) {
                UIUtils.showToastDefault(fdbBean.message)
            } else {
                val result = fdbBean.result
                if (result != null && result.isNotEmpty()) {
                    mFDBArray.addAll(result)
                }
                showSelectFDB()
            }
        }
    }


    /**
     * Refills the form from UIUtils.getUserBean each time the screen returns to the foreground,
     * which overwrites typed values and clears resultBean.
     */
    override fun onResume() {
        super.onResume()
        resetLayout(UIUtils.getUserBean())
    }

    /**
     * Takes two shapes of UserBean: one with strServer set, from a saved login, and one carrying
     * serverList, userName, acctName and acctDB, from a scanned code. Both pick the mode from the
     * server text, relay out the screen and then fill the fields.
     */
    private fun resetLayout(data: UserBean) {
        if (!UIUtils.isNull(data.strServer)) {
            val strServer = data.strServer!!
            val strPort = data.strPort
            val strUser = data.strUser//代码
            val strFDB = data.strFDB//账套名称
            strFDBnumberResumeGet = data.strFDBNumber//账套编号
            // Dropping the popup choice makes loginAction fall back to the restored
            // strFDBnumberResumeGet.
            resultBean = null
            if (strServer.startsWith("http") || strServer.startsWith("www", true)) {
                isWww = true
                mCurrentView = findViewById<View?>(R.id.et_www)
            } else {
                isWww = false
                mCurrentView = findViewById<View?>(R.id.et_server)
            }
            // Switches the layout before filling the fields so the matching inputs are visible.
            changeLoginView()
            if (isWww) {
                findViewById<EditText>(R.id.et_www).setText(strServer)
            } else {
                if (!UIUtils.isNull(strServer)) {
                    findViewById<IPEditText>(R.id.et_server).setIpText(strServer)
                }
                if (!UIUtils.isNull(strPort)) {
                    findViewById<EditText>(R.id.et_port).setText(strPort)
                }
            }
            if (!UIUtils.isNull(strUser)) {
                findViewById<EditText>(R.id.et_user).setText(strUser)
            }
            if (!UIUtils.isNull(strFDB)) {
                findViewById<TextView>(R.id.tv_fdbname).setText(strFDB)
            }
        } else {
            // With neither strServer nor a serverList, a toast is shown and the fields are left
            // untouched.
            if (data.serverList.isNullOrEmpty()) {
                UIUtils.showToastDefault("条码异常")
                return
            }
            val strTempServer = data.serverList!![0]
            var strServer = strTempServer
            var strPort = ""
            if (!strTempServer.startsWith("http")) {
                val split = strTempServer.split(":")
                if (1 == split.size) {
                    strServer = split[0]
                    strPort = ""
                } else {
                    strServer = split[0]
                    strPort = split[1]
                }
            }

            val strUser = data.userName
            val strFDB = data.acctName
            strFDBnumberResumeGet = data.acctDB
            resultBean = null
            if (strServer.startsWith("http") || strServer.startsWith("www", true)) {
                isWww = true
                mCurrentView = findViewById<View?>(R.id.et_www)
            } else {
                isWww = false
                mCurrentView = findViewById<View?>(R.id.et_server)
            }

            changeLoginView()
            if (isWww) {
                findViewById<EditText>(R.id.et_www).setText(strServer)
            } else {
                if (!UIUtils.isNull(strServer)) {
                    findViewById<IPEditText>(R.id.et_server).setIpText(strServer)
                }
                if (!UIUtils.isNull(strPort)) {
                    findViewById<EditText>(R.id.et_port).setText(strPort)
                }
            }
            if (!UIUtils.isNull(strUser)) {
                findViewById<EditText>(R.id.et_user).setText(strUser)
            }
            if (!UIUtils.isNull(strFDB)) {
                findViewById<TextView>(R.id.tv_fdbname).setText(strFDB)
            }


            // Each entry is inserted at index 0, so the list is stored reversed: ["a","b","c"]
            // becomes ["c","b","a"], and it appears in that order at the top of the server popup.
            mUserOrIPArray02.clear()
            data.serverList!!.forEach {
                mUserOrIPArray02.add(0, it)
            }
        }
    }

    /**
     * Reads every input whatever the mode, validates only the active mode's address, then the user
     * and the FDB name, and hands everything to loginHttp. The password may be empty.
     */
    private fun loginAction() {
        val strServer = findViewById<IPEditText>(R.id.et_server).ipText
        var strPort = findViewById<EditText>(R.id.et_port).text.toString().trim()
        val strUser = findViewById<EditText>(R.id.et_user).text.toString().trim()
        val strPsd = findViewById<EditText>(R.id.et_psd).text.toString().trim()
        val strFDB = findViewById<TextView>(R.id.tv_fdbname).text.toString().trim()
        var strWww = findViewById<EditText>(R.id.et_www).text.toString().trim()
        val hintFDN = getResources().getString(R.string.Select_FDBName)
        var finalServer = ""
        if (isWww) {
            if (!UIUtils.checkWWW(strWww)) {
                UIUtils.showToastDefault("\u2463请填写正确域名")

                return
            } else {
                finalServer = strWww
                if (finalServer.startsWith("www", true)) {
                    finalServer = "http://$strWww"
                    strWww = finalServer
                    findViewById<EditText>(R.id.et_www).setText(strWww)
                }
            }
        } else {
            if (strServer.isNullOrEmpty()) {
                UIUtils.showToastDefault("请先填写服务器配置")

                return
            }
            if (strPort.isNotEmpty()) {
                if (strPort.toInt() < 0) {
                    UIUtils.showToastDefault("请填写正确的端口号")

                    return
                }

                if (strPort.toInt() > 65535) {
                    UIUtils.showToastDefault("请填写正确的端口号")

                    return
                }

                finalServer = "http://$strServer:$strPort"
            } else {
                finalServer = "http://$strServer"
            }
        }


        if (strUser.isEmpty()) {
            UIUtils.showToastDefault("请填写用户名")
            return
        }
        // tv_fdbname still showing its hint text counts as nothing selected.
        if (strFDB.isEmpty() || strFDB == hintFDN) {
            UIUtils.showToastDefault(hintFDN)
            return
        }

        // A popup pick wins; otherwise the number restored by resetLayout is used, and it may be
        // null, in which case db is sent as null.
        val strFDBNumber = if (resultBean == null) {
            strFDBnumberResumeGet
        } else {
            resultBean?.fAcctNumber
        }
        loginHttp(
            finalServer,
            strServer,
            strPort,
            strUser,
            strPsd,
            strFDB,
            strFDBNumber,
            strWww
        )


    }

    /**
     * Shows one input group and hides the other, and sets the toggle label to the other mode; in
     * domain mode it also moves the cursor to the end of the text.
     */
    private fun changeLoginView() {
        if (isWww) {
            findViewById<LinearLayout>(R.id.ll_select_www).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_select_change).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_select_change)
                .setText(getString(R.string.login_hint_ip))
            val strWww = findViewById<EditText>(R.id.et_www).text.toString().trim()
            findViewById<EditText>(R.id.et_www).setSelection(strWww.length)
        } else {
            findViewById<LinearLayout>(R.id.ll_select_www).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_select_change).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_select_change)
                .setText(getString(R.string.login_hint_http))
        }
    }

    /**
     * 选择局域网和外网
     */
    private fun selectServerOrWWW(strValue: String) {
        // When the picked value's form does not match the target field, for example a URL picked
        // for the IP field, it switches isWww, mCurrentView and the layout and calls itself once.
        // The new field's branch then matches, so the recursion stops after one level.
        when (mCurrentView?.id) {
            R.id.et_server -> {
                if (strValue.startsWith("http") || strValue.startsWith("www", true)) {
                    isWww = true
                    mCurrentView = findViewById<EditText>(R.id.et_www)

                    changeLoginView()
                    selectServerOrWWW(strValue)
                } else {
                    isWww = false
                    mCurrentView = findViewById<IPEditText>(R.id.et_server)
                    val split = Regex(":").split(strValue, 0)
                    (mCurrentView as IPEditText?)?.setIpText(split[0])
                    if (split.size > 1) {
                        findViewById<EditText>(R.id.et_port)
                            .setText(if (split[1].isNullOrEmpty()) "" else split[1])
                    }
                }
            }

            R.id.et_www -> {
                if (strValue.startsWith("http") || strValue.startsWith("www", true)) {
                    isWww = true
                    (mCurrentView as EditText).setText(strValue)
                } else {
                    isWww = false
                    mCurrentView = findViewById<IPEditText>(R.id.et_server)

                    changeLoginView()
                    selectServerOrWWW(strValue)
                }
            }

            // User names and FDB names are written as picked, with no mode handling.
            R.id.et_user -> {
                (mCurrentView as EditText?)?.setText(strValue)
            }

            R.id.tv_fdbname -> {
                (mCurrentView as TextView?)?.setText(strValue)
            }
        }

    }

    /**
     * 选择服务器
     */
    private fun showSelectServer(textView: View) {
        // mCurrentView is set first so the later item click targets this field. The popup opens
        // even when both sources are empty.
        mCurrentView = textView
        mUserOrIPArray.clear()
        val strValue = UIUtils.getStrValue("KEY_SERVER")
        if (!UIUtils.isNull(strValue)) {
            JSON.parseArray(strValue, String::class.java)?.let { mUserOrIPArray.addAll(it) }
        }
        if (mUserOrIPArray02.isNotEmpty()) {
            mUserOrIPArray.addAll(0, mUserOrIPArray02)
        }


        adapterSU?.notifyDataSetChanged()

        showSUPop()
    }

    /**
     * 选择用户名
     */
    private fun showSelectUser(textView: EditText) {
        // Unlike the server list, missing user history shows a toast and no popup.
        mCurrentView = textView
        mUserOrIPArray.clear()
        val strValue = UIUtils.getStrValue("KEY_USER")
        if (strValue.isNullOrEmpty()) {
            UIUtils.showToastDefault("暂无历史记录")

            return
        }
        val toJavaList = JSON.parseArray(strValue, String::class.java)
        if (toJavaList != null) {
            mUserOrIPArray.addAll(toJavaList)
            adapterSU?.notifyDataSetChanged()
            showSUPop()
        }
    }


    private fun checkSelectFDB() {
        UIUtils.hideInput(findViewById<TextView>(R.id.tv_login))
        if (isWww) {
            val strWww = findViewById<EditText>(R.id.et_www).text.toString().trim()
            if (!UIUtils.checkWWW(strWww)) {
                UIUtils.showToastDefault("\u2461请填写正确域名")

                return
            } else {
                urlName = strWww
                if (urlName.startsWith("www", true)) {
                    urlName = "http://${strWww}"
                    findViewById<EditText>(R.id.et_www).setText(urlName)
                }
            }
        } else {
            val strServer = findViewById<IPEditText>(R.id.et_server).ipText
            val strPort = findViewById<EditText>(R.id.et_port).text.toString().trim()
            if (strServer.isNullOrEmpty()) {
                UIUtils.showToastDefault("请填写服务器配置")

                return
            }
            if (strPort.isNotEmpty()) {
                if (strPort.toInt() < 0) {
                    UIUtils.showToastDefault("请填写正确的端口号")

                    return
                }

                if (strPort.toInt() > 65535) {
                    UIUtils.showToastDefault("请填写正确的端口号")

                    return
                }
                urlName = "http://${strServer}:${strPort}"
            } else {
                urlName = "http://${strServer}"
            }
        }
        mCurrentView = findViewById<TextView>(R.id.tv_fdbname)
        fdbHttp(urlName)
    }

    /**
     * Refreshes the FDB adapter from mFDBArray before showing the popup so the new rows appear.
     */
    private fun showSelectFDB() {
        adapter?.notifyDataSetChanged()
        showFDBPop()
    }

    /**
     * 关闭弹窗
     */
    private fun hintSUPop() {
        // Does nothing if the popup was never created or is hidden; the window is kept for reuse.
        if (fdbSUPop != null && fdbSUPop!!.isShowing) {
            fdbSUPop!!.dismiss()
        }
    }

    private fun hintFDBPop() {
        if (fdbFDBPop != null && fdbFDBPop!!.isShowing) {
            fdbFDBPop!!.dismiss()
        }
    }

    /**
     * Dismisses both popups before the activity goes away, since a window still showing would
     * outlive the activity it is attached to.
     */
    override fun onDestroy() {
        hintSUPop()
        hintFDBPop()
        super.onDestroy()
    }

    /**
     * Creates a full-screen popup on first use and centers it on the window of tv_login; calling
     * it again while it is showing does nothing.
     */
    private fun showSUPop() {
        if (fdbSUPop == null) {
            fdbSUPop =
                PopupWindow(inflateSUPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        if (!fdbSUPop!!.isShowing) {
            fdbSUPop!!.showAtLocation(findViewById<TextView>(R.id.tv_login), Gravity.CENTER, 0, 0)
        }
    }

    private fun showFDBPop() {
        if (fdbFDBPop == null) {
            fdbFDBPop = PopupWindow(
                inflateFDBPop,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        if (!fdbFDBPop!!.isShowing) {
            fdbFDBPop!!.showAtLocation(findViewById<TextView>(R.id.tv_login), Gravity.CENTER, 0, 0)
        }
    }

    private fun stopRefresh() {
        dismissHttpPop()
    }

    /**
     * Posts the user name, FDB number, password passed through UIUtils.nullClear and the FDB name
     * passed through UIUtils.getCompanyShortName to the login endpoint under finalServer. All the
     * inputs travel on to succLogin so they can be stored afterwards.
     */
    private fun loginHttp(
        finalServer: String, strServer: String, strPort: String, strUser: String,
        strPsd: String, strFDB: String, strFDBNumber: String?, strWww: String
    ) {
        val json = HashMap<String, Any?>()
        json["fname"] = strUser
        json["db"] = strFDBNumber
        json["fsid"] = UIUtils.nullClear(strPsd)
        json["custparam"] = UIUtils.getCompanyShortName(strFDB)
        val param = RxHttp.postJson("${finalServer}/api/app2/login").addAll(json)
        val await = param.toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach { responses ->
            KLog.e(this.javaClass, "rxhttp", responses)
            succLogin(
                responses,
                finalServer,
                strServer,
                strPort,
                strUser,
                strPsd,
                strFDB,
                strFDBNumber,
                strWww
            )
        }.catch { e ->
            KLog.e(this.javaClass, "rxhttp", e.message)
            erroLogin(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * Shows the message only; no busy popup was opened for the login request, so none needs
     * closing.
     */
    private fun erroLogin(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only code 200 continues to loginSuccess; any other code shows the server's message.
     */
    private fun succLogin(
        responses: String, finalServer: String, strServer: String, strPort: String, strUser: String,
        strPsd: String, strFDB: String, strFDBNumber: String?, strWww: String
    ) {
        if (responses.isNullOrEmpty()) {
            UIUtils.showToastDefault("null of responses")
            return
        }
        val loginBean = JSON.parseObject(responses, LoginBean::class.java)
        if (loginBean.code == 200) {
            loginSuccess(
                loginBean.result, finalServer, strServer, strPort, strUser,
                strPsd, strFDB, strFDBNumber, strWww
            )
        } else {
            UIUtils.showToastDefault(loginBean.message)
        }
    }

    //登录成功后及缓存数据
    private fun loginSuccess(
        result: List<LoginBean.ResultBean>,
        finalServer: String,
        strServer: String,
        strPort: String,
        strUser: String,
        strPsd: String,
        strFDB: String,
        strFDBNumber: String?,
        strWww: String
    ) {
        // Only the first result entry is used; an empty list stops the login with a toast.
        if (result.isNullOrEmpty()) {
            UIUtils.showToastDefault("返回数据异常")

            return
        }
        val resultBean = result[0]
        val bean: UserBean
        val finalSaveServer: String
        if (isWww) {
            finalSaveServer = strWww
            bean = UserBean(
                strWww,
                strPort,
                strUser,
                strPsd,
                strFDB,
                strFDBNumber,
                resultBean.FID,
                resultBean.FUserID,
                resultBean.FName,//姓名
                resultBean.FSID,
                resultBean.fempcode,
                resultBean.fempname,
                resultBean.fempgroup,
                resultBean.fgxname,
                resultBean.fgxcode,
                resultBean.FGroupName,
                resultBean.FSCEmpcode,
                "",
                "",
                "",
                ArrayList()
            )
        } else {
            finalSaveServer = if (strPort.isNullOrEmpty()) {
                strServer
            } else {
                "$strServer:$strPort"
            }
            bean = UserBean(
                strServer,
                strPort,
                strUser,
                strPsd,
                strFDB,
                strFDBNumber,
                resultBean.FID,
                resultBean.FUserID,
                resultBean.FName,//姓名
                resultBean.FSID,
                resultBean.fempcode,
                resultBean.fempname,
                resultBean.fempgroup,
                resultBean.fgxname,
                resultBean.fgxcode,
                resultBean.FGroupName,
                resultBean.FSCEmpcode,
                "",
                "",
                "",
                ArrayList()
            )
        }

        // Saves the logged-in bean under KEY_LAST_CURRENT.
        UIUtils.setParcelableValue("KEY_LAST_CURRENT", bean)


        // Puts scanned servers and then the current server in front of the stored history when
        // they are missing, so the newest entry comes first; the list is written back only if it
        // is not empty.
        val strKeyServer = UIUtils.getStrValue("KEY_SERVER")
        var toJavaList = JSON.parseArray(strKeyServer, String::class.java)
        if (toJavaList.isNullOrEmpty()) {
            toJavaList = java.util.ArrayList()
        }
        //通过条码登录
        if (mUserOrIPArray02.isNotEmpty()) {
            mUserOrIPArray02.forEach {
                if (!toJavaList.contains(it)) {
                    toJavaList.add(0, it)
                }
            }
        }

        if (!UIUtils.isNull(finalSaveServer)) {
            if (!toJavaList.contains(finalSaveServer)) {
                toJavaList.add(0, finalSaveServer)
            }
        }
        if (toJavaList.isNotEmpty()) {
            val jsonString = JSON.toJSONString(toJavaList)
            UIUtils.setValue("KEY_SERVER", jsonString)
        }


        // A new user name is put first and saved; a name already in the list is not moved or
        // written again.
        val strKeyUser = UIUtils.getStrValue("KEY_USER")
        var toJavaList02 = JSON.parseArray(strKeyUser, String::class.java)
        if (toJavaList02.isNullOrEmpty()) {
            toJavaList02 = java.util.ArrayList()
        }

        if (!toJavaList02.contains(strUser)) {
            toJavaList02.add(0, strUser)
            val jsonString = JSON.toJSONString(toJavaList02)
            UIUtils.setValue("KEY_USER", jsonString)
        }
        // Finishing the login screen takes it off the back stack once the main screen is open.
        baseStartActivity(Intent(this, Main03Activity::class.java))
        finish()
    }

    /**
     * 获取扫码返回的数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Decodes the scanned text with UIUtils.decodeToString and parses it as a UserBean. If
        // that throws, it parses the raw text instead, and if that fails too it only logs the
        // error. resetLayout is posted to the UI thread in both cases.
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        if (requestCode == REQUEST_CODE_LOGIN) {
            val extra = data.getStringExtra(RESULT_BEAN_SCAN_LOGIN)
            KLog.e(this.javaClass, "exception", extra)
            if (UIUtils.isNull(extra)) {
                return
            }
            try {
                val decodeToString = UIUtils.decodeToString(extra!!)
                val parseObject = JSON.parseObject(decodeToString, UserBean::class.java)
                ThreadUtil.runOnUIThread {
                    resetLayout(parseObject)
                }
            } catch (e: Exception) {
                try {
                    val parseObject = JSON.parseObject(extra, UserBean::class.java)
                    ThreadUtil.runOnUIThread {
                        resetLayout(parseObject)
                    }
                } catch (e: Exception) {
                    KLog.e(this.javaClass, "exception556", e.message)
                    e.printStackTrace()
                }
                KLog.e(this.javaClass, "exception557", e.message)
                e.printStackTrace()
            }
        }
    }

    /**
     * Back sends the user to the home screen instead of closing the login screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val intent = Intent()
            intent.setAction("android.intent.action.MAIN")
            intent.addCategory("android.intent.category.HOME")
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both the down and up events of Enter are consumed, but only the up event logs in, so one
     * press starts one login.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode) {
            if (event.action == KeyEvent.ACTION_UP) {
                loginAction()
            }
            true
        } else {
            false
        }
    }

    /**
     * 初始化桌面图标
     */
    private fun initSwitchIconAction() {
        // Registers two icon switch tasks, both from SplashActivity, whose targets are built from
        // the runtime packageName so they match the installed application id.
        LauncherIconManager.addNewTask(
            arrayOf<SwitchIconTaskBean>(
                SwitchIconTaskBean(
                    from = SplashActivity::class.java.name, /*普通*/
                    to = packageName + ".ui.activity.SplashNormalActivity",
                    alias = "",
                    appIconId = -1
                ),
                SwitchIconTaskBean(
                    from = SplashActivity::class.java.name,
                    to = packageName + ".ui.activity.SplashShengZhengHongActivity",
                    alias = "示例企业",
                    appIconId = 28
                )
            )
        )

    }
}
