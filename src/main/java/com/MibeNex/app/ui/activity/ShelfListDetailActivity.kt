/*
 * Shows a paged, refreshable list of shelf detail rows loaded from "/api/app2/shelfListDetail".
 * The request keys depend on the FROM_INDEX extra, and their values come from the FROM_BEAN string
 * list. Rows can be selected one by one or all together, and the fid values of selected rows are
 * posted as a commit. Scanned or typed codes are posted with the chosen plan's id. A successful
 * commit or scan reply calls refreshData, which resets paging and makes the next list reply
 * replace mPersons. Each request is a one-shot flow launched in lifecycleScope, and results from
 * the plan, scan and shelf-number screens arrive through onActivityResult.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_shelf_edit_detail.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements OnLoadMoreListener so the adapter's load-more module calls onLoadMore when the list
 * nears its end.
 */
class ShelfListDetailActivity : BaseActivity(),
    OnLoadMoreListener {
    private var adapter: ShelfListDetailAdapter? = null
    /**
     * The adapter is given this same list, so every change here must be followed by a
     * notifyDataSetChanged call.
     */
    private var mPersons = ArrayList<ShelfListDetailBean.ResultBean>()
    /**
     * Set by refreshData and consumed by succSellOrder, which clears mPersons before adding the
     * first page of a refresh.
     */
    private var isRefresh = false
    /**
     * Only getSellPerson assigns this, and refreshData cancels it, so a reply for an older page
     * cannot land after a refresh has started.
     */
    private var listJob: Job? = null
    private var currentPosition=0
    private var inflatePop: View?=null
    private var tvPopHuoJia:TextView?=null
    /**
     * Filled from the FROM_BEAN extra; requests read indexes 0 and 1, and the row click for
     * sell-out or purchase-in also reads index 2.
     */
    private var fromArray:ArrayList<String> = arrayListOf()
    /**
     * Lets one burst of text changes schedule a single delayed request; set back to true when that
     * request's reply or failure arrives.
     */
    private var onlyScan=true
    /**
     * Plan id taken from the plan screen's result and sent as "fid" by reCheckFqty; empty until a
     * plan is picked.
     */
    private var currentFID=""
    private var popWin:PopupWindow?=null

    companion object{
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
        /**
         * Values 5 and 6 send ftrantype and finterid and open the edit screen on row tap; value 3
         * hides the commit bar and sends shelf and material numbers.
         */
        const val FROM_SELL_OUT=5
        const val FROM_PURCHASE_IN=6
        const val FROM_SHELF_LIST=3
        /**
         * The three request codes are told apart in onActivityResult.
         */
        private const val REQUESTCODE_SHELF_NO=7
        private const val REQUEST_CODE_SCAN=8
        private const val REQUEST_SHELF_DETAIL=9
    }

    /**
     * Replaced in initData with the FROM_INDEX extra, or -1 when it is absent; -1 matches no
     * branch in getSellPerson, so only paging keys are sent.
     */
    private var fromIndex=1

    /**
     * initView must run before initListener, because it creates the adapter and the popup views
     * that get listeners; initData then starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_edit_detail)
        initView()
        initData()
        initListener()
    }
    private var stateView: StateView? = null
    private var mPageNum: Int = 1
    private fun initView(){
        // The popup layout is inflated once with no parent, and its child views are cached in
        // fields for later reads.
        inflatePop = View.inflate(
            this,
            R.layout.pop_shelf_detail_item_layout,
            null
        )
        etPopInput = inflatePop?.findViewById(R.id.et_input_p210)
        llPopRoot = inflatePop?.findViewById(R.id.ll_root_p210)
        etPopNum = inflatePop?.findViewById(R.id.et_num_p210)
        tvPopOK = inflatePop?.findViewById(R.id.tv_ok_p210)
        tvPopHuoJia = inflatePop?.findViewById(R.id.tv_huojia_p210)
        val fl_root_p210 = findViewById<FrameLayout>(R.id.fl_root_p210)
        // The retry layout is the empty-data view, and its retry click calls refreshData.
        stateView = StateView.inject(fl_root_p210 as ViewGroup)
        stateView?.retryResource = R.layout.empty_data
        val refreshlayout_p210 =
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p210)
        refreshlayout_p210.setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        val rv_parent_p210 =
            findViewById<RecyclerView>(R.id.rv_parent_p210)
        rv_parent_p210.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ShelfListDetailAdapter(
            R.layout.adapter_item_shelf_list_detail,
            mPersons
        )
        adapter?.addChildClickViewIds(R.id.iv_p211_select)
        // With auto load more on, the module calls onLoadMore by itself once the last rows scroll
        // into view.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_parent_p210.adapter = adapter
    }
    private fun initData(){
        fromIndex= intent.getIntExtra(FROM_INDEX,-1)
        val datas: MutableCollection<String>? =
            intent.getStringArrayListExtra(FROM_BEAN)
        // fromArray is only replaced when the extra holds at least one entry.
        if (datas != null && datas.isNotEmpty()) {
            fromArray.clear()
            fromArray.addAll(datas)
        }

        // In shelf-list mode the commit bar is hidden, so rows cannot be committed from this
        // screen.
        if(fromIndex==FROM_SHELF_LIST){
            ll_p167_commit.visibility=View.GONE
        }else{
            ll_p167_commit.visibility=View.VISIBLE
        }
        refreshData()
    }

    private fun initListener(){
        iv_back_p210.setOnClickListener {
            finish()
        }

        refreshlayout_p210.setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
               refreshData()
            }
        })
        tv_p167_commit.setOnClickListener {
            if(mPersons.isEmpty()){
                return@setOnClickListener
            }
            checkCommit()
        }
        tv_plan_p210.setOnClickListener {
            val intent=Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER",PlanListActivity.FROM_SHELF_DETAIL)
            baseStartActivityForResult(intent, REQUEST_SHELF_DETAIL)
        }
        iv_scan_p210.setOnClickListener {
            val intent=Intent(this, ScanCodeGMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME",ScanCodeGMSActivity.FROM_SHELF_DETAIL)
            baseStartActivityForResult(intent, REQUEST_CODE_SCAN)
        }
        et_search_p210.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            // A scanner that types "ABC" one character at a time fires this three times. The first
            // call turns onlyScan off and posts one task. The other calls find onlyScan off and
            // post nothing.
            override fun afterTextChanged(s: Editable?) {
                val huojiaStr=s.toString().trim()
                if(UIUtils.isNull(huojiaStr)){
                    return
                }
                if(onlyScan){
                    onlyScan=false
                    // The 500 ms delay lets the rest of the characters arrive. The text is read
                    // again when the task runs, and clearing the field fires this watcher with an
                    // empty string, which returns early.
                    et_search_p210.postDelayed({
                        reCheckFqty(et_search_p210.text.toString().trim())
                        et_search_p210.setText("")
                    },500)

                }
            }

        })
        // The toggle direction comes from the first row: if it is selected (1), every row is set
        // to 0; otherwise every row is set to 1. The loop returns at the first row whose fUserZ is
        // non-empty, after the rows before it have been changed.
        tv_p167_all.setOnClickListener {
           if(mPersons.isNotEmpty()){
               var selectFlag=1
               val selected = mPersons[0].selected
               if(selected!=null&&1==selected){
                   selectFlag=0
               }
               for( person in mPersons){
                   val qty=person.fUserZ
                   if(UIUtils.isNull(qty)){
                       person.selected=selectFlag
                   }else{
                       UIUtils.showToastDefault("当前物料已被执行")
                       return@setOnClickListener
                   }
               }
               adapter?.notifyDataSetChanged()
           }
        }
        llPopRoot?.setOnClickListener {
            hintPop()
        }
        tvPopOK?.setOnClickListener {
            checkUpdate()
        }
        // Opens the shelf-number picker; its result is written into the popup's shelf text in
        // onActivityResult.
        tvPopHuoJia?.setOnClickListener {
            val intent=Intent(this, ShelfNOListActivity::class.java)
            intent.putExtra("FROM_INDEX",9)
            baseStartActivityForResult(intent, REQUESTCODE_SHELF_NO)
        }
        // Only acts in sell-out or purchase-in mode. It passes fromArray reordered as [1], [2],
        // [0], so fromArray needs at least three entries here.
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition=position
            if(fromIndex== FROM_SELL_OUT||fromIndex==FROM_PURCHASE_IN){
                val toArrayList = arrayListOf(
                    fromArray[1],
                    fromArray[2],
                    fromArray[0]
                )

                val intent= Intent(this, WuLiaoScanEditActivity::class.java)
                intent.putExtra("FROM_BEAN_ARRAY",toArrayList)
                baseStartActivity(intent)
            }
        }

        // A null selection or any value other than 1 becomes 1, and 1 becomes 0; the shared
        // adapter is then redrawn.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            currentPosition=position
            val resultBean = mPersons[position]
            when(view.id){
                R.id.iv_p211_select->{
                    val selected = resultBean.selected
                    if(null==selected||1!=selected){
                        resultBean.selected=1
                    }else{
                        resultBean.selected=0
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
    }
    /**
     * Cancelling first keeps a still-running page request from appending after the list is reset
     * to page 1.
     */
    private fun refreshData(){
        listJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellPerson()
    }
    /**
     * The page number goes up before the request; both failure paths move it back down so the same
     * page is asked for again.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellPerson()
    }

    // 隐藏头部刷新动作
    private fun stopRefresh() {
        // Only touches the spinner when it is showing, so load-more replies leave the layout
        // alone.
        if (refreshlayout_p210.isRefreshing()) {
            refreshlayout_p210.setRefreshing(false)
        }
    }
    private fun showPop(){
    }
    /**
     * Hides the keyboard by way of any attached view, then dismisses the window only if one exists
     * and is showing.
     */
    private fun hintPop(){
        UIUtils.hideInput(iv_back_p210)
        if(null!=popWin&&popWin!!.isShowing){
            popWin?.dismiss()
        }
    }

    private var etPopInput:EditText?=null
    private var llPopRoot:LinearLayout?=null
    private var tvPopOK:TextView?=null
    private var etPopNum:EditText?=null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent skips every request code, including the scan and picker replies.
        if(null==data){ return }
        when (requestCode) {
            REQUESTCODE_SHELF_NO -> {
                val dataResult = data.getStringExtra("FROM_BEAN")
                if(UIUtils.isNull(dataResult)){
                    return
                }
                tvPopHuoJia?.setText(dataResult)
            }
            REQUEST_CODE_SCAN -> {
                val dataResult = data.getStringExtra("FROM_BEAN")
                if(UIUtils.isNull(dataResult)){
                    return
                }
                // A scanned code takes the same path as a typed code. onlyScan is set back to true
                // when the reply arrives.
                reCheckFqty(dataResult!!)
            }
            REQUEST_SHELF_DETAIL -> {
                val datas = data.getStringArrayListExtra(FROM_BEAN)
                if (datas==null||datas.isEmpty()){
                    return
                }
                // The result list holds the plan name at index 0 and its id at index 1, so it
                // needs at least two entries.
                val name = datas[0]
                tv_plan_p210.text = UIUtils.nullClear(name)
                currentFID = UIUtils.nullClear(datas[1])
            }

        }


    }
    /**
     * Posts the code along with the plan id, fromArray[0] as FTranType, fromArray[1] as finterid
     * and the user name. onlyScan is reset in both the success and the failure branch so the next
     * code can be sent.
     */
    private fun reCheckFqty(scantxt:String){
        val hashMap = HashMap<String,Any?>()
        hashMap["fid"]=currentFID
        hashMap["fnumber"]=scantxt
        hashMap["FTranType"]= fromArray[0]
        hashMap["finterid"]=fromArray[1]
        hashMap["Fname"]= UIUtils.getUserBean().getStrUser()

        val upStockNoAsync = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/app2/updateICStockBillEntryLotNo")
        )
            .addAll(hashMap)
            .toParser(object : SimpleParser<String>() {})
        // The flow is cold: the request is awaited only once launchIn starts it, and
        // lifecycleScope cancels it when the activity is destroyed.
        flow { emit(upStockNoAsync.await()) }
            .onEach {
                KLog.e(javaClass,"exception",it)
                onlyScan=true
                succCheck(it)
            }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                onlyScan=true
                erroCheck(it)
            }
            .launchIn(lifecycleScope)

    }

    private fun erroCheck(error: Throwable){
        UIUtils.showToastDefault(error.message)
    }

    /**
     * A code of 200 reloads the list from page 1; the message is spoken and shown whatever the
     * code is.
     */
    private fun succCheck(responses: String) {
        val obj = JSON.parseObject(responses);
        // The "code" cast throws if the field is missing or of another type; that exception
        // reaches the flow's catch.
        val code = obj["code"] as Int
        if(code==200){
            refreshData()
        }
        playTextSpeachAndShowToast(obj["message"] as String?,true)
    }


    /**
     * Sends page size 10 with the current page, plus keys chosen by fromIndex.
     */
    private fun getSellPerson(){
        val hashtable = HashMap<String, Any?>()
        if(fromIndex== FROM_SHELF_LIST){
            hashtable["huojiafnumber"] = fromArray[0]
            hashtable["wlfnumber"] = fromArray[1]
        }else if(fromIndex== FROM_SELL_OUT){
            hashtable["ftrantype"] = fromArray[0]
            hashtable["finterid"] = fromArray[1]
        }else if(fromIndex== FROM_PURCHASE_IN){
            hashtable["ftrantype"] = fromArray[0]
            hashtable["finterid"] = fromArray[1]
        }

        // This page size is matched by the size check in succSellOrder, which decides whether more
        // pages may exist.
        hashtable["limit"] = "10"
        hashtable["page"] = mPageNum
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/app2/shelfListDetail")
        )
            .addAll(hashtable)
            .toParser(object : SimpleParser<String>() {})
        // Stored so refreshData can cancel it; the commit and scan requests are not stored.
        listJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass,"exception",it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }


    /**
     * On page 1 there is no load-more state to mark as failed, so only the spinner and refresh
     * flag are reset.
     */
    private fun erroSellOrder(error: Throwable?){
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error?.message)
    }
    /**
     * A non-200 code rolls back paging the same way as a network error, and leaves mPersons
     * unchanged.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val areaBean = JSON.parseObject(responses, ShelfListDetailBean::class.java)
        val errCode = areaBean.code
        if (null == errCode || 200 != errCode) {
            val strMsg = areaBean.message
            UIUtils.showToastDefault(strMsg)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            return
        }
        val resultBeans = areaBean.result
        // A refresh replaces the list instead of appending to it. A failure clears the flag too, so
        // a later page after a failed refresh is appended.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // When the list is still empty, the content view is shown first, then replaced by the
        // retry layout if this reply has no rows, so an empty result shows the empty-data view.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if(resultBeans.isNullOrEmpty()){
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (!resultBeans.isNullOrEmpty()) {

            mPersons.addAll(resultBeans)
            adapter?.notifyDataSetChanged()
        }

        // A full page of 10 means more rows may exist. For example, with 20 rows on the server,
        // pages 1 and 2 call loadMoreComplete and page 3 returns none, which calls loadMoreEnd.
        if(null!=resultBeans&&resultBeans.size==10){
            adapter?.loadMoreModule?.loadMoreComplete()
        }else{
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    //提交
    private fun checkCommit(){
        // Only rows whose selected value is exactly 1 are sent; each fid is turned into a string
        // by concatenation.
        val idLists = ArrayList<String>()
        for(bean in mPersons){
            val selected = bean.selected
            if(null==selected||1!=selected){
                continue
            }
            idLists.add(""+bean.fid)
        }
        if(idLists.isEmpty()){
            UIUtils.showToastDefault("请选择数据提交")
            return
        }
        // The id strings are serialized and parsed back into a fastjson JSONArray, so the body
        // carries them as a JSON array.
        val postIds = JSONArray.parseArray(JSON.toJSONString(idLists));

        val hashtable = HashMap<String, Any?>()
        hashtable["fidlists"] = postIds
        // Action 1 commits the selected ids; changeShelfCommit posts action 2 to the same
        // endpoint, and both replies go to succCommit.
        hashtable["actionType"] = 1
        hashtable["loginname"] = UIUtils.getUserBean().getStrUser()
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/app2/changeShelfCommit")
        )
            .addAll(hashtable)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass,"exception",it)
                succCommit(it)
            }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroCommit(it)
            }
            .launchIn(lifecycleScope)

    }
    private fun erroCommit(error: Throwable?){
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * Reads "code" with an Int cast, so a missing or non-integer code throws inside onEach and
     * ends in the flow's catch.
     */
    private fun succCommit(responses: String) {
        val obj = JSON.parseObject(responses);
        val code = obj["code"] as Int
        if(code==200){
            refreshData()
        }
        UIUtils.showToastDefault(obj["message"] as String?)

    }
    /**
     * The row's fNumber is compared with the popup shelf text, ignoring case. For example, with
     * "A01" against "a01" and a quantity of 5 typed as "5", nothing is sent. The same shelf with a
     * different quantity sends an empty shelf and the new quantity, and a different shelf sends
     * both.
     */
    private fun checkUpdate(){
        val person = mPersons[currentPosition]
        val huojiaStock = tvPopHuoJia?.text.toString().trim()

        val huoJiaNum = etPopNum?.text.toString().trim()
        val qtyStock = person.fNumber
        //原数量
        val qty = person.fQty
        if(qtyStock.equals(huojiaStock,true)){
            //数量比对
            val srcNum1 = UIUtils.getNumBigDecimal(huoJiaNum)
            val srcNum2 = UIUtils.getNumBigDecimal(qty)
            if(srcNum1==srcNum2){

            }else{
                changeShelfCommit(person.fid,"",huoJiaNum)
            }
        }else{
            changeShelfCommit(person.fid,huojiaStock,huoJiaNum)
        }
        hintPop()

    }

    /**
     * Posts action 2 with the row id, the new shelf (empty when unchanged) and the quantity text
     * exactly as typed.
     */
    private fun changeShelfCommit(fid:Int?,huojiaStr:String,num:String){
        val hashtable = HashMap<String, Any?>()
        hashtable["actionType"] = 2
        hashtable["fid"] = fid
        hashtable["huojia"] = huojiaStr
        hashtable["fqty"] = num

        val await = RxHttp.postJson(
            UIUtils.getHttpUrl("/api/app2/changeShelfCommit")
        )
            .addAll(hashtable)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass,"exception",it)
                succCommit(it)
            }
            .catch {
                KLog.e(javaClass,"exception",it.message)
                erroCommit(it)
            }
            .launchIn(lifecycleScope)
    }

}
