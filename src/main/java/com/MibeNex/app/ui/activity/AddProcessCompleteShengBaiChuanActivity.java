/*
 * Drives a form that reports completion of a process step. The user fills a flow sheet number
 * (etLCNum), a step code (etGXNum), quantities and at least one completing worker, and the form is
 * posted to /api/inside/works/add. Most fields can be typed or filled from scanner and picker
 * activities, and onActivityResult routes each result by request code into the matching view.
 * Workers come either from a paged /api/inside/process/zhiyuan list in a full-screen popup, where
 * loadCurrent decides which selection a tap fills, or from a scanned code looked up by
 * addWorkerHttp. Submitting and photo selection both first confirm the step code with
 * /api/inside/process/check, and setNumLP and startTypeHttp share the same good-quantity
 * arithmetic.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.Worker02SelectAdapter;
import com.MibeNex.app.adapter.WorkerAddCompleteAdapter;
import com.MibeNex.app.adapter.WorkerSelectAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.GXNameQueryBean;
import com.MibeNex.app.bean.WorkerInfoBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.github.nukc.stateview.StateView;
import com.rxjava.rxlife.RxLife;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

/**
 * description: 加工报工 工序添加完工
 */
public class AddProcessCompleteShengBaiChuanActivity extends BaseActivity implements OnLoadMoreListener {

    /**
     * Full-screen popup that hosts the inflated worker list; it is created on the first show and
     * reused after that.
     */
    private PopupWindow pop;
    private PopupWindow popCurrent;
    /**
     * Handle of the latest paged worker-list request, kept so refreshData can dispose a pending
     * page before starting again from page 1.
     */
    private Disposable workerDisposable;
    private RecyclerView rvP33Root;
    private FrameLayout flP33Root;
    private ImageView ivCamera;
    private ImageView ivBack;
    /**
     * Root of the popup layout; the worker list, refresh layout and backdrop are looked up on this
     * view rather than on the activity's content view.
     */
    private View inflate;
    private RecyclerView rvSelect;
    private RecyclerView rvReceiver;
    private TextView tvQuery;
    private TextView tvReceiver;
    private TextView tvCompleteWork;
    private EditText etLCNum;
    private EditText etGXNum;
    private EditText etGXName;
    private EditText etSuccNum;
    private EditText etErrorNum;
    private EditText etErrorName;
    private EditText etMachineNum;
    private EditText etErrorOther;

    /**
     * Which selection the shared popup list feeds: INDEX_01 for completing workers, INDEX_02 for
     * the receiver; it is set by the query buttons just before the popup opens.
     */
    private int loadCurrent = -1;

// ==================================================================================================
    private WorkerAddCompleteAdapter adapter;
    private WorkerSelectAdapter adapterSelect;
    private Worker02SelectAdapter adapter02Select;

    /**
     * Backing list of the paged worker list in the popup; adapter is built on this same instance,
     * so it is changed in place and followed by notify calls rather than replaced.
     */
    private List<WorkerInfoBean.ResultBean> process01 = new ArrayList<>();
    /**
     * Completing workers; checkGXNumExit only requires the list to be non-empty, while
     * startTypeHttp sends just the first entry.
     */
    private List<WorkerInfoBean.ResultBean> process01Select = new ArrayList<>();
    /**
     * Receiving worker; a popup tap replaces the content with one entry, and checkGXNumExit
     * rejects any size other than zero or one.
     */
    private List<WorkerInfoBean.ResultBean> process02Select = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private StateView stateView;
    /**
     * Set by refreshData so the next successful page clears process01 before appending; every
     * failure path resets it, so a later load-more appends instead of clearing.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page number sent as page; onLoadMore increments it before requesting, and
     * erroSellOrder2 rolls it back so the failed page is asked for again.
     */
    private int mPageNum = 1;

    private ImageView ivCamera02;
    private EditText etNumTool;
    private EditText etScaner;

    private LinearLayout llPhoto;
    private LinearLayout llDeduct;
    private LinearLayout llGroup;

    private TextView tvPhoto;
    private TextView tvTool;
    private TextView tvScaner;
    private TextView tvLXNum;
    private TextView tvGXNum;
    private TextView tvChange;
    private TextView tvChangeText;
    private FrameLayout flContent;

    private String processNum;
    private String processGXNum;

    /**
     * Request codes for baseStartActivityForResult; onActivityResult tells results apart only by
     * these values, so each must stay distinct from the others.
     */
    private static final int PHOTO_IMG_SELECT_REQUEST_CODE = 0x10;
    private static final int PROCESS_NUM_REQUEST_CODE = 0x09;
    private static final int PROCESS_NUM_REQUEST_CODE_02 = 0x0A;
    private static final int PROCESS_NUM_REQUEST_CODE_15 = 0x0f;
    private static final int PROCESS_TOOL_REQUEST_CODE = 0x11;
    private static final int LX_NUM_REQUEST_CODE = 0x14;
    private static final int GX_NUM_REQUEST_CODE = 0x15;
    public static final int WORKER_REQUEST_CODE = 0x12;
    public static final int ERROR_REASON_REQUEST_CODE = 0x13;

    /**
     * Deduct flag sent as iskbp, 0 for off and 1 for on; llDeduct toggles it, and setNumLP and
     * startTypeHttp use it to choose how the good quantity is derived.
     */
    private int isKbp = 0;
    /**
     * numBP, numTotal and numLPTotal are parsed with new BigDecimal in setNumLP and startTypeHttp,
     * so they must hold numeric text or a NumberFormatException is thrown.
     */
    private String numBP = "0";
    private String numTotal = "0";
    private String numLC = "";
    private String numLPTotal = "0";//累计良品 红字时
    private String numBPTotal;//累计不能再报
    private String numBLPTotal;//累计不良品
    private String numBPUsed;//累计不能报数量
    private String numLPCurrent;//当前良品数量
    private ImageView ivDeduct;
    /**
     * Group-edit flag, -1 for off and 0x02 for on; it is stored through UIUtils.setGroup, restored
     * in initView, and while on it keeps the activity open after a successful submit.
     */
    private int indexGroup = -1;
    private ImageView ivGroup;
    /**
     * 选择量单的索引
     */
    private static final int INDEX_01 = 0x0B;

    /**
     * Intent extra keys shared with the picker and scanner activities; a returned Intent must use
     * the same key or onActivityResult finds nothing and leaves the field unchanged.
     */
    public static final String SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN";

    public static final String ERROR_REASON_DATA = "ERROR_REASON_DATA";
    public static final String WORKER_RESULT_DATA_01 = "WORKER_RESULT_DATA_01";

    /**
     * 选择完工工序的索引
     */
    private static final int INDEX_02 = 0x0C;

    public static final String GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA";
    public static final String GOODS_LIST_SCANER_RESULT_DATA_15 = "GOODS_LIST_SCANER_RESULT_DATA_15";
    public static final String GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02";
    public static final String TOOL_SCANER_RESULT_DATA = "TOOL_SCANER_RESULT_DATA";
    public static final String GX_NUM_BEAN = "GX_NUM_BEAN";
    public static final String GX_NUM_BEAN_NAME = "GX_NUM_BEAN_NAME";
    public static final String GX_NUM_BEAN_ALL_NAME = "GX_NUM_BEAN_ALL_NAME";

    public static final String UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL";


// ==================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_process_complete_sheng_bai_chuan);
        // initView must run before initListener, because the listeners are attached to views and
        // adapters that initView creates.
        initView();
        initData();
        initListener();
    }

    private void initData() {
    }


    private void initListener() {

        // Opens the flow-sheet picker; its result comes back under SELL_PERSON_REQUEST_BEAN with
        // LX_NUM_REQUEST_CODE and fills etLCNum.
        tvLXNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, NumLXActivity.class);
                intent.putExtra("SELL_PERSON_FROM_INDEX", INDEX_01);
                baseStartActivityForResult(intent, LX_NUM_REQUEST_CODE);
            }
        });

        // Opens the step picker; GX_NUM_REQUEST_CODE returns the step code and, when available,
        // its name.
        tvGXNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, NumGXShengBaiChuanActivity.class);
                baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE);
            }
        });

        // Toggles group mode between -1 and 0x02 and stores the new value through
        // UIUtils.setGroup, so it is restored the next time the screen opens; a stored value other
        // than these two makes the tap do nothing.
        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indexGroup == -1) {

                    ivGroup.setImageResource(R.mipmap.blue_checkbox_press);
                    indexGroup = 0x02;

                    UIUtils.setGroup(indexGroup);

                } else if (indexGroup == 2) {

                    ivGroup.setImageResource(R.mipmap.blue_checkbox_normal);
                    indexGroup = -1;
                    UIUtils.setGroup(indexGroup);

                }
            }
        });

        // Both the empty-state retry and pull-to-refresh restart the worker list from page 1.
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Type 0x01 reaches the default branch of succCheck, which submits the report once the
        // server has confirmed the step code.
        tvCompleteWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGXNumExit(0x01);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Scans the flow sheet number; INDEX_01 goes to the scanner as FROM_INDEX_NAME, and
        // PROCESS_NUM_REQUEST_CODE routes the result to etLCNum.
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, ScanerCodeActivity.class);
                intent.putExtra("FROM_INDEX_NAME", INDEX_01);
                baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE);

            }
        });
        // Scans the step code; besides filling etGXNum, the result starts a name lookup through
        // getGXNameHttp.
        ivCamera02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, ScanerCodeActivity.class);
                intent.putExtra("FROM_INDEX_NAME", INDEX_02);
                baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02);

            }
        });

        // A worker tapped in the popup list goes to the list chosen by loadCurrent; that list is
        // cleared first, so each tap leaves exactly one entry there, and the popup then closes.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                WorkerInfoBean.ResultBean workerBean = process01.get(position);
                switch (loadCurrent) {
                    case INDEX_01:

                        process01Select.clear();
                        process01Select.add(workerBean);
                        adapterSelect.notifyDataSetChanged();

                        break;
                    case INDEX_02:

                        process02Select.clear();
                        process02Select.add(workerBean);
                        adapter02Select.notifyDataSetChanged();
                        break;
                }
                hintSelectPersonPop();
            }
        });

        // Delete icon on a completing-worker row; notifyItemRangeChanged after the removal rebinds
        // the rows that shifted up, so their positions match the list for later clicks.
        adapterSelect.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.iv_p36_delect) {
                    process01Select.remove(position);
                    adapterSelect.notifyItemRemoved(position);
                    adapterSelect.notifyItemRangeChanged(position, process01Select.size() - position);
                }
            }
        });
        // Same removal and rebind for the receiver list.
        adapter02Select.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.iv_p36_delect) {
                    process02Select.remove(position);
                    adapter02Select.notifyItemRemoved(position);
                    adapter02Select.notifyItemRangeChanged(position, process02Select.size() - position);
                }
            }
        });

        // Scans a tool number; the result fills etNumTool, which startTypeHttp sends as ftoolnum.
        tvTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, ScanerCodeActivity.class);
                intent.putExtra("FROM_INDEX_NAME", ScanerCodeActivity.FROM_PROCESS_COMPLETE_TOOL_CODE);
                baseStartActivityForResult(intent, PROCESS_TOOL_REQUEST_CODE);
            }
        });


        // Tapping the popup backdrop closes the popup without changing any selection.
        flP33Root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintSelectPersonPop();
            }
        });
        // loadCurrent is set before the refresh so a tapped item goes to the completing-worker
        // list; showSelectPersonPop also empties that list when it opens.
        tvQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadCurrent = INDEX_01;
                refreshData();
                showSelectPersonPop();
            }
        });

        // Same flow for the receiver; showSelectPersonPop leaves process02Select as it is here,
        // and the next tap replaces it anyway.
        tvReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadCurrent = INDEX_02;
                refreshData();
                showSelectPersonPop();
            }
        });


        llPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // numLC is stored because succCheck later passes it to the photo picker;
                // checkGXNumExit then also requires a step code and a completing worker before a
                // photo can be chosen, and type 0x03 makes succCheck open photo selection instead
                // of submitting.
                numLC = etLCNum.getText().toString().trim();
                if (UIUtils.isNull(numLC)) {
                    UIUtils.showToastDefault("请设置流程单号");
                    return;
                }
                checkGXNumExit(0x03);
            }
        });

        // Any change that leaves non-empty text in etScaner starts a worker lookup, and the found
        // worker is appended to process01Select.
        etScaner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String workerCode = s.toString();
                KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", workerCode);
                if (UIUtils.isNull(workerCode)) {
                    return;
                }

                addWorkerHttp(workerCode);

            }
        });

        // Camera scan of a worker code; the result goes through the same addWorkerHttp path as
        // text in etScaner.
        tvScaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, ScanerCodeActivity.class);
                intent.putExtra("FROM_INDEX_NAME", ScanerCodeActivity.FROM_PROCESS_COMPLETE_15_CODE);
                baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_15);
            }
        });

        llDeduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both quantities must be filled before the deduct flag may flip; setNumLP then
                // recomputes etSuccNum for the new flag value.
                String numEData = etErrorNum.getText().toString().trim();
                String numSData = etSuccNum.getText().toString().trim();
                if (UIUtils.isNull(numSData)) {
                    UIUtils.showToastDefault("请填写良品数量");
                    return;
                }
                if (UIUtils.isNull(numEData)) {
                    UIUtils.showToastDefault("请填写不良品数量");
                    return;
                }

                switch (isKbp) {
                    case 0:
                        isKbp = 1;
                        ivDeduct.setImageResource(R.mipmap.blue_checkbox_press);
                        break;
                    case 1:
                        isKbp = 0;
                        ivDeduct.setImageResource(R.mipmap.blue_checkbox_normal);
                        break;
                    default:
                        break;
                }
                setNumLP();

            }
        });

        // Picks a replacement worker; the first returned name is shown in tvChangeText and later
        // sent as hbren.
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, WorkerChangeActivity.class);
                intent.putExtra("FROM_INDEX", WorkerChangeActivity.ADD_COMPLETE_CHANGE_WORKER);
                baseStartActivityForResult(intent, WORKER_REQUEST_CODE);
            }
        });

        // Every edit of the defect quantity recomputes etSuccNum; setNumLP writes only etSuccNum,
        // which has no watcher here, so the update does not loop back into this listener.
        etErrorNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setNumLP();
            }
        });

    }

    /**
     * 检查工序编码是否存在
     */
    private void checkGXNumExit(int type) {

        // Checks the required inputs, then asks the server to confirm the step code; type is
        // carried through to succCheck, where 0x03 opens photo selection and any other value
        // submits.
        String LCCode = etLCNum.getText().toString().trim();
        String GXCode = etGXNum.getText().toString().trim();

        if (UIUtils.isNull(LCCode)) {
            UIUtils.showToastDefault("请设置流程单号");
            return;
        }

        if (UIUtils.isNull(GXCode)) {
            UIUtils.showToastDefault("请设置工序代码");
            return;
        }

        if (process01Select == null || process01Select.isEmpty()) {
            UIUtils.showToastDefault("请添加完工员工");
            return;
        }

        // An empty receiver list is allowed; a non-empty one must hold exactly one worker.
        if (process02Select != null && !process02Select.isEmpty()) {
            if (process02Select.size() != 1) {
                UIUtils.showToastDefault("请确定只有一个接收员工");
                return;
            }
        }

        Map<String, String> prams = new HashMap<>();

        // Only the step code and the user's database number are sent.
        prams.put("code", GXCode);
        prams.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(prams);
        KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        // RxLife.toMain delivers the result on the main thread and ties the request to this
        // activity's lifecycle, so the callbacks can update views.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/check"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", s);
                    succCheck(s, type, GXCode);
                }, throwable -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", throwable.getMessage());
                    erroCheck(throwable);
                });


    }

    /**
     * 请求完成数据
     *
     * @param s
     */
    private void succCheck(String s, int type, String GXCode) {

        WorkerInfoBean workerInfoBean = JSON.parseObject(s, WorkerInfoBean.class);
        int code = workerInfoBean.code;
        // Any code other than 200 shows the server message and stops, so neither the photo picker
        // nor the submit runs.
        if (code != 200) {
            UIUtils.showToastDefault(workerInfoBean.message);
        } else {

            switch (type) {
                case 0x03:
                    // Passes the flow sheet and step code to SelectedPhotoActivity; the uploaded
                    // photo's URL returns under UPLOAD_PHOTO_URL, is shown in tvPhoto, and
                    // startTypeHttp sends it from there as fphotopath.
                    Intent intent = new Intent(AddProcessCompleteShengBaiChuanActivity.this, SelectedPhotoActivity.class);
                    intent.putExtra("FROM_INDEX", 0x0F);
                    intent.putExtra("FROM_PARAM_NUM_LC", numLC);
                    intent.putExtra("FROM_PARAM_NUM_GX", GXCode);
                    baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE);
                    break;
                default:
                    startTypeHttp();
                    break;
            }

        }

    }


    /**
     * 开始完工
     */
    private void startTypeHttp() {

        // Reads every form field again rather than using the values checked earlier, so edits made
        // while the check request was running are included.
        String LCCode = etLCNum.getText().toString().trim();
        String GXCode = etGXNum.getText().toString().trim();
        String erroCode = etErrorOther.getText().toString().trim();
        String machineCode = etMachineNum.getText().toString().trim();
        String reasonCode = etErrorName.getText().toString().trim();
        String numEData = etErrorNum.getText().toString().trim();
        String numSData = etSuccNum.getText().toString().trim();
        String upLoadUrl = tvPhoto.getText().toString().trim();
        String toolsNum = etNumTool.getText().toString().trim();

        String workerNumNew = tvChangeText.getText().toString().trim();

        if (UIUtils.isNull(LCCode)) {
            UIUtils.showToastDefault("请设置流程单号");
            return;
        }

        if (UIUtils.isNull(GXCode)) {
            UIUtils.showToastDefault("请设置工序代码");
            return;
        }

        if (UIUtils.isNull(numSData)) {
            UIUtils.showToastDefault("请填写良品数量");
            return;
        }

        if (process01Select == null || process01Select.isEmpty()) {
            UIUtils.showToastDefault("请添加完工员工");
            return;
        }

        String workerNumber = process01Select.get(0).FNumber;
        String workerName = process01Select.get(0).FName;

        if (UIUtils.isNull(workerNumber) || UIUtils.isNull(workerName)) {
            UIUtils.showToastDefault("请补充当前员工信息");
            return;
        }

        // An empty defect quantity is both computed and sent as 0.
        if (UIUtils.isNull(numEData)) {
            numEData = "0";
        }
        if (UIUtils.isNull(numSData)) {
            numSData = "0";
        }
        // Same derivation as setNumLP, plus BPLingQu, the part of the defects covered by BP, which
        // is sent as fqtybak.
        BigDecimal BP = new BigDecimal(numBP);//让报
        BigDecimal Total = new BigDecimal(numTotal);//总的已经领取总量
        BigDecimal BPLingQu = new BigDecimal("0");//让报的已领取了的量
        BigDecimal LP = new BigDecimal(numSData);//当前良品
        BigDecimal BLP = new BigDecimal(numEData);//当前不良品
        // With deduct off, LP stays the typed good quantity and nothing is charged to BP.
        if (isKbp == 0) {
            BPLingQu = new BigDecimal("0");
            KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());
        } else {
            // compareTo > -1 means BP >= BLP, so all defects are covered by BP and LP stays as
            // typed; for example BP 5 and BLP 3 give BPLingQu 3 with LP unchanged.
            if (BP.compareTo(BLP) > -1) {
                BPLingQu = BLP;
                KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());
            } else {
                // Defects above BP: only BP is covered, and LP is recomputed as Total + BP - BLP -
                // numLPTotal, ignoring the typed value; for example Total 100, BP 5, BLP 8 and
                // numLPTotal 60 give BPLingQu 5 and LP 37.
                BPLingQu = BP;
                KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());

                LP = Total.add(BP).subtract(BLP).subtract(new BigDecimal(numLPTotal));
                KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());
            }
        }

        // A negative LP blocks the submit with a toast; zero is allowed.
        if (LP.compareTo(BigDecimal.ZERO) > -1) {

            String workerNameRe = "";
            // Only the first receiver's name is sent as fjjr; with no receiver an empty string is
            // sent.
            if (process02Select.size() >= 1) {

                workerNameRe = process02Select.get(0).FName;

            } else {
                workerNameRe = "";
            }

            Map<String, Object> prams = new HashMap<>();

            // fname, fsid and db come from UIUtils.getUserBean(); dateyc and fbatchno are always
            // sent empty.
            prams.put("fname", UIUtils.getUserBean().strUser);
            prams.put("fsid", UIUtils.getUserBean().strPsd);
            prams.put("fbillno", LCCode);
            prams.put("fphotopath", upLoadUrl);
            prams.put("ftoolnum", toolsNum);
            prams.put("fnumber", GXCode);
            // Computed quantities go through UIUtils.getNumBigDecimal, while blpsl is sent as the
            // raw text after the 0 default.
            prams.put("lpsl", UIUtils.getNumBigDecimal(LP));
            prams.put("blpsl", numEData);
            prams.put("blpnr", reasonCode);
            //让报量fqtybak
            prams.put("fqtybak", UIUtils.getNumBigDecimal(BPLingQu));
            prams.put("fentrytext1", machineCode);

            prams.put("fjjr", workerNameRe);


            prams.put("dateyc", "");
            prams.put("ycremark", erroCode);
            prams.put("iskbp", isKbp);

            prams.put("hbren", workerNumNew);

            prams.put("fbatchno", "");

            // The first completing worker's name and number identify who reports the work.
            prams.put("zhiyuanname", workerName);
            prams.put("userid", workerNumber);
            prams.put("custparam", UIUtils.getCompanyShortName());

            prams.put("db", UIUtils.getUserBean().strFDBNumber);

            JSONObject jsonObject = new JSONObject(prams);
            // the fsid secret is kept out of logs and crash reports
            JSONObject logObject = new JSONObject(prams);
            logObject.remove("fsid");
            KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", String.format("%s-", logObject.toString()));
            // The copy without fsid is also posted to the crash-report service as a caught
            // exception, so each submit leaves a record there.
            CrashReport.postCatchedException(new Throwable("日志内容---" + logObject.toString()));

            // The full map, fsid included, is what gets posted.
            RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/works/add"))
                    .addAll(jsonObject.toString())
                    .asString()
                    .to(RxLife.toMain(this))
                    .subscribe(s -> {
                        KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", s);
                        succStartCheck(s);
                    }, throwable -> {
                        KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", throwable.getMessage());
                        erroStartCheck(throwable);
                    });
        } else {
            UIUtils.showToastDefault("良品数量不能小于0");
        }


    }

    /**
     * 请求失败
     *
     * @param throwable
     */
    private void erroStartCheck(Throwable throwable) {
        // Shows the transport error of the submit in a long toast; the form stays as it was.
        UIUtils.showToastLong(throwable.getMessage());
    }

    /**
     * 请求完成数据
     *
     * @param s
     */
    private void succStartCheck(String s) {

        // The cast needs code to parse as an Integer. The server message is shown on success and
        // on failure alike, and the activity closes only on code 200 with group mode off, so with
        // group mode on the filled form stays open for another report.
        Map map = JSON.parseObject(s);

        int code = (int) map.get("code");
        //组合编辑 为整个开启  不能关闭
        if (code == 200 && indexGroup == -1) {
            finish();
        }

        String msg = (String) map.get("message");
        UIUtils.showToastLong(msg);


    }

    /**
     * 请求失败 2
     *
     * @param throwable
     */
    private void erroCheck(Throwable throwable) {

        // Shows the transport error of the step-code check; no field changes.
        UIUtils.showToastDefault(throwable.getMessage());

    }

    /**
     * 获取员工列表
     */
    private void getWorkPersonList() {

        // Requests one page of 10 workers with an empty name filter; the limit must match the 10
        // checked in succSellOrder2, which decides from it whether more pages exist.
        Map<String, String> prams = new HashMap<>();

        prams.put("fname", "");
        prams.put("limit", "10");
        prams.put("custparam", String.valueOf(UIUtils.getCompanyShortName()));
        prams.put("page", String.valueOf(mPageNum));
        prams.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(prams);
        KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        // Stored so refreshData can cancel this request if a new refresh starts before it
        // finishes.
        workerDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", s);
                    succSellOrder2(s);
                }, throwable -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", throwable.getMessage());
                    erroSellOrder2(throwable);
                });


    }

    /**
     * 请求完成数据
     *
     * @param s
     */
    private void succSellOrder2(String s) {

        // The refresh spinner is stopped before any early return, so it does not stay spinning
        // after a response.
        stopRefresh();
        if (s == null || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        WorkerInfoBean workerInfoBean = JSON.parseObject(s, WorkerInfoBean.class);
        int code = workerInfoBean.code;
        if (code != 200) {
            isRefresh = false;
            UIUtils.showToastDefault(workerInfoBean.message);
        } else {

            List<WorkerInfoBean.ResultBean> result = workerInfoBean.result;
            // The list is cleared only when the first successful response after refreshData
            // arrives, so the old rows stay visible until new data replaces them.
            if (isRefresh) {
                process01.clear();
                isRefresh = false;
            }
            // An empty list before appending means page 1; if the server also returned nothing,
            // the retry view, the empty_data layout, replaces the list.
            if (process01.isEmpty()) {
                stateView.showContent();
                if (result.isEmpty()) {
                    stateView.showRetry();
                    adapter.notifyDataSetChanged();
                }
            }
            if (!result.isEmpty()) {
                process01.addAll(result);
                adapter.notifyDataSetChanged();
            }

            // A full page of 10 means more may follow, and fewer ends load-more; for example 23
            // workers arrive as pages of 10, 10 and 3, and the third page ends paging.
            if (result.size() == 10) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    /**
     * 请求失败 2
     *
     * @param throwable
     */
    private void erroSellOrder2(Throwable throwable) {

        // Only load-more failures roll back the page and mark the load as failed; a failed page 1
        // leaves the list as it was.
        stopRefresh();
        if (mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
        UIUtils.showToastDefault(throwable.getMessage());

    }

    /**
     * 展示添加人员弹窗
     */
    private void showSelectPersonPop() {
        // The popup fills the screen and is anchored to ivBack for its window; opening it for
        // INDEX_01 empties the completing-worker selection so the next tap sets it anew.
        if (pop == null) {
            pop = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (!pop.isShowing()) {
            if (loadCurrent == INDEX_01) {
                process01Select.clear();
                adapterSelect.notifyDataSetChanged();
            }

            pop.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 隐藏添加人员弹窗
     */
    private void hintSelectPersonPop() {
        // Does nothing if the popup was never created or is already hidden.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Disposing first stops an older page from arriving after the reset and being appended to
        // the new list.
        if (workerDisposable != null) workerDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        getWorkPersonList();
    }

    @Override
    public void onLoadMore() {
        // Called by the adapter's load-more module at the end of the list; erroSellOrder2 undoes
        // the increment if the request fails.
        mPageNum++;
        getWorkPersonList();
    }

    /**
     * 停止刷新控件
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }


    private void initView() {

        // The popup layout is inflated without a parent and kept in inflate; its views are found
        // on it, while the form views come from the activity layout.
        inflate = View.inflate(this, R.layout.select_person_add_complete_sheng_bai_chuan_layout, null);
        flContent = inflate.findViewById(R.id.fl_p197_sw_root);
        refreshLayout = inflate.findViewById(R.id.sw_p197_sw_refresh);
        flP33Root = inflate.findViewById(R.id.fl_p197_root);
        rvP33Root = inflate.findViewById(R.id.rv_p197_root);
        ivBack = findViewById(R.id.iv_p195_back);
        ivCamera = findViewById(R.id.iv_p195_camera);

        ivCamera02 = findViewById(R.id.iv_p195_camera_02);

        tvCompleteWork = findViewById(R.id.tv_p195_complete_work);
        etLCNum = findViewById(R.id.et_p195_lx_num);
        etGXNum = findViewById(R.id.et_p195_gx_num);
        etGXName = findViewById(R.id.et_p195_gx_name);
        etSuccNum = findViewById(R.id.et_p195_succ_num);
        etErrorNum = findViewById(R.id.et_p195_error_num);
        etErrorName = findViewById(R.id.et_p195_error_name);
        etMachineNum = findViewById(R.id.et_p195_machine_num);
        etErrorOther = findViewById(R.id.et_p195_error_other);
        tvQuery = findViewById(R.id.tv_p195_query_worker);
        rvSelect = findViewById(R.id.rv_p195_query_worker);
        tvReceiver = findViewById(R.id.tv_p195_query_received_name);
        rvReceiver = findViewById(R.id.rv_p195_received_name);

        tvScaner = findViewById(R.id.tv_p195_scaner_worker);
        etScaner = findViewById(R.id.et_p195_scaner_worker);

        llPhoto = findViewById(R.id.ll_p195_photo);
        tvPhoto = findViewById(R.id.tv_p195_photo);

        tvTool = findViewById(R.id.tv_p195_tools);
        etNumTool = findViewById(R.id.et_p195_tools_num);

        llDeduct = findViewById(R.id.ll_p195_deduct);
        ivDeduct = findViewById(R.id.iv_p195_deduct);


        llGroup = findViewById(R.id.ll_p195_group);
        ivGroup = findViewById(R.id.iv_p195_group);

        tvLXNum = findViewById(R.id.tv_p195_lx_num);
        tvGXNum = findViewById(R.id.tv_p195_gx_num);

        tvChange = findViewById(R.id.tv_p195_change_worker);
        tvChangeText = findViewById(R.id.tv_p195_change_worker_text);

        // StateView is injected into the popup's content frame, and its retry layout serves as the
        // empty-list view.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));


        rvP33Root.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each adapter wraps the same list instance the activity changes, which is why notify
        // calls after list changes are enough to refresh it.
        adapter = new WorkerAddCompleteAdapter(R.layout.worker_add_complete_item_layout, process01);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        rvP33Root.setAdapter(adapter);

        rvSelect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterSelect = new WorkerSelectAdapter(R.layout.select_worker_item_layout, process01Select);
        // Registering the delete icon as a child click view is what makes the
        // OnItemChildClickListener fire for it.
        adapterSelect.addChildClickViewIds(R.id.iv_p36_delect);
        rvSelect.setAdapter(adapterSelect);

        rvReceiver.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter02Select = new Worker02SelectAdapter(R.layout.select_worker_item_layout, process02Select);
        adapter02Select.addChildClickViewIds(R.id.iv_p36_delect);
        rvReceiver.setAdapter(adapter02Select);

        // The stored group flag is restored only while llGroup is visible; a stored 0x02 checks
        // the box, -1 clears it, and any other value keeps the layout's image.
        if (llGroup.getVisibility() == View.VISIBLE) {
            indexGroup = UIUtils.getGroup();
            if (indexGroup != -1) {
                if (indexGroup == 0x02) {
                    ivGroup.setImageResource(R.mipmap.blue_checkbox_press);
                }
            } else {
                ivGroup.setImageResource(R.mipmap.blue_checkbox_normal);

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent ends handling, and resultCode is not checked, so any returned Intent with
        // the expected extra is applied; an empty extra returns early and leaves the field
        // unchanged.
        if (data == null) return;

        switch (requestCode) {
            case WORKER_REQUEST_CODE:

                // Only the first name of the returned list is used.
                ArrayList<String> workerName = data.getStringArrayListExtra(WORKER_RESULT_DATA_01);
                if (workerName == null || workerName.isEmpty()) {
                    return;
                }

                String workerNameText = workerName.get(0);
                tvChangeText.setText(workerNameText);

                break;

            case ERROR_REASON_REQUEST_CODE:

                String reasonText = data.getStringExtra(ERROR_REASON_DATA);
                if (UIUtils.isNull(reasonText)) {
                    return;
                }
                etErrorName.setText(reasonText);

                break;

            case PHOTO_IMG_SELECT_REQUEST_CODE:

                String upLoadUrl = data.getStringExtra(UPLOAD_PHOTO_URL);
                if (UIUtils.isNull(upLoadUrl)) {
                    return;
                }
                tvPhoto.setText(upLoadUrl);

                break;

            case PROCESS_TOOL_REQUEST_CODE:

                String toolNum = data.getStringExtra(TOOL_SCANER_RESULT_DATA);

                if (UIUtils.isNull(toolNum)) {
                    return;
                }

                etNumTool.setText(toolNum);

                break;

            case PROCESS_NUM_REQUEST_CODE:

                // The scanned flow sheet number is also kept in processNum.
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA);

                if (processNum == null || processNum.isEmpty()) {
                    return;
                }

                etLCNum.setText(processNum);

                break;

            case PROCESS_NUM_REQUEST_CODE_15:

                // A scanned worker code is looked up and added the same way as text entered in
                // etScaner.
                String jobNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_15);

                if (!UIUtils.isNull(jobNum)) {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", String.format("%s-", jobNum));
                    addWorkerHttp(jobNum);
                }

                break;

            case PROCESS_NUM_REQUEST_CODE_02:

                // Besides filling etGXNum, the scanned step code's name is fetched from the
                // server.
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02);

                if (processGXNum == null || processGXNum.isEmpty()) {
                    return;
                }

                etGXNum.setText(processGXNum);
                getGXNameHttp(processGXNum);

                break;

            case LX_NUM_REQUEST_CODE:

                String sellPersonNum = data.getStringExtra(SELL_PERSON_REQUEST_BEAN);
                if (UIUtils.isNull(sellPersonNum)) {
                    return;
                }

                etLCNum.setText(sellPersonNum);
                break;

            case GX_NUM_REQUEST_CODE:

                String gxNum = data.getStringExtra(GX_NUM_BEAN);
                String gxNumName = data.getStringExtra(GX_NUM_BEAN_NAME);
                String gxNumAllName = data.getStringExtra(GX_NUM_BEAN_ALL_NAME);
                // The step name is fetched only when the picker returned no GX_NUM_BEAN_NAME;
                // otherwise GX_NUM_BEAN_ALL_NAME is shown in etGXName.
                if (UIUtils.isNull(gxNum)) {
                    return;
                }

                etGXNum.setText(gxNum);
                if (UIUtils.isNull(gxNumName)) {
                    getGXNameHttp(gxNum);
                } else {
                    etGXName.setText(gxNumAllName);
                }

                break;


        }

    }

    /**
     * 根据工序编码请求工序名称
     *
     * @param gxNum
     */
    private void getGXNameHttp(String gxNum) {
        // Posts the step code and database number to /api/inside/gxFname; succGXName writes the
        // first returned name into etGXName.
        Map<String, String> prams = new HashMap<>();

        prams.put("gxcode", gxNum);
        prams.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(prams);

        KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception",
                String.format("%s-%s-", UIUtils.getHttpUrl("/api/inside/getSorderMsg"), jsonObject.toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", s);
                    succGXName(s);
                }, throwable -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", throwable.getMessage());
                    erroGXName(throwable);
                });

    }

    /**
     * 接口错误
     *
     * @param throwable
     */
    private void erroGXName(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * 接口请求成功
     *
     * @param s
     */
    private void succGXName(String s) {


        // An empty response, a non-200 code, an empty result or an empty first name all leave
        // etGXName unchanged; only the first two show a toast.
        if (UIUtils.isNull(s)) {
            UIUtils.showToastDefault("查询不到对应的工序名称");
            return;
        }

        GXNameQueryBean gxNameQueryBean = JSON.parseObject(s, GXNameQueryBean.class);
        int code = gxNameQueryBean.code;

        if (code != 200) {
            UIUtils.showToastDefault(gxNameQueryBean.message);
            return;
        }

        String fName = gxNameQueryBean.result.isEmpty() ? null : gxNameQueryBean.result.get(0).FName;

        if (UIUtils.isNull(fName)) {
            return;
        }
        etGXName.setText(fName);


    }

    /**
     * 添加报工员工
     */
    private void addWorkerHttp(String workerCode) {

        // The code is split on runs of whitespace: a single token is used as it is, otherwise the
        // second token is taken; for example "A 1002" and "A 1002 X" both send 1002 as fnumber.
        String[] split = workerCode.split("\\s+");

        String realWorkerCode = "";
        if (split.length == 0x01) {
            realWorkerCode = split[0];
        } else {
            realWorkerCode = split[1];
        }


        Map<String, String> prams = new HashMap<>();
        prams.put("fnumber", realWorkerCode);
        prams.put("custparam", String.valueOf(UIUtils.getCompanyShortName()));
        prams.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(prams);

        KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", String.format("%s-%s-", workerCode, jsonObject.toString()));

        // Same endpoint as the paged list, but filtered by fnumber; succWorker reads only the
        // first match.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", s);
                    succWorker(s);
                }, throwable -> {
                    KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", throwable.getMessage());
                    erroWorker(throwable);
                });


    }

    /**
     * 请求失败
     *
     * @param throwable
     */
    private void erroWorker(Throwable throwable) {

        UIUtils.showToastDefault(throwable.getMessage());

    }

    /**
     * 请求完成数据
     *
     * @param s
     */
    private void succWorker(String s) {

        if (UIUtils.isNull(s)) {
            UIUtils.showToastDefault("获取不到员工信息");
            return;
        }

        WorkerInfoBean workerAddBean = JSON.parseObject(s, WorkerInfoBean.class);
        int code = workerAddBean.code;
        if (code != 200) {

            UIUtils.showToastDefault(workerAddBean.message);
            return;
        }

        List<WorkerInfoBean.ResultBean> workerSelect = workerAddBean.result;

        // An empty result means no worker matched the code.
        if (workerSelect.size() < 0x01) {

            UIUtils.showToastDefault("没有查询到当前员工");
            return;
        }

        // A new bean copies only FSCEmpcode, FNumber and FName from the first match, with 1 as the
        // first constructor argument and null for the rest.
        WorkerInfoBean.ResultBean resultBean = new WorkerInfoBean.ResultBean(1, null, null, null, null, null, null, null);
        resultBean.FSCEmpcode = workerSelect.get(0).FSCEmpcode;
        resultBean.FNumber = workerSelect.get(0).FNumber;
        resultBean.FName = workerSelect.get(0).FName;


        // List.contains relies on ResultBean.equals, so that method decides what counts as an
        // already added worker; a match shows a toast instead of adding.
        if (!process01Select.contains(resultBean)) {
            process01Select.add(resultBean);
            adapterSelect.notifyDataSetChanged();
        } else {
            UIUtils.showToastDefault("当前员工已经添加 ！！！");
        }

    }

    /**
     * 添加不良品数量计算
     */
    private void setNumLP() {


        // Recomputes the good quantity shown in etSuccNum from the defect quantity, with the same
        // rules as startTypeHttp but without BPLingQu; with deduct off or BP >= BLP the typed
        // value is written back in normalized form, otherwise it becomes Total + BP - BLP -
        // numLPTotal.
        String erroCode = etErrorNum.getText().toString().trim();
        String succCode = etSuccNum.getText().toString().trim();
        // An empty good quantity stops the calculation with a toast, and this repeats on each
        // defect edit while it stays empty.
        if (UIUtils.isNull(succCode)) {
            UIUtils.showToastDefault("请填写良品数量");
            return;
        }
        // An empty defect field counts as 0; non-numeric text in either field makes new BigDecimal
        // throw NumberFormatException.
        if (UIUtils.isNull(erroCode)) {
            erroCode = "0";
        }

        BigDecimal BP = new BigDecimal(numBP);//让报
        BigDecimal Total = new BigDecimal(numTotal);//总的已经领取总量
        BigDecimal BPLingQu = new BigDecimal("0");//让报的已领取了的量
        BigDecimal LP = new BigDecimal(succCode);//当前良品
        BigDecimal BLP = new BigDecimal(erroCode);//当前不良品
        if (isKbp == 0) {
            KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());
        } else {
            if (BP.compareTo(BLP) > -1) {
                KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());
            } else {
                KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());

                LP = Total.add(BP).subtract(BLP).subtract(new BigDecimal(numLPTotal));
                KLog.e(AddProcessCompleteShengBaiChuanActivity.class, "exception", LP.toString());
            }
        }

        // A negative result only shows a toast and leaves etSuccNum as it was.
        if (LP.compareTo(BigDecimal.ZERO) > -1) {
            // stripTrailingZeros with toPlainString turns, for example, 5.50 into 5.5 and keeps
            // 100 as 100 rather than 1E+2.
            etSuccNum.setText(LP.stripTrailingZeros().toPlainString());
        } else {

            UIUtils.showToastDefault("良品数量不能小于0");
        }


    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before super.onDestroy so its window is not left attached to the
        // finishing activity.
        hintSelectPersonPop();
        super.onDestroy();
    }

}
