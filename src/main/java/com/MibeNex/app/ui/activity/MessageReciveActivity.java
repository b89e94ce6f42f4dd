/*
 * Keeps a stored list of received messages and shows it, with read marks. The list lives as a JSON
 * string under "KEY_MESSAGE_RECIVE_LIST" through UIUtils. refreshData writes mPerson back to
 * storage, reloads it, and may put a message from the launching intent at the front. Read flags
 * change in memory from the clear button and from returning from the detail screen. They reach
 * storage on the next reload or in onStop.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.MessageReciveAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.MessageReciveBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.nukc.stateview.StateView;

import java.util.ArrayList;

/**
 * 消息接收
 */
public class MessageReciveActivity extends BaseActivity {

    private ImageView ivBack;
    private ImageView ivUnReadClear;
    private FrameLayout flContent;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvOrder;

    private MessageReciveAdater adapter;
    /**
     * Passed to the adapter in initView and afterwards only cleared and refilled, never
     * reassigned, so the adapter and this activity keep working on the same list object.
     */
    private ArrayList<MessageReciveBean> mPerson = new ArrayList<>();

    /**
     * Intent extra carrying one message as a JSON string, which refreshData parses into a
     * MessageReciveBean.
     */
    public final static String KEY_MESSAGE_BEAN = "KEY_MESSAGE_BEAN";
    private final static int REQUEST_CODE_MESSAGE_DETAIL = 3;

    private StateView stateView;

    /**
     * Row of the message last opened in the detail screen, read back in onActivityResult to mark
     * that row read.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_receiver);

        // initView must run first, because refreshData (called from initData) and initListener use
        // the stateView, refreshLayout and adapter it creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_p199_back);
        flContent = findViewById(R.id.fl_p199_root);
        refreshLayout = findViewById(R.id.sw_p199_refresh);
        rvOrder = findViewById(R.id.rv_p199_order);
        ivUnReadClear = findViewById(R.id.iv_p199_clear_un_read);

        //缺省页创建
        stateView = StateView.inject(flContent);
        // Empty-data layout that refreshData brings up through showRetry when no messages are
        // stored.
        stateView.setRetryResource(R.layout.empty_data);

        //进度条颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));

        rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MessageReciveAdater(R.layout.message_item_layout, mPerson);
        rvOrder.setAdapter(adapter);
    }

    private void initData() {

        String messageReciveBean = getIntent().getStringExtra(KEY_MESSAGE_BEAN);

        refreshData(messageReciveBean);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every back press returns RESULT_OK with RESULT_MESSAGE_RECIVE set to true,
                // whatever was done on this screen.
                Intent intent = new Intent();
                intent.putExtra("RESULT_MESSAGE_RECIVE", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //点击重试
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData("");
            }
        });

        //刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData("");
                // refreshData works synchronously on stored data, so the spinner can be stopped as
                // soon as it returns.
                refreshLayout.setRefreshing(false);
            }
        });

        ivUnReadClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (MessageReciveBean bean : mPerson) {
                    // "2" marks a message read, as opposed to the "1" given to new ones. The
                    // change is in memory until onStop or a reload saves it.
                    bean.isRead = "2";
                }

                // The whole list is redrawn because every row may have changed.
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                currentPosition = position;

                Intent intent = new Intent(MessageReciveActivity.this, MessageReciveDetailActivity.class);
                baseStartActivityForResult(intent, REQUEST_CODE_MESSAGE_DETAIL);
            }
        });
    }


    private void refreshData(String messageReciveBean) {

        KLog.e(
                MessageReciveActivity.class,
                "exception",
                messageReciveBean
        );

        // Saving before clearing keeps the in-memory read flags. On the first call mPerson is
        // still empty, so the stored list is read as last saved rather than overwritten with an
        // empty one.
        if (!mPerson.isEmpty()) {
            UIUtils.setValue("KEY_MESSAGE_RECIVE_LIST", JSON.toJSONString(mPerson));
        }
        mPerson.clear();
        // The parsed list may be null when nothing usable is stored, as the checks below allow
        // for.
        ArrayList<MessageReciveBean> messageBeans = (ArrayList<MessageReciveBean>) JSON.parseArray(UIUtils.getStrValue("KEY_MESSAGE_RECIVE_LIST"), MessageReciveBean.class);

        // A message from the launching intent is stamped with the current time, flagged unread
        // with "1" and put at index 0 so it shows at the top.
        if (!UIUtils.isNull(messageReciveBean)) {
            // no stored list yet
            if (messageBeans == null) {
                messageBeans = new ArrayList<>();
            }
            MessageReciveBean bean = JSON.parseObject(messageReciveBean, MessageReciveBean.class);
            bean.time = UIUtils.getCurrentTime();
            bean.isRead = "1";
            messageBeans.add(0, bean);
        }

        // mPerson was cleared above, so this branch runs on every call: either the loaded list
        // refills it or the empty-data view is shown.
        if (mPerson.isEmpty()) {
            stateView.showContent();
            if (messageBeans == null || messageBeans.isEmpty()) {
                stateView.showRetry();
            } else {
                mPerson.addAll(messageBeans);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The list is written back here and before each reload, so read flags and a newly added
        // message persist once the activity stops or the list is reloaded.
        UIUtils.setValue("KEY_MESSAGE_RECIVE_LIST", JSON.toJSONString(mPerson));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_MESSAGE_DETAIL) {


            // Any returned data from the detail screen marks the row read, whatever resultCode is;
            // the row comes from the last item click.
            mPerson.get(currentPosition).isRead = "2";
            adapter.notifyItemChanged(currentPosition);
        }
    }
}
