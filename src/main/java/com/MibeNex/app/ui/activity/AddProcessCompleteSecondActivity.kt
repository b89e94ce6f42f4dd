/*
 * Records the completion of one process step. The user fills in a flow order number, a process
 * code (its name is fetched from the server), a worker, a machine, a date and time, a photo, and a
 * list of linked rows, then everything is posted as JSON with type 3. Each field is filled by
 * scanning or by a child screen started for result, and onActivityResult sends each reply to its
 * field by request code. mPerson is both the adapter's list and the submitted actionlists, so
 * whatever the list shows is exactly what gets sent. A flow number must be set before the process
 * code picker, the edit screen or the photo screen will open.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SecondCompleteGXAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.ProcessStartSecondEditBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow
import java.util.Random

//添加工序完工二开
class AddProcessCompleteSecondActivity : BaseActivity() {
	private var processNum:String?=null
	private var processGXNum:String?=null
	private var llFootCurrent:LinearLayout?=null
	private var juZhongYeJin=false     //是否为特定公司登陆
	private var adapter:SecondCompleteGXAdapter?=null
	/**
	 * Linked rows backing the adapter. They are appended from the edit screen's result, removed by
	 * each row's delete icon, and serialized whole on submit.
	 */
	private val mPerson=ArrayList<ProcessStartSecondEditBean>()
	/**
	 * Stays at -1 here, so a 200 response always closes the screen in succStartCheck.
	 */
	private val indexGroup=-1
	/**
	 * Captured by the photo click just before checkGXNumExit(3) reads it, so it only holds the
	 * current field value on that path.
	 */
	private var numLC=""


	/**
	 * initView must run before initListener because the footer view and the adapter are created
	 * there. The listeners are attached through ?. and would silently be skipped if these were
	 * still null.
	 */
	override fun onCreate(savedInstanceState:Bundle?){
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_add_process_complete_second_layout)
		initView()
		initData()
		initListener()
	}

	/**
	 * The footer is the tappable entry that opens the edit screen for new rows. Registering the
	 * delete icon as a child click view is what makes its taps reach the listener set in
	 * initListener.
	 */
	private fun initView() {
		val footViewFristTime=View.inflate(this, R.layout.foot_second_gx_item_layout, null)
		llFootCurrent=footViewFristTime.findViewById(R.id.ll_p358_current_info)
		findViewById<RecyclerView>(R.id.rv_start_p195).layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
		adapter=SecondCompleteGXAdapter(R.layout.select_complete_order_item_layout,mPerson)
		adapter?.addFooterView(footViewFristTime)
		adapter?.addChildClickViewIds(R.id.iv_p363_delect)
		findViewById<RecyclerView>(R.id.rv_start_p195).adapter=adapter
	}

	private fun initData() {
		juZhongYeJin=UIUtils.isJuZhongYeJin()
		val userBean=UIUtils.getUserBean()
		// The worker is prefilled only when both the code and the name are non-empty; otherwise
		// the fields stay blank until one is picked.
		if (!UIUtils.isNull(userBean.fempcode) && !UIUtils.isNull(userBean.fempname))
		{
			findViewById<TextView>(R.id.tv_name_worker_p195).text=userBean.fempname
			findViewById<TextView>(R.id.tv_number_worker_p195).text=userBean.fempcode
		}

		// The pattern puts a slash between the date and the time, so splitting on it gives the
		// date text first and the clock text second; the size check guards against an unexpected
		// format.
		val dateArr=UIUtils.getCurrentTime("yyyy-MM-dd/HH:mm:ss").split("/")

		if (dateArr.size>=2){
			findViewById<TextView>(R.id.tv_date_p195).text=dateArr[0]
			findViewById<TextView>(R.id.tv_time_p195).text=dateArr[1]
		}
	}

	private fun initListener() {
		findViewById<TextView>(R.id.tv_lx_num_p195).setOnClickListener {
			val intent=Intent(this,NumLXActivity::class.java)
			intent.putExtra("SELL_PERSON_FROM_INDEX",NumLXActivity.FILT_ADD_COMPLETE_FROM)
			baseStartActivityForResult(intent, LX_NUM_REQUEST_CODE)
		}

		// The picker receives the trimmed flow number as FROM_BEAN, so it cannot open until one is
		// entered.
		findViewById<TextView>(R.id.tv_gx_num_p195).setOnClickListener {
			val num=findViewById<EditText>(R.id.et_lx_num_p195).text.toString().trim()
			if (UIUtils.isNull(num)){
				UIUtils.showToastDefault("请设置流程单号")
				return@setOnClickListener
			}
			val intent=Intent(this,NumGXActivity::class.java)
			intent.putExtra("SELL_PERSON_FROM_INDEX",NumGXActivity.FILT_SECOND_COMPLETE_FROM)
			intent.putExtra("FROM_BEAN", num)
			baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)
		}

		// Both values are required and are passed as a list in the fixed order flow number, then
		// process code.
		llFootCurrent?.setOnClickListener {
			val numGX=findViewById<EditText>(R.id.et_gx_num_p195).text.toString().trim()
			val num=findViewById<EditText>(R.id.et_lx_num_p195).text.toString().trim()
			if (UIUtils.isNull(num)){
				UIUtils.showToastDefault("请先设置流程单号")
				return@setOnClickListener
			}
			if (UIUtils.isNull(numGX)){
				UIUtils.showToastDefault("请先设置工序名称")
				return@setOnClickListener
			}
			val para=ArrayList<String>()
			para.add(num)
			para.add(numGX)
			val intent=Intent(this,ProcessStartSecondEditActivity::class.java)
			intent.putExtra("FROM_INDEX",ProcessStartSecondEditActivity.FROM_SECOND_COMPLETE)
			intent.putExtra("FROM_BEAN", para)
			baseStartActivityForResult(intent, REQUEST_CODE_SECOND_EDIT)
		}

		findViewById<LinearLayout>(R.id.ll_worker_p195).setOnClickListener {
			val intent=Intent(this,WorkerListActivity::class.java)
			intent.putExtra("FROM_INDEX_WORKER",WorkerListActivity.SECOND_COMPLETE_PROCESS)
			baseStartActivityForResult(intent, WORKER_REQUEST_CODE)
		}

		findViewById<TextView>(R.id.tv_machine_num_p195).setOnClickListener {
			val intent=Intent(this,MachinesListActivity::class.java)
			intent.putExtra("FROM_INDEX",MachinesListActivity.PROCESS_SECOND_COMPLETE)
			baseStartActivityForResult(intent, MACHINE_NUM_REQUEST_CODE)
		}

		findViewById<TextView>(R.id.tv_complete_p195).setOnClickListener {
			// Any type other than 3 leads straight to submission after the process code check.
			checkGXNumExit(1)
		}

		findViewById<TextView>(R.id.tv_date_p195).setOnClickListener {
			UIUtils.showDatePickerDialog(this,0,findViewById(R.id.tv_date_p195))
		}

		findViewById<TextView>(R.id.tv_time_p195).setOnClickListener {
			UIUtils.showTimePickerDialog(this,findViewById(R.id.tv_time_p195))
		}

		findViewById<ImageView>(R.id.iv_back_p195).setOnClickListener {
			finish()
		}

		findViewById<ImageView>(R.id.iv_camera_p195).setOnClickListener {
			val intent=Intent(this,ScanCodeHMSActivity::class.java)
			intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_START_CODE)
			baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE)
		}

		findViewById<ImageView>(R.id.iv_camera_02_p195).setOnClickListener {
			val intent=Intent(this,ScanCodeHMSActivity::class.java)
			intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_START_02_CODE)
			baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02)
		}

		findViewById<LinearLayout>(R.id.ll_photo_p195).setOnClickListener {
			numLC=findViewById<EditText>(R.id.et_lx_num_p195).text.toString().trim()
			if (UIUtils.isNull(numLC)){
				UIUtils.showToastDefault("请设置流程单号")
				return@setOnClickListener
			}
			checkGXNumExit(3)
		}

		// After removeAt, the range notify refreshes the rows that shifted up, so their later
		// click positions match mPerson. With 5 rows and a delete at 1, 4 remain and 3 rows
		// starting at 1 are rebound.
		adapter?.setOnItemChildClickListener { _, view, position ->
			if (view.id==R.id.iv_p363_delect){
				mPerson.removeAt(position)
				adapter?.notifyItemRemoved(position)
				adapter?.notifyItemRangeChanged(position,mPerson.size-position)
			}
		}

	}

	/**
	 * Checks that a process code exists, then branches: type 3 opens photo selection with the flow
	 * number and process code, and any other type submits.
	 */
	private fun checkGXNumExit(type: Int) {
		val numGX=findViewById<EditText>(R.id.et_gx_num_p195).text.toString().trim()
		if (UIUtils.isNull(numGX)){
			UIUtils.showToastDefault("请设置工序代码")
			return
		}
		if (type==3)
		{
			val intent=Intent(this,SelectedPhotoActivity::class.java)
			intent.putExtra("FROM_INDEX",SelectedPhotoActivity.INDEX_ADD_COMPLETE)
			intent.putExtra("FROM_PARAM_NUM_LC", numLC)
			intent.putExtra("FROM_PARAM_NUM_GX", numGX)
			baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
		}else{
			startTypeHttp()
		}
	}

	//开工 类型 为3 （完工）
	private fun startTypeHttp() {
		val numLCStr=findViewById<EditText>(R.id.et_lx_num_p195).text.toString().trim()
		val numGX=findViewById<EditText>(R.id.et_gx_num_p195).text.toString().trim()
		val nameGX=findViewById<EditText>(R.id.et_gx_name_p195).text.toString().trim()
		val other=findViewById<EditText>(R.id.et_other_p195).text.toString().trim()
		val machineNum=findViewById<EditText>(R.id.et_machine_num_p195).text.toString().trim()
		val photoPath=findViewById<TextView>(R.id.tv_photo_p195).text.toString().trim()
		val workerNum=findViewById<TextView>(R.id.tv_number_worker_p195).text.toString().trim()
		val data=findViewById<TextView>(R.id.tv_date_p195).text.toString().trim()
		val time=findViewById<TextView>(R.id.tv_time_p195).text.toString().trim()
		if (UIUtils.isNull(numLCStr)){
			UIUtils.showToastDefault("请补充系统单号")
			return
		}
		if (UIUtils.isNull(numGX)){
			UIUtils.showToastDefault("请补充工序代码")
			return
		}

		if (UIUtils.isNull(nameGX))
		{
			UIUtils.showToastDefault("请补充工序名称")
			return
		}

		if (UIUtils.isNull(workerNum))
		{
			UIUtils.showToastDefault("请添加完工员工")
			return
		}

		if (mPerson.isEmpty())
		{
			UIUtils.showToastDefault("请补充工序完工关联信息")
			return
		}

		// String compareTo is lexicographic, so "GX.010" passes (its '1' beats '0') while "GX.001"
		// does not. Only when juZhongYeJin is true must every row have both fSubGroup and
		// fEntryText3.
		if (juZhongYeJin && numGX.compareTo("GX.002")>=0){
			mPerson.forEach {
				if (UIUtils.isNull(it.fSubGroup) || UIUtils.isNull(it.fEntryText3)){
					UIUtils.showToastDefault("请补充 转移单号,舟号 信息")
					return
				}
			}
		}

		val random=Random()
		mPerson.forEach {
			// Only rows still at 0 get a number, and the value is written back into mPerson, so a
			// repeated submit keeps the numbers already given.
			if (it.fActionNo==0){//行动编号为空
				// nextInt(99999) returns 0 to 99998, so adding 100000 gives 100000 to 199998; for
				// example, 42 becomes 100042.
				it.fActionNo=random.nextInt(99999)+100000 //使用随机数来代替实际的 行动编号
			}
		}

		// Round-tripping through a fastjson string turns the beans into a JSONArray, so
		// actionlists is posted as a nested array rather than as quoted text.
		val personArrays=JSONArray.parseArray(JSON.toJSONString(mPerson))

		val map=HashMap<String, Any>()
		map.put("actionlists",personArrays)  //关联集合json格式
		map["type"] = 3           //开工类型为3  为完工
		map["gxcode"] = numGX     //工序代码
		map["fbillno"] = numLCStr //系统单号
		map["fphotopath"] = photoPath           //图片链接
		map["FEntryText1"] = machineNum      //设备编码
		map["fnote"] = other                 //其它
		// The date and time fields are joined with one space.
		map["FEntryDate1"] = "$data $time"  //日期 日期加上时间
		map["FEmpCode"] = workerNum          //员工编号
		// onEach handles the response body and catch handles request failures; launchIn
		// lifecycleScope ties the request to this activity's lifecycle.
		RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/addProcessStart"))
			.addAll(map)
			.toFlow<String>()
			.onEach {
				KLog.e(javaClass,"exception",it)
				succStartCheck(it)
			}.catch {
				KLog.e(javaClass,"exception",it.message)
				erroStartCheck(it)
			}.launchIn(lifecycleScope)
	}

	private fun erroStartCheck(it:Throwable) {
		UIUtils.showToastLong(it.message)
	}

	/**
	 * Reads code and message from an untyped JSON object. The server message is shown whether or
	 * not the code is 200.
	 */
	private fun succStartCheck(it:String) {
		val bean=JSON.parseObject(it)
		if (bean["code"] as Int==200){
			if (indexGroup==-1){
				finish()
			}
		}
		UIUtils.showToastLong(bean["message"] as String?)
	}


	override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Any reply without data is ignored regardless of resultCode, including cancelled pickers.
		if (data==null) return
		when(requestCode){
			PROCESS_NUM_REQUEST_CODE->{
				// A scanned flow number replaces the field only when it is non-empty.
				processNum = data.getStringExtra(AddProcessCompleteSecondActivity.GOODS_LIST_SCANER_RESULT_DATA)
				if (UIUtils.isNull(processNum)) return
				findViewById<EditText>(R.id.et_lx_num_p195).setText(processNum)
			}
			PROCESS_NUM_REQUEST_CODE_02->{
				// A scanned process code fills the field and triggers the name lookup, just like
				// the picker result below.
				processGXNum = data.getStringExtra(AddProcessCompleteSecondActivity.GOODS_LIST_SCANER_RESULT_DATA_02)
				if (UIUtils.isNull(processGXNum)) return
				findViewById<EditText>(R.id.et_gx_num_p195).setText(processGXNum)
				getGXNameHttp(processGXNum!!)
			}

			LX_NUM_REQUEST_CODE-> {
				val entity = data.getStringExtra(AddProcessCompleteSecondActivity.SELL_PERSON_REQUEST_BEAN)
				if (UIUtils.isNull(entity)) return
				findViewById<EditText>(R.id.et_lx_num_p195).setText(entity)
			}
			
			PHOTO_IMG_SELECT_REQUEST_CODE->{
				val entity = data.getStringExtra(AddProcessCompleteSecondActivity.UPLOAD_PHOTO_URL)
				if (UIUtils.isNull(entity)) return
				findViewById<TextView>(R.id.tv_photo_p195).text=entity
			}
			GX_NUM_REQUEST_CODE->{
				val entity = data.getStringExtra(AddProcessCompleteSecondActivity.GX_NUM_BEAN)
				if (UIUtils.isNull(entity)) return
				findViewById<EditText>(R.id.et_gx_num_p195).setText(entity)
				getGXNameHttp(entity!!)
			}
			MACHINE_NUM_REQUEST_CODE->{
				val machine = data.getStringExtra(AddProcessCompleteSecondActivity.UPLOAD_PHOTO_URL)
				if (UIUtils.isNull(machine)) return
				findViewById<EditText>(R.id.et_machine_num_p195).setText(machine)
			}
			WORKER_REQUEST_CODE->{
				// The worker list is read by position: index 0 goes to the name field and index 2
				// to the code field.
				val listStr = data.getStringArrayListExtra(AddProcessCompleteSecondActivity.UPLOAD_PHOTO_URL)
				if (listStr==null || listStr.isEmpty()) return
				findViewById<TextView>(R.id.tv_name_worker_p195).text=listStr[0]
				findViewById<TextView>(R.id.tv_number_worker_p195).text=listStr[2]
			}
			REQUEST_CODE_SECOND_EDIT->{
				val entity = data.getSerializableExtra(AddProcessCompleteSecondActivity.UPLOAD_PHOTO_URL) as ArrayList<ProcessStartSecondEditBean>
				if (entity.isEmpty()) return
				// New rows are appended to the existing ones, so repeated edits add to the list
				// rather than replacing it.
				mPerson.addAll(entity)
				adapter?.notifyDataSetChanged()
			}

		}
	}

	/**
	 * Posts the process code as gxcode; on success, succGXName fills the process name field, and
	 * on failure the error text is toasted.
	 */
	private fun getGXNameHttp(it:String) {
		val map=HashMap<String, Any>()
		map.put("gxcode",it)
		RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
			.addAll(map)
			.toFlow<String>()
			.onEach {
				KLog.e(javaClass,"exception",it)
				succGXName(it)
			}.catch {
				KLog.e(javaClass,"exception",it.message)
				erroGXName(it)
			}.launchIn(lifecycleScope)
	}


	private fun erroGXName(it:Throwable) {
		UIUtils.showToastDefault(it.message)
	}

	/**
	 * An empty response body shows a not-found toast. On code 200 only the first result's fName is
	 * used, and only when it is non-empty; any other code shows the server message.
	 */
	private fun succGXName(it:String) {
		if (UIUtils.isNull(it)){
			UIUtils.showToastDefault("查询不到对应的工序名称")
			return
		}
		val bean=JSON.parseObject(it, GXNameQueryBean::class.java)
		when(bean.code){
			200->{
				val list=bean.result
				if (!list.isNullOrEmpty()){
					list[0].fName?.let { name ->
						if (!UIUtils.isNull(name)){
							findViewById<EditText>(R.id.et_gx_name_p195).setText(name)
						}
					}
				}
			}
			else->{
				UIUtils.showToastDefault(bean.message)
			}

		}
	}

	/**
	 * The request codes must stay distinct because onActivityResult routes replies by them alone.
	 * The public keys are the extras that child screens put their results under.
	 */
	companion object{
		private const val PHOTO_IMG_SELECT_REQUEST_CODE=16
		private const val REQUEST_CODE_SECOND_EDIT=23  //二开页面编辑
		private const val WORKER_REQUEST_CODE=22  //完工员工
		private const val PROCESS_NUM_REQUEST_CODE=9
        private const val PROCESS_NUM_REQUEST_CODE_02=10 //工序代码

        private const val LX_NUM_REQUEST_CODE=20 //流程单号
        private const val GX_NUM_REQUEST_CODE=21        //工序代码

        private const val MACHINE_NUM_REQUEST_CODE = 25  //获取设备

        const val GOODS_LIST_SCANER_RESULT_DATA="GOODS_LIST_SCANER_RESULT_DATA"  //流程单号
        const val GOODS_LIST_SCANER_RESULT_DATA_02="GOODS_LIST_SCANER_RESULT_DATA_02"  //工序代码
		const val SELL_PERSON_REQUEST_BEAN="SELL_PERSON_REQUEST_BEAN"  //流程单号
		const val GX_NUM_BEAN="GX_NUM_BEAN"  //工序代码
		const val GX_NUM_BEAN_NAME="GX_NUM_BEAN_NAME"  //工序名称
		const val GX_NUM_BEAN_ALL_NAME="GX_NUM_BEAN_ALL_NAME"
		const val UPLOAD_PHOTO_URL="UPLOAD_PHOTO_URL"  //图片地址
	}
}
