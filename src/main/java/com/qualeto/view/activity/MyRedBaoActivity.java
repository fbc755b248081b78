/*
 * Shows the user's red packets, loaded from a server, in one of two modes chosen by the "title"
 * intent extra. The title "我的红包" gives the valid-packet view, with a rules link and a usage-record
 * button; any other title gives a two-tab history of used and expired packets. initView finds the
 * views and sets up the tabs. initListeners builds the row adapter over redPacketList and picks
 * the starting bagTag, reading title and views set in initView, so it relies on being called after
 * it. onResume and tab changes call loadRedPackets, which posts bagTag and refills that same list.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.RebateListResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyRedBaoActivity extends BaseActivity {
    private TabLayout tabLayout;
    private TextView noDataTv, gotoDhTv, titleTv, titleRightTv, ruleTv;
    private LinearLayout noDataLayout, haveRedBaoLayout;
    private RecyclerView recyclerView;
    private QuickAdapter<RebateListResponse.RebateItem> adapter;
    private List<RebateListResponse.RebateItem> redPacketList;
    private String title = "";
    /**
     * Sent as the bag_tag request parameter and read by every row to choose its button label;
     * initListeners and tab selection overwrite this default.
     */
    String bagTag = "valid";//valid未使用，used已使用，invalid过期未使用
    /**
     * %1$s takes the item's meetAmount, so a meetAmount of "5" makes the first rule read
     * "单笔订单返利5元以上".
     */
    String ruleFormat = "1、单笔订单返利%1$s元以上\n2、确认收货即可提现\n3、0元商品和超高返不可使用返利红包\n4、预售订单不可使用";

    @Override
    public final void initView() {
        // Fixes the screen's mode for its whole life; the three visibility lines below and
        // initListeners all compare it with "我的红包".
        title = getIntent().getStringExtra("title");
        recyclerView = findViewById(R.id.my_red_recycleview);
        noDataLayout = findViewById(R.id.no_red_data_ly);
        haveRedBaoLayout = findViewById(R.id.have_redbao_layout);
        titleRightTv = findViewById(R.id.title_right_tv);
        ruleTv = findViewById(R.id.guize_tv);
        noDataTv = findViewById(R.id.no_data_tv);
        gotoDhTv = findViewById(R.id.goto_dh_red);
        titleTv = findViewById(R.id.redpack_title_tv);
        titleTv.setText(title);
        tabLayout = findViewById(R.id.myredbao_tablayout);
        // Tab position 0 means used packets and position 1 means expired ones; onTabChanged maps
        // the position to bagTag.
        tabLayout.addTab(tabLayout.newTab().setText("已使用"));
        tabLayout.addTab(tabLayout.newTab().setText("已过期"));
        // The rules link and the record button appear only in the valid-packet mode, and the tabs
        // only in the history mode.
        ruleTv.setVisibility(title.equals("我的红包") ? View.VISIBLE : View.GONE);
        titleRightTv.setVisibility(title.equals("我的红包") ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(!title.equals("我的红包") ? View.VISIBLE : View.GONE);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(tabLayout, R.color.white) {
            @Override
            public final void onTabChanged(TabLayout.Tab tab) {
                super.onTabChanged(tab);
                // Selecting position 1, for example, sets bagTag to "invalid", hides the exchange
                // link and shows the expired-packet empty text before reloading.
                bagTag = tab.getPosition() == 0 ? "used" : "invalid";
                gotoDhTv.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                // Hidden until the new response arrives, when onSuccess decides again whether the
                // list is empty.
                noDataLayout.setVisibility(View.GONE);
                noDataTv.setText(tab.getPosition() != 0 ? "生活小能手都不会\n 浪费每一个红包哟～" : "用得越多赚得越多，\n 还不快去使用哼～");
                loadRedPackets(bagTag);
            }
        });


    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // Closes this screen when an event arrives whose title is "finish" and whose subtitle is
        // "myred".
        if (payload.title.equals("finish") && payload.subtitle.equals("myred")) finish();
    }

    //查询红包列表
    public final void loadRedPackets(String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(MyApplication.getInstance().userInfo.userId));
        params.put("bag_tag", tag);
        params.put("token", MyApplication.getInstance().userInfo.token);
        // Any loading dialog still on screen is dismissed before the new one opens.
        LoadingDialog.dismiss();
        LoadingDialog.show(this, "Loading...");
        HttpUtils request = new HttpUtils();
        request.url = "https://rebate-api.example/api/Goldsshop/myRedPackets";
        request.params = params;
        request.responseClass = RebateListResponse.class;
        request.readTimeout = 10000;
        request.post(new BaseCallback() {
            @Override
            public final void onSuccess(Object result) {
                RebateListResponse data = (RebateListResponse) result;
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
                // The list is replaced only when the message equals "请求成功"; otherwise the previous
                // rows stay and the visibility below is worked out from them.
                if (data.message.equals("请求成功")) {
                    redPacketList.clear();
                    redPacketList.addAll(data.rebates);
                    adapter.notifyDataSetChanged();
                }
                // An empty list hides the packet area and shows the no-data layout in its place,
                // and any non-empty list does the reverse.
                haveRedBaoLayout.setVisibility(redPacketList.size() > 0 ? View.VISIBLE : View.GONE);
                noDataLayout.setVisibility(redPacketList.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public final void onError(String info) {
                // On error only the dialog is closed; the list and both layouts keep their
                // previous state.
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_my_red_bao;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The adapter is built on this instance, and loadRedPackets refills it in place with clear
        // and addAll rather than reassigning it.
        redPacketList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new QuickAdapter<RebateListResponse.RebateItem>(redPacketList) {
            @Override
            public final int getLayoutId() {
                return R.layout.my_redpacket_item;
            }

            @Override
            public final void convert(VH holder, RebateListResponse.RebateItem data, int position) {
                // Each view's selected state is true exactly when the item's isUsed is not
                // "valid", which lets the layout style spent or expired packets apart from usable
                // ones.
                holder.<LinearLayout>findView(R.id.item_layout).setSelected(!data.isUsed.equals("valid"));
                TextView moneyTv = holder.findView(R.id.my_red_money_tv);
                moneyTv.setText(String.format("¥%1$s", data.rebate));
                moneyTv.setSelected(!data.isUsed.equals("valid"));
                TextView useTv = holder.findView(R.id.my_use_tv);
                useTv.setSelected(!data.isUsed.equals("valid"));
                // The label follows the screen-wide bagTag, not the item, so with bagTag "used"
                // every row reads "已使用".
                useTv.setText(bagTag.equals("valid") ? "立即使用" : bagTag.equals("used") ? "已使用" : "已过期");
                useTv.setOnClickListener(v -> onUseClick(data, v));
                TextView expireTv = holder.findView(R.id.daoqitime_tv);
                expireTv.setSelected(!data.isUsed.equals("valid"));
                expireTv.setText(String.format("使用期限：%1$s", data.expireTimeText));
                TextView submitTv = holder.findView(R.id.tijiao_tv);
                submitTv.setSelected(!data.isUsed.equals("valid"));
                submitTv.setText(String.format("单笔返利%1$s元以上可使用", data.meetAmount));
                TextView ruleDetailTv = holder.findView(R.id.shuoming_tv2);
                ruleDetailTv.setSelected(!data.isUsed.equals("valid"));
                ruleDetailTv.setText(String.format(ruleFormat, data.meetAmount));
                TextView ruleTv = holder.findView(R.id.shuoming_tv);
                ruleTv.setVisibility(data.isUsed.equals("valid") ? View.VISIBLE : View.GONE);
                TextView ruleHintTv = holder.findView(R.id.shuominghui_tv);
                ruleHintTv.setVisibility(data.isUsed.equals("valid") ? View.GONE : View.VISIBLE);
                // Every bind resets the hint to unselected and hides the detail text, so a
                // recycled holder doesn't keep the expanded state of an earlier row.
                ruleHintTv.setSelected(false);
                ruleDetailTv.setVisibility(View.GONE);
                // Tapping either explanation view flips that view's selected state and shows the
                // rule detail only while it is selected.
                ruleTv.setOnClickListener(v -> toggleExplain(ruleDetailTv, v));
                ruleHintTv.setOnClickListener(v -> toggleRule(ruleDetailTv, v));
            }

            private void onUseClick(RebateListResponse.RebateItem data, View view) {
                // Only valid packets react: a tap posts a "useRedP" event and closes this screen.
                if (!data.isUsed.equals("valid")) return;
                EventBus.getDefault().post(new Payload("useRedP", "finish"));
                finish();
            }

            private void toggleExplain(TextView ruleDetailTv, View view) {
                view.setSelected(!view.isSelected());
                ruleDetailTv.setVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
            }

            private void toggleRule(TextView ruleDetailTv, View view) {
                view.setSelected(!view.isSelected());
                ruleDetailTv.setVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Matches the first tab, which is already selected when the listener is attached, so no
        // tab event sets this starting value.
        bagTag = title.equals("我的红包") ? "valid" : "used";
        noDataTv.setText(title.equals("我的红包") ? "未有可用红包，\n 去商城兑换吧～" : "用得越多赚得越多，\n 还不快去使用哼～");
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.guize_tv:
                intent = new Intent(this, UseGuiZeActivity.class);
                break;
            case R.id.goto_dh_red://去兑换
                // With a "from" extra the exchange screen opens; without one an event is posted
                // instead and no screen is started.
                if (getIntent().getStringExtra("from") != null) {
                    intent = new Intent(this, DuiHRedPackActivity.class);
                } else
                    EventBus.getDefault().post(new Payload("myred", "finish"));
                break;
            case R.id.title_right_tv://使用纪录
                // Opens a second instance of this screen in history mode and passes on whether a
                // "from" extra was present.
                intent = new Intent(this, MyRedBaoActivity.class);
                intent.putExtra("title", "使用记录");
                if (getIntent().getStringExtra("from") != null) {
                    intent.putExtra("from", "my");
                }
                break;
        }
        if (intent != null) startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so returning from the exchange or record
        // screens shows fresh data for the current tag.
        loadRedPackets(bagTag);
    }
}
