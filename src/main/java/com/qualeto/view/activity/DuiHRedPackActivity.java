/*
 * Shows a two-column grid of red packets that can be bought with gold coins; loadRedBags fetches
 * them from the server and the adapter built in initListeners draws them. Tapping a card's button
 * either closes the screen so a valid packet can be used, or opens a dialog. An exchange arrives
 * later as a "dhRedP" Payload in handleEvent, which posts the trade, updates the cached gold
 * balance and reloads the list. redBagList is shared by the adapter and loadRedBags, and it is
 * cleared and refilled in place so the adapter keeps the same instance.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.SignInResponse;
import com.qualeto.model.UserInfoResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.AppDialog;
import com.qualeto.view.cuscom.ArrowTextView;
import com.qualeto.view.cuscom.MyDividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class DuiHRedPackActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Backing list held by the adapter. It is created in initListeners, so loadRedBags and the
     * pull-to-refresh must not run before that, or the clear and addAll would run on null.
     */
    private List<SignInResponse.SignInData.RedPacket> redBagList;
    private QuickAdapter<SignInResponse.SignInData.RedPacket> adapter;

    private SmartRefreshLayout refreshLayout;


    @Override
    public final void initView() {
        recyclerView = findViewById(R.id.hongbao_rv);
        refreshLayout = findViewById(R.id.refreshLayout);

        // Pull-to-refresh reloads the list. The spinner is closed at once rather than when the
        // request answers.
        refreshLayout.setOnRefreshListener(refresh -> {
            loadRedBags();
            refresh.finishRefresh();
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_dui_h_red_pack;
    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // "dhRedP" carries the packet id in subtitle. The trade is posted with the current user id
        // and token, under a loading dialog that both callbacks dismiss.
        if (payload.title.equals("dhRedP")) {
            final String bagId = payload.subtitle;
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(MyApplication.getInstance().userInfo.userId));
            params.put("bag_id", bagId);
            params.put("token", MyApplication.getInstance().userInfo.token);
            LoadingDialog.getInstance().show(this, "Loading...");
            HttpUtils utils = new HttpUtils();
            utils.url = "https://api.rebate.example/api/Goldsshop/tradeRedPacket";
            utils.params = params;
            utils.responseClass = UserInfoResponse.class;
            utils.readTimeout = 20000;
            utils.post(new BaseCallback() {
                @Override
                public final void onSuccess(Object response) {
                    UserInfoResponse tradeResponse = (UserInfoResponse) response;

                    LoadingDialog.getInstance().dismiss();

                    // Success is detected only by the exact server message "兑换成功". Any other
                    // message shows the "used" dialog, whatever the reason for the failure.
                    if (tradeResponse.message.equals("兑换成功")) {
                        // The returned gold balance replaces the cached one, so the coin check in
                        // the card click handler sees the new amount. The two events tell other
                        // screens to refresh coins and red packets.
                        MyApplication.getInstance().userInfo.golds =
                                tradeResponse.info.userInfo.golds;
                        EventBus.getDefault().post(new Payload("coin", "refresh"));
                        EventBus.getDefault().post(new Payload("redpack","refresh_redpack"));
                        loadRedBags();

                    } else {
                        AppDialog dialog = new AppDialog(DuiHRedPackActivity.this, "used", (byte) 0);
                        dialog.show();
                    }
                }

                @Override
                public final void onError(String msg) {
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.showToast(msg);
                }
            });
            // The analytics event is recorded as soon as the request is sent, whatever its
            // outcome.
            Map<String,Object> map = new HashMap<>();
            map.put("exchange_redpackage","redpackage");
            MobclickAgent.onEventObject(this,"exchange_redpackage",map);
        } else if(payload.title.equals("finish") && payload.subtitle.equals("useRedP")){
            EventBus.getDefault().post(new Payload("myred","finish"));
            finish();
        }
    }

    /**
     * Fetches the packet list with a GET whose URL UrlBuilder builds from a sorted token map. Only
     * a response whose message is "请求成功" replaces the list; otherwise the current cards stay.
     */
    public final void loadRedBags() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", MyApplication.getInstance().userInfo.token);

        String url = UrlBuilder.buildUrl("https://api.rebate.example/api/goldsshop/homeRedBagList", params);
        HttpUtils utils = new HttpUtils();
        utils.url = url;
        utils.responseClass = SignInResponse.class;
        utils.readTimeout = 20000;
        utils.get(new BaseCallback() {
            @Override
            public final void onSuccess(Object response) {
                SignInResponse signInResponse = (SignInResponse) response;
                LoadingDialog.getInstance().dismiss();
                if (signInResponse.message.equals("请求成功")) {
                    redBagList.clear();
                    redBagList.addAll(signInResponse.signIn.redPackets);

                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public final void onError(String msg) {
                LoadingDialog.getInstance().dismiss();
            }
        });

    }

    @Override
    public final void initListeners() {
        super.initListeners();

        // initListeners builds the data list, the grid and the adapter, and only then makes the
        // first load, so everything loadRedBags touches exists before it runs.
        redBagList = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));//设置为2列
        MyDividerItemDecoration decoration = new MyDividerItemDecoration();
        decoration.includeEdges = false;
        recyclerView.addItemDecoration(decoration.setDividerColor("#EBEBEB"));
        adapter = new QuickAdapter<SignInResponse.SignInData.RedPacket>(redBagList) {
            @Override
            public final int getLayoutId() {
                return R.layout.shop_hongbao_layout;
            }

            @Override
            public final void convert(QuickAdapter.VH holder, final SignInResponse.SignInData.RedPacket data, int position) {
                TextView moneyTv = holder.findView(R.id.red_money_tv);
                moneyTv.setText("¥" + data.rebate);

                final ArrowTextView userTv = holder.findView(R.id.user_tv);
                // Holders are recycled, so the button is reset to unselected before the status
                // decides otherwise. Only "used" cards switch it back.
                userTv.setSelectedState(false, true);

                // The label follows the status. "valid" shows the use-now text and "used" the
                // already-used text. Anything else, including null, shows the coin price, e.g.
                // value 500 gives "500金币兑换".
                if(data.status != null && data.status.equals("valid")){
                    userTv.setText("立即使用");
                } else if(data.status!=null && data.status.equals("used")){
                    userTv.setText("已使用");
                    userTv.setSelectedState(true,false);
                }else{
                    userTv.setText(data.value + "金币兑换");
                }

                userTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // If checkLogin fails, the click does nothing further.
                        if (!CommonUtils.checkLogin(DuiHRedPackActivity.this, false)){
                            return;
                        }
                        AppDialog dialog = null;

                        // The coin shortage check applies only to cards still showing the coin
                        // price, so a low balance never blocks a valid or used packet. For
                        // example, golds 300 and value 500 on an unexchanged card opens
                        // "coinbuzu".
                        if (MyApplication.getInstance().userInfo.golds < data.value
                                && userTv.getText().toString().contains("金币兑换")) {
                            //金币不足
                            dialog = new AppDialog(DuiHRedPackActivity.this, "coinbuzu", (byte) 0);
                        } else {
                            // A valid packet is used by posting "useRedP"/"finish" and closing.
                            // Unexchanged packets open the "duihuan" dialog with the packet's meet
                            // and id.
                            if(data.status!=null && data.status.equals("valid")){
                                EventBus.getDefault().post(new Payload("useRedP","finish"));
                                finish();
                            }else if(data.status != null && data.status.equals("used")){
                                //使用过了
                                dialog = new AppDialog(DuiHRedPackActivity.this, "used", (byte) 0);
                            }else {
                                dialog = new AppDialog(DuiHRedPackActivity.this, "duihuan",data.meet, data.id);
                            }
                        }

                        if (dialog!=null){
                            dialog.show();
                        }
                    }
                });
            }
        };

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        loadRedBags();
    }

    /**
     * Only the title's right text opens MyRedBaoActivity with a title extra. Other ids fall
     * through with no intent, so nothing starts.
     */
    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_right_tv:
                intent = new Intent(this, MyRedBaoActivity.class);
                intent.putExtra("title","我的红包");
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }

    }


}
