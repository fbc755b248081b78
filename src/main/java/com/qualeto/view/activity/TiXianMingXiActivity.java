/*
 * Lists the user's withdrawal records in a RecyclerView under two tabs, all records and failed
 * only. Selecting a tab sets filter and reloads. initListeners builds the list and adapter and
 * makes the first load. loadWithdrawLog always asks for page "1" with limit "100" and the current
 * filter, and replaces the whole list on success, so there is no incremental paging. Each row
 * shows the time, the amount with a leading minus, a status label, and a failure reason that opens
 * when the failure label is tapped.
 */
package com.qualeto.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.WithdrawListResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TiXianMingXiActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private TabLayout tabLayout;
    /**
     * This list is handed to the adapter. loadWithdrawLog clears and refills it in place rather
     * than assigning a new list, then calls notifyDataSetChanged.
     */
    private List<WithdrawListResponse.WithdrawRecord> dataList;
    private QuickAdapter<WithdrawListResponse.WithdrawRecord> adapter;
    private TextView noDataTv;
    private int page = 1;
    private String filter = "all";

    @Override
    public final void initView() {
        noDataTv = findViewById(R.id.no_data_tv);
        recyclerView = findViewById(R.id.txmx_recycleview);
        tabLayout = findViewById(R.id.txmx_tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("提现失败"));
        // The tabs are added before this listener is attached, so TabLayout's automatic selection
        // of the first tab triggers no load. Reselecting the current tab does not reload either.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 maps to "all" and position 1 to "failure". These are the only two
                // tabs added above.
                if(tab.getPosition() == 0){
                    filter = "all";
                }else  if(tab.getPosition() == 1){
                    filter = "failure";
                }
                loadWithdrawLog();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_ti_xian_ming_xi;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new QuickAdapter<WithdrawListResponse.WithdrawRecord>(dataList) {
            @Override
            public int getLayoutId() {
                return R.layout.tixianmingxi_item_layout;
            }

            @Override
            public void convert(VH holder, final WithdrawListResponse.WithdrawRecord data, int position) {
                TextView timeTv = holder.findView(R.id.tixian_time_tv);
                timeTv.setText(data.createTime);
                TextView moneyTv = holder.findView(R.id.mingxi_money_tv);
                moneyTv.setText("-" + data.cashMoney);
                final TextView successTv = holder.findView(R.id.if_success_tv);
                final TextView failTv = holder.findView(R.id.if_fail_tv);
                // Both labels are hidden first because rows are reused. Only the branch below
                // shows one of them again.
                successTv.setVisibility(View.GONE);
                failTv.setVisibility(View.GONE);
                // Status 3 shows the success text, and 11 or 4 shows the failure label. Any other
                // status, for example 2, shows the in-progress text, reusing successTv.
                if(data.cashStatus == 3){
                    successTv.setText("提现成功");
                    successTv.setVisibility(View.VISIBLE);
                } else if(data.cashStatus == 11 || data.cashStatus == 4){
                    failTv.setText("提现失败");
                    failTv.setVisibility(View.VISIBLE);
                } else {
                    successTv.setText("提现中");
                    successTv.setVisibility(View.VISIBLE);
                }
                final TextView reasonTv = holder.findView(R.id.fail_reso_tv);
                // A reused row may still show the reason another record's label opened.
                failTv.setSelected(false);
                reasonTv.setVisibility(View.GONE);
                // Status 4 takes its reason from authComment and every other status from
                // msgRecord. The text is set even for rows whose failure label is hidden, where it
                // cannot be opened.
                reasonTv.setText(data.cashStatus == 4 ? data.authComment : data.msgRecord);
                // tapping the failure label toggles the failure reason
                failTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (failTv.isSelected()) {
                            failTv.setSelected(false);
                            reasonTv.setVisibility(View.GONE);
                        } else {
                            failTv.setSelected(true);
                            reasonTv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // The RecyclerView's own size does not depend on its contents, so adapter updates do not
        // force a relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        loadWithdrawLog();
    }

    public final void loadWithdrawLog() {
        // Without logged-in user info no request is sent. The list and the no-data text keep their
        // current state.
        if(MyApplication.getInstance().userInfo == null) return;
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", String.valueOf(MyApplication.getInstance().userInfo.userId));
        param.put("token", MyApplication.getInstance().userInfo.token);
        param.put("month", "3");
        param.put("pages", "1");
        param.put("limit", "100");
        param.put("filter", filter);
        LoadingDialog.getInstance().show(this, "Loading...");
        final HttpUtils httpUtils = new HttpUtils();
        httpUtils.setUrl("https://shop.example/api/withdrawmoney/taskmoneylog").setParams(param)
                .setResponseClass(WithdrawListResponse.class).setReadTimeout(20000).post(new BaseCallback() {
            @Override
            public void onSuccess(Object result) {
                WithdrawListResponse withdrawListResponse = (WithdrawListResponse) result;
                LoadingDialog.getInstance().dismiss();
                // Success is judged by the exact message text. With any other message the old rows
                // stay, but the no-data text is still updated from the new records.
                if(withdrawListResponse.message.equals("请求成功")){
                    dataList.clear();
                    dataList.addAll(withdrawListResponse.records);
                    adapter.notifyDataSetChanged();
                }
                // The no-data text appears whenever the response carries zero records and hides
                // otherwise.
                noDataTv.setVisibility(withdrawListResponse.records.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    @Override
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.back_left_tv:
                finish();
                break;
        }
    }


}
