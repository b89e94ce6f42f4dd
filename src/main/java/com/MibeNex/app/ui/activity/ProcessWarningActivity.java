/*
 * Shows a paged, pull-to-refresh list of process rows loaded from the server, filtered by the
 * entry mode passed in the FROM_INDEX extra and by a status picked in a full-screen popup. Tapping
 * a row adds it to or removes it from a selection list. The four bottom buttons post the selected
 * FIDs, joined by commas, to one batch endpoint with an operation type from 1 to 4, and a code-200
 * reply reloads the list from page one. Row child buttons open the completion screen or a large
 * image, or post a receive-and-start request for that single row. The page number and the
 * isRefresh flag are shared between refreshData, onLoadMore and the response handlers, which clear
 * the list, append to it or roll the page number back according to them.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.ProcessWarningAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ProcessWarningBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.github.nukc.stateview.StateView;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

/**
 * The adapter's load-more module calls onLoadMore when the user scrolls to the end of the list.
 */
public class ProcessWarningActivity extends BaseActivity implements OnLoadMoreListener {
	/**
	 * Intent key whose value, 6 to 12, picks the title, which bottom buttons show and the type and
	 * group parameters of the list request; a missing or other value falls to the default branch
	 * of initData.
	 */
	public static final String FROM_INDEX = "FROM_INDEX";//跳转标识
	public static final int INDEX_WARNING = 6;//我的预警
	public static final int INDEX_EMERGENCY = 7;//紧急列表
	public static final int INDEX_MIME_NO_COMPLETE = 8;//我的未完工
	public static final int INDEX_MIME_RECEIVER = 9;//我的接收
	public static final int INDEX_GRAUP_HANDWORK = 10;//手工组
	public static final int INDEX_GRAUP_CHECK = 11;//检验组
	public static final int INDEX_GRAUP_MACHINE = 12;//机器组


	private ImageView ivBack;
	private SwipeRefreshLayout refreshLayout;
	private TextView tvState;//
	private TextView tvStart;//启动
	private TextView tvPause;//暂停
	private TextView tvUnPause;//完工
	private TextView tvUnStart;//取消启动
	private TextView tvTitle;//标题
	private FrameLayout flPopUnRoot;//跟布局
	private StateView stateView;//状态View
	private LinearLayout llBottom;//底部布局

	private PopupWindow pop;
	private View inflate;
	private ProcessWarningAdater adater;
	/**
	 * The adapter is built on this list, so the code changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<ProcessWarningBean.ResultBean> mSell = new ArrayList<>();
	/**
	 * Rows the user has ticked, in tap order; each refresh empties it, and the four batch requests
	 * read their fids from it.
	 */
	private ArrayList<ProcessWarningBean.ResultBean> mSellSelect = new ArrayList<>();
	/**
	 * The row whose child view was clicked last.
	 */
	private ProcessWarningBean.ResultBean beanChild;
	/**
	 * Set by refreshData and cleared by the handlers; it decides whether a reply replaces or
	 * appends to mSell and whether a failure rolls the page number back.
	 */
	private boolean isRefresh = false;//是否是刷新数据
	private int mPageNum = 1;
	/**
	 * Only the list request is kept, so that a new refresh can cancel a list load that is still in
	 * flight.
	 */
	private Disposable sellOrderDisposable;
	/**
	 * Status filter values; getSellOrder sends them as typeid "0", "1" and "2", and hintStatePop
	 * turns them into the label text.
	 */
	private static final int STATE_ALL = 2;
	private static final int STATE_START = 3;
	private static final int STATE_PAUSE = 5;
	private int currentState = STATE_ALL;
	private int indexFrom = -1;//跳转标识
	/**
	 * Set only in the three group modes and sent as fgroupname only when UIUtils.isYiXinYing() is
	 * true.
	 */
	private String mFempgroup = "";//工作中心


	private TextView tvPopUnAll;
	private TextView tvPopUnStart;
	private TextView tvPopUnPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_warning);
		// initView must run first, because initData uses llBottom, tvTitle and the adapter. The
		// first load is left to onResume.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		// The popup content is inflated once here, so initListener can bind its views before the
		// PopupWindow itself is created on first show.
		inflate = View.inflate(this, R.layout.pop_un_complete_state_layout, null);
		flPopUnRoot = inflate.findViewById(R.id.fl_un_root);
		tvPopUnAll = inflate.findViewById(R.id.tv_un_all);
		tvPopUnStart = inflate.findViewById(R.id.tv_un_start);
		tvPopUnPause = inflate.findViewById(R.id.tv_un_pause);

		ivBack = findViewById(R.id.iv_p52_back);
		refreshLayout = findViewById(R.id.sw_p52_refresh);
		FrameLayout flRoot = findViewById(R.id.fl_p52_root);
		RecyclerView rvOrder = findViewById(R.id.rv_p52_order);
		tvState = findViewById(R.id.tv_p52_state);
		tvStart = findViewById(R.id.tv_p52_start);
		tvPause = findViewById(R.id.tv_p52_pause);
		tvUnPause = findViewById(R.id.tv_p52_un_pause);
		tvUnStart = findViewById(R.id.tv_p52_un_start);
		tvTitle = findViewById(R.id.tv_p52_title);
		llBottom = findViewById(R.id.ll_p52_bottom);
		//初始化State
		stateView = StateView.inject(flRoot);
		stateView.setRetryResource(R.layout.empty_data);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
		rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));//设置垂直的LinearLayoutManager
		adater = new ProcessWarningAdater(R.layout.process_un_complete_item_layout, mSell);
		// Only these child ids reach onItemChildClick below.
		adater.addChildClickViewIds(R.id.tv_p52_add_complete, R.id.tv_p55_order_photo, R.id.tv_p52_add_receiver_start);
		adater.getLoadMoreModule().setEnableLoadMore(true);
		adater.getLoadMoreModule().setOnLoadMoreListener(this);
		rvOrder.setAdapter(adater);
	}

	private void initData() {
		String str = "";
		// Defaults to -1 when the extra is absent, which selects the default branch.
		indexFrom = getIntent().getIntExtra(FROM_INDEX, -1);
		switch (indexFrom){
			case INDEX_WARNING:
				//预警列表
				str = "未完工列表";
				llBottom.setVisibility(View.VISIBLE);
				xingYiTengAndFuZeRen();
				break;
			case INDEX_EMERGENCY:
				//紧急列表
				str = "紧急列表";
				llBottom.setVisibility(View.VISIBLE);
				xingYiTengAndFuZeRen();
				break;
			case INDEX_MIME_NO_COMPLETE:
				//我的未完工列表
				str = "我的未完工";
				xingYiTengAndNotFuZeRen();
				break;
			case INDEX_MIME_RECEIVER:
				//我的接收列表
				str = "我的接收";
				// Receiver mode hides the bottom bar and skips both visibility helpers; item
				// clicks are also ignored in this mode.
				llBottom.setVisibility(View.GONE);
				break;
			case INDEX_GRAUP_HANDWORK:
				str = "手工组";
				mFempgroup = "手工组";
				llBottom.setVisibility(View.VISIBLE);
				xingYiTengAndFuZeRen();
				break;
			case INDEX_GRAUP_CHECK:
				str = "检验组";
				mFempgroup = "检验组";
				llBottom.setVisibility(View.VISIBLE);
				xingYiTengAndFuZeRen();
				break;
			case INDEX_GRAUP_MACHINE:
				str = "机器组";
				mFempgroup = "机器组";
				llBottom.setVisibility(View.VISIBLE);
				xingYiTengAndFuZeRen();
				break;
			default:
				str = "未完工列表";
				llBottom.setVisibility(View.VISIBLE);
				xingYiTengAndFuZeRen();
				break;
		}
		tvTitle.setText(str);
		adater.receiverStart(indexFrom);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and again every time the activity returns to the foreground, such as
		// after the completion screen closes, so the list is reloaded from page one each time.
		refreshData();
	}

	private void initListener() {
		adater.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The checkbox in the row view is updated directly instead of through the adapter.
				ImageView ivSelect = view.findViewById(R.id.iv_p55_select);
				ProcessWarningBean.ResultBean bean = mSell.get(position);
				// In receiver mode rows cannot be selected, so this returns before any toggle.
				if (indexFrom == INDEX_MIME_RECEIVER){
					return;
				}
				// isSelect flips between 1 and 2, and any other value does nothing. For example,
				// tapping an unticked row with FID 5 sets isSelect to 2 and appends it; a second
				// tap removes the first entry with that FID and sets isSelect back to 1.
				switch (bean.isSelect) {
					case 1:
						bean.isSelect = 2;
						mSellSelect.add(bean);
						ivSelect.setImageResource(R.mipmap.blue_checkbox_press);
						break;
					case 2:
						for (int i = 0; i < mSellSelect.size(); i++) {
							if (bean.FID == mSellSelect.get(i).FID) {
								mSellSelect.remove(i);
								break;
							}
						}
						bean.isSelect = 1;
						ivSelect.setImageResource(R.mipmap.blue_checkbox_normal);
						break;
				}
			}
		});
		adater.setOnItemChildClickListener(new OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// Stored before the switch so every branch works on the tapped row.
				beanChild = mSell.get(position);
				switch (view.getId()) {
					case R.id.tv_p52_add_complete:
						//添加完工
						ArrayList<String> list = new ArrayList<>();
						list.add(UIUtils.nullClear(beanChild.FBillNo));
						list.add(UIUtils.nullClear(beanChild.FGXCode));
						list.add(UIUtils.nullClear(beanChild.fempname));
						list.add(UIUtils.nullClear(beanChild.FEmpCode));
						list.add(UIUtils.nullClear(beanChild.FName));
						list.add(UIUtils.nullClear(beanChild.FSeqNo));
						list.add(UIUtils.nullClear(beanChild.FSCEmpcode));
						Intent intent = new Intent(ProcessWarningActivity.this, AddProcessCompleteActivity.class);
						intent.putStringArrayListExtra("JUMP_ADD_COMPLETE_BEAN", list);
						baseStartActivity(intent);
						break;
					case R.id.tv_p55_order_photo:
						//图片
						String fPhotoPath = beanChild.FPhotoPath;
						// The image screen opens only when the row has a non-empty photo path.
						if (!UIUtils.isNull(fPhotoPath)) {
							baseStartBigImageActivity(fPhotoPath);
						}
						break;
					case R.id.tv_p52_add_receiver_start:
						//接收启动
						receiverStartHttp(beanChild);
						break;

				}
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});

		stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
			@Override
			public void onRetryClick() {
				refreshData();
			}
		});
		tvState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStatePop();
			}
		});
		//启动
		tvStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each batch button checks for an empty selection in the same way before it sends
				// a request.
				if (mSellSelect == null || mSellSelect.isEmpty()) {
					UIUtils.showToastDefault("当前没有选中项");
					return;
				}
				startHttp();
			}
		});
		//暂停
		tvPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSellSelect == null || mSellSelect.isEmpty()) {
					UIUtils.showToastDefault("当前没有选中项");
					return;
				}
				pauseHttp();
			}
		});
		//完工
		tvUnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSellSelect == null || mSellSelect.isEmpty()) {
					UIUtils.showToastDefault("当前没有选中项");
					return;
				}
				addCompleteHttp();
			}
		});
		//取消启动
		tvUnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSellSelect == null || mSellSelect.isEmpty()) {
					UIUtils.showToastDefault("当前没有选中项");
					return;
				}
				cancleStartHttp();
			}
		});


		// Tapping the popup backdrop closes it and keeps the filter. Each option sets currentState
		// first, so hintStatePop shows the new label, and then reloads from page one.
		flPopUnRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintStatePop();
			}
		});
		tvPopUnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentState = STATE_ALL;
				hintStatePop();
				refreshData();
			}
		});
		tvPopUnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentState = STATE_PAUSE;
				hintStatePop();
				refreshData();
			}
		});
		tvPopUnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentState = STATE_START;
				hintStatePop();
				refreshData();
			}
		});
	}


	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Cancelling the pending list load keeps a stale page from landing in the fresh list. The
		// page resets to 1, and isRefresh makes the success handler clear the old rows.
		if (sellOrderDisposable != null) sellOrderDisposable.dispose();
		mPageNum = 1;
		isRefresh = true;
		getSellOrder();
	}

	@Override
	public void onLoadMore() {
		// 加载下一页数据
		mPageNum++;
		getSellOrder();
	}

	/**
	 * 停止刷新
	 */
	private void stopRefresh() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

	//获取未完工工序列表
	private void getSellOrder() {
		Map<String, Object> map = new HashMap<>();
		// Maps the popup filter to typeid: all is "0", start is "1", pause is "2".
		switch (currentState) {
			case STATE_ALL:
				map.put("typeid", "0");
				break;
			case STATE_START:
				map.put("typeid", "1");
				break;
			case STATE_PAUSE:
				map.put("typeid", "2");
				break;
		}
		// Only modes 6 to 9 send a type, from 0 to 3; the group modes and the default send no type
		// key.
		switch (indexFrom){
			case INDEX_WARNING:
				map.put("type", 0);
				break;
			case INDEX_EMERGENCY:
				map.put("type", 1);
				break;
			case INDEX_MIME_NO_COMPLETE:
				map.put("type", 2);
				break;
			case INDEX_MIME_RECEIVER:
				map.put("type", 3);
				break;

		}
		// isYiXinYing sends mFempgroup, which is empty outside the group modes. isZhongTu and
		// isShengBaiChuan send an empty string. All other builds send the user's fempgroup, or an
		// empty string if it is null or empty.
		if (UIUtils.isYiXinYing()){
			map.put("fgroupname", mFempgroup);
		}else if (UIUtils.isZhongTu() || UIUtils.isShengBaiChuan()){
			map.put("fgroupname","");
		} else{
			map.put("fgroupname", UIUtils.isNull(UIUtils.getUserBean().fempgroup) ? "" : UIUtils.getUserBean().fempgroup);
		}


		// The page size of 10 must stay in step with the result.size() == 10 check in
		// succSellOrder.
		map.put("everycount", "10");
		map.put("pageNo", mPageNum);
		//账号
		map.put("Fname", UIUtils.getUserBean().strUser);
		//密码
		map.put("Fsid", UIUtils.getUserBean().strPsd);
		//数据库编号
		map.put("db", UIUtils.getUserBean().strFDBNumber);
		//用户ID
		map.put("loginid", UIUtils.getUserBean().FUserID);
		//企业Key
		map.put("custparam", UIUtils.getCompanyShortName());
		// The request uses the full map. The separate logParam copy has Fsid, which carries
		// strPsd, removed before logging.
		JSONObject param = new JSONObject(map);
		//日志中不输出密码
		JSONObject logParam = new JSONObject(map);
		logParam.remove("Fsid");
		KLog.e(ProcessWarningActivity.class, "exception", String.format("%s-", logParam.toString()));
		// RxLife.toMain delivers both callbacks on the main thread, so the handlers can touch
		// views directly.
		sellOrderDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/nosucceed"))
				.addAll(param.toString())
				.asString()
				.to(RxLife.toMain(this))//感知生命周期
				.subscribe(s -> {
					KLog.e(ProcessWarningActivity.class, "exception", s);
					succSellOrder(s);
				},   throwable -> {
					KLog.e(ProcessWarningActivity.class, "exception", throwable.getMessage());
					erroSellOrder(throwable);
				});
	}

	private void succSellOrder(String s) {
		// An empty body is treated like a failed load: the spinner stops, a failed load-more page
		// is rolled back and the retry view shows.
		if (UIUtils.isNull(s)) {
			failSellOrder();
			UIUtils.showToastDefault("返回数据异常");
			stateView.showRetry();
			return;
		}
		// A Boolean "result" is caught here, before the typed parse into ProcessWarningBean, and
		// handled as an error reply.
		if (JSON.parseObject(s).get("result") instanceof Boolean) {
			failSellOrder();
			UIUtils.showToastDefault("返回数据异常");
			stateView.showRetry();
			return;
		}

		stopRefresh();

		ProcessWarningBean bean = JSON.parseObject(s, ProcessWarningBean.class);
		// A non-200 code shows the server message and leaves mSell unchanged.
		if (bean.code != 200) {
			UIUtils.showToastDefault(bean.message);
			isRefresh = false;
			return;
		}
		List<ProcessWarningBean.ResultBean> result = bean.result;
		// The list and the selection are cleared together, so the selection never holds rows that
		// are no longer shown.
		if (isRefresh) {
			mSell.clear();
			//清空选中项
			mSellSelect.clear();
			isRefresh = false;
		}
		// If the list is still empty after a refresh, an empty result shows the retry view instead
		// of the content.
		if (mSell.isEmpty()) {
			stateView.showContent();
			if (result.isEmpty()) {
				stateView.showRetry();
				adater.notifyDataSetChanged();
			}
		}

		if (!result.isEmpty()) {
			//刷新数据
			mSell.addAll(result);
			adater.notifyDataSetChanged();
		}

		//关闭上拉加载
		if (result.size() == 10) {// 每页请求10条数据
			adater.getLoadMoreModule().loadMoreComplete();
		} else {
			adater.getLoadMoreModule().loadMoreEnd();
		}
	}

	/**
	 * failSellOrder runs while isRefresh is still set, so it can tell a refresh from a load-more.
	 * The retry view shows only when a refresh fails on an empty list.
	 */
	private void erroSellOrder(Throwable throwable) {
		failSellOrder();
		if (isRefresh && mSell.isEmpty()) {
			stateView.showRetry();
		}
		isRefresh = false;
		UIUtils.showToastDefault(throwable.getMessage());
	}

	/**
	 * Only a load-more failure lowers mPageNum and marks the load-more as failed; a refresh keeps
	 * page 1.
	 */
	private void failSellOrder() {
		stopRefresh();
		if (!isRefresh) {
			mPageNum--;
			adater.getLoadMoreModule().loadMoreFail();
		}
	}

	//启动
	private void startHttp() {
		// Joins the selected FIDs with commas and no trailing comma; for example, selection FIDs
		// 4, 9 and 12 give "4,9,12".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mSellSelect.size(); i++) {
			if (i == mSellSelect.size() - 1) {
				builder.append(mSellSelect.get(i).FID);
			} else {
				builder.append(mSellSelect.get(i).FID).append(",");
			}
		}

		Map<String, Object> map = new HashMap<>();
		//id集合
		map.put("fids", builder.toString());
		//操作标识【1、启动 2、暂停 3、完工 4、取消】
		map.put("type", 1);
		//账号
		map.put("Fname", UIUtils.getUserBean().strUser);
		//密码
		map.put("Fsid", UIUtils.getUserBean().strPsd);
		//数据库编号
		map.put("db", UIUtils.getUserBean().strFDBNumber);
		//用户ID
		map.put("loginid", UIUtils.getUserBean().FUserID);
		//企业Key
		map.put("custparam", UIUtils.getCompanyShortName());
		JSONObject param = new JSONObject(map);
		//日志中不输出密码
		JSONObject logParam = new JSONObject(map);
		logParam.remove("Fsid");
		KLog.e(ProcessWarningActivity.class, "exception", String.format("%s-", logParam.toString()));
		// This request is not stored in a disposable, so refreshData does not cancel it.
		RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
				.addAll(param.toString())
				.asString()
				.to(RxLife.toMain(this))//感知生命周期
				.subscribe(s -> {
					KLog.e(ProcessWarningActivity.class, "exception", s);
					succStartCheck(s);
				},   throwable -> {
					KLog.e(ProcessWarningActivity.class, "exception", throwable.getMessage());
					erroStartCheck(throwable);
				});
	}

	//暂停
	private void pauseHttp() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mSellSelect.size(); i++) {
			if (i == mSellSelect.size() - 1) {
				builder.append(mSellSelect.get(i).FID);
			} else {
				builder.append(mSellSelect.get(i).FID).append(",");
			}
		}

		Map<String, Object> map = new HashMap<>();
		//id集合
		map.put("fids", builder.toString());
		//操作标识【1、启动 2、暂停 3、完工 4、取消】
		map.put("type", 2);
		//账号
		map.put("Fname", UIUtils.getUserBean().strUser);
		//密码
		map.put("Fsid", UIUtils.getUserBean().strPsd);
		//数据库编号
		map.put("db", UIUtils.getUserBean().strFDBNumber);
		//用户ID
		map.put("loginid", UIUtils.getUserBean().FUserID);
		//企业Key
		map.put("custparam", UIUtils.getCompanyShortName());
		JSONObject param = new JSONObject(map);
		//日志中不输出密码
		JSONObject logParam = new JSONObject(map);
		logParam.remove("Fsid");
		KLog.e(ProcessWarningActivity.class, "exception", String.format("%s-", logParam.toString()));
		// Same body as startHttp except for type 2; the reply goes to succPause.
		RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
				.addAll(param.toString())
				.asString()
				.to(RxLife.toMain(this))//感知生命周期
				.subscribe(s -> {
					KLog.e(ProcessWarningActivity.class, "exception", s);
					succPause(s);
				},   throwable -> {
					KLog.e(ProcessWarningActivity.class, "exception", throwable.getMessage());
					erroPause(throwable);
				});
	}

	//完工
	private void addCompleteHttp() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mSellSelect.size(); i++) {
			if (i == mSellSelect.size() - 1) {
				builder.append(mSellSelect.get(i).FID);
			} else {
				builder.append(mSellSelect.get(i).FID).append(",");
			}
		}

		Map<String, Object> map = new HashMap<>();
		//id集合
		map.put("fids", builder.toString());
		//操作标识【1、启动 2、暂停 3、完工 4、取消】
		map.put("type", 3);
		//账号
		map.put("Fname", UIUtils.getUserBean().strUser);
		//密码
		map.put("Fsid", UIUtils.getUserBean().strPsd);
		//数据库编号
		map.put("db", UIUtils.getUserBean().strFDBNumber);
		//用户ID
		map.put("loginid", UIUtils.getUserBean().FUserID);
		//企业Key
		map.put("custparam", UIUtils.getCompanyShortName());
		JSONObject param = new JSONObject(map);
		//日志中不输出密码
		JSONObject logParam = new JSONObject(map);
		logParam.remove("Fsid");
		KLog.e(ProcessWarningActivity.class, "exception", String.format("%s-", logParam.toString()));
		// Same body with type 3; the reply goes to succComplete.
		RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
				.addAll(param.toString())
				.asString()
				.to(RxLife.toMain(this))//感知生命周期
				.subscribe(s -> {
					KLog.e(ProcessWarningActivity.class, "exception", s);
					succComplete(s);
				},   throwable -> {
					KLog.e(ProcessWarningActivity.class, "exception", throwable.getMessage());
					erroComplete(throwable);
				});
	}

	//取消
	private void cancleStartHttp() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mSellSelect.size(); i++) {
			if (i == mSellSelect.size() - 1) {
				builder.append(mSellSelect.get(i).FID);
			} else {
				builder.append(mSellSelect.get(i).FID).append(",");
			}
		}

		Map<String, Object> map = new HashMap<>();
		//id集合
		map.put("fids", builder.toString());
		//操作标识【1、启动 2、暂停 3、完工 4、取消】
		map.put("type", 4);
		//账号
		map.put("Fname", UIUtils.getUserBean().strUser);
		//密码
		map.put("Fsid", UIUtils.getUserBean().strPsd);
		//数据库编号
		map.put("db", UIUtils.getUserBean().strFDBNumber);
		//用户ID
		map.put("loginid", UIUtils.getUserBean().FUserID);
		//企业Key
		map.put("custparam", UIUtils.getCompanyShortName());
		JSONObject param = new JSONObject(map);
		//日志中不输出密码
		JSONObject logParam = new JSONObject(map);
		logParam.remove("Fsid");
		KLog.e(ProcessWarningActivity.class, "exception", String.format("%s-", logParam.toString()));
		// Same body with type 4; the reply goes to succSuccCancleOrder.
		RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/batchConv"))
				.addAll(param.toString())
				.asString()
				.to(RxLife.toMain(this))//感知生命周期
				.subscribe(s -> {
					KLog.e(ProcessWarningActivity.class, "exception", s);
					succSuccCancleOrder(s);
				},   throwable -> {
					KLog.e(ProcessWarningActivity.class, "exception", throwable.getMessage());
					erroSuccCancleOrder(throwable);
				});
	}

	private void succSuccCancleOrder(String s) {
		// On code 200 the list reloads, which also empties mSellSelect. Any non-empty server
		// message is shown whatever the code.
		Map<String, Object> map = JSON.parseObject(s);
		if ((int) map.get("code") == 200) {
			refreshData();
		}
		String message = (String) map.get("message");
		if (!UIUtils.isNull(message)) {
			UIUtils.showToastDefault(message);
		}
	}

	private void erroSuccCancleOrder(Throwable throwable) {
		UIUtils.showToastDefault(throwable.getMessage());
	}


	private void erroPause(Throwable throwable) {
		UIUtils.showToastDefault(throwable.getMessage());
	}

	private void succPause(String s) {
		// Same handling as succSuccCancleOrder: reload on 200, then show the message.
		Map<String, Object> map = JSON.parseObject(s);
		if ((int) map.get("code") == 200) {
			refreshData();
		}
		String message = (String) map.get("message");
		if (!UIUtils.isNull(message)) {
			UIUtils.showToastDefault(message);
		}
	}

	private void succComplete(String s) {
		// Same reload-then-message handling for the complete action.
		Map<String, Object> map = JSON.parseObject(s);
		if ((int) map.get("code") == 200) {
			refreshData();
		}
		String message = (String) map.get("message");
		if (!UIUtils.isNull(message)) {
			UIUtils.showToastDefault(message);
		}
	}

	private void erroComplete(Throwable throwable) {
		UIUtils.showToastDefault(throwable.getMessage());
	}

	private void erroStartCheck(Throwable throwable) {
		UIUtils.showToastDefault(throwable.getMessage());
	}


	private void succStartCheck(String s) {
		// Same reload-then-message handling for the start action.
		Map<String, Object> map = JSON.parseObject(s);
		if ((int) map.get("code") == 200) {
			refreshData();
		}
		String message = (String) map.get("message");
		if (!UIUtils.isNull(message)) {
			UIUtils.showToastDefault(message);
		}
	}

	/**
	 * 展示pop
	 */
	private void showStatePop() {
		// Created on the first show from the view inflated in initView and sized to fill the
		// screen. ivBack only supplies the window to attach to, since the popup is centred.
		if (pop == null) {
			pop = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
		if (!pop.isShowing()) {
			pop.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
		}
	}

	private void hintStatePop() {
		// The label changes only when an open popup is closed, so calling this with no popup
		// showing does nothing.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			switch (currentState) {
				case STATE_ALL:
					tvState.setText("当前状态：全部");
					break;
				case STATE_START:
					tvState.setText("当前状态：启动");
					break;
				case STATE_PAUSE:
					tvState.setText("当前状态：暂停");
					break;
			}
		}
	}

	//接收启动
	private void receiverStartHttp(ProcessWarningBean.ResultBean bean) {
		// Unlike the batch requests, this body carries the row's own fields plus db and custparam,
		// with no account or user id.
		Map<String, Object> map = new HashMap<>();
		//单号
		map.put("fbillno", UIUtils.nullClear(bean.FBillNo));
		//工序
		map.put("fjsgxcode", UIUtils.nullClear(bean.FGXCode));
		//工时
		map.put("fjtnumber", UIUtils.nullClear(bean.FJTNumber));
		//就近人
		map.put("fjjr", UIUtils.nullClear(bean.FJJR));
		//照片路径
		map.put("fphotopath", UIUtils.nullClear(bean.FPhotoPath));
		//刀具名称
		map.put("ftoolnum", UIUtils.nullClear(bean.FToolNum));
		//备注
		map.put("fpauseyy", UIUtils.nullClear(bean.FPauseyy));
		//工序编号
		map.put("fseqno", UIUtils.nullClear(bean.FSeqNo));
		//数据库编号
		map.put("db", UIUtils.getUserBean().strFDBNumber);
		//企业Key
		map.put("custparam", UIUtils.getCompanyShortName());
		JSONObject param = new JSONObject(map);
		KLog.e(ProcessWarningActivity.class, "exception", String.format("%s-", param.toString()));
		RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/recToStart"))
				.addAll(param.toString())
				.asString()
				.to(RxLife.toMain(this))//感知生命周期
				.subscribe(s -> {
					KLog.e(ProcessWarningActivity.class, "exception", s);
					succReceiverStart(s);
				},   throwable -> {
					KLog.e(ProcessWarningActivity.class, "exception", throwable.getMessage());
					erroReceiverStart(throwable);
				});
	}

	private void succReceiverStart( String s) {
		// An empty body shows a fixed toast. Otherwise code 200 reloads the list, and the message
		// is shown in every case.
		if (UIUtils.isNull(s)){
			UIUtils.showToastDefault("启动返回为 null");
			return;
		}
		Map<String, Object> map = JSON.parseObject(s);
		if ((int) map.get("code") == 200) {
			refreshData();
		}
		UIUtils.showToastDefault((String) map.get("message"));
	}

	private void erroReceiverStart( Throwable throwable) {
		UIUtils.showToastDefault(throwable.getMessage());
	}

	//负责人只显示取消启动，其余情况全部显示
	private void xingYiTengAndFuZeRen() {


		// Only when both isXingYiTeng and isFuZeRen are true are start, pause and complete made
		// INVISIBLE, which keeps their space in the bar and leaves cancel-start alone; in all
		// other cases all four show.
		if (UIUtils.isXingYiTeng()){
			if (UIUtils.isFuZeRen()){
				tvUnStart.setVisibility(View.VISIBLE);
				tvStart.setVisibility(View.INVISIBLE);
				tvPause.setVisibility(View.INVISIBLE);
				tvUnPause.setVisibility(View.INVISIBLE);
			}else {
				tvUnStart.setVisibility(View.VISIBLE);
				tvStart.setVisibility(View.VISIBLE);
				tvPause.setVisibility(View.VISIBLE);
				tvUnPause.setVisibility(View.VISIBLE);
			}
		}else {
			tvUnStart.setVisibility(View.VISIBLE);
			tvStart.setVisibility(View.VISIBLE);
			tvPause.setVisibility(View.VISIBLE);
			tvUnPause.setVisibility(View.VISIBLE);
		}
	}

	//负责人只显示取消启动，非负责人隐藏底部布局
	private void xingYiTengAndNotFuZeRen() {
		// Used for the my-unfinished mode; the whole bar is hidden only for an isXingYiTeng user
		// who is not isFuZeRen.
		if (UIUtils.isXingYiTeng()){
			if (UIUtils.isFuZeRen()){
				llBottom.setVisibility(View.VISIBLE);
				tvUnStart.setVisibility(View.VISIBLE);
				tvStart.setVisibility(View.INVISIBLE);
				tvPause.setVisibility(View.INVISIBLE);
				tvUnPause.setVisibility(View.INVISIBLE);
			}else {
				llBottom.setVisibility(View.GONE);
			}
		}else {
			llBottom.setVisibility(View.VISIBLE);
			tvUnStart.setVisibility(View.VISIBLE);
			tvStart.setVisibility(View.VISIBLE);
			tvPause.setVisibility(View.VISIBLE);
			tvUnPause.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the popup before the activity's window goes away.
		hintStatePop();
		super.onDestroy();
	}


}
