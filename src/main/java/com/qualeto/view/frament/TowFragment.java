/*
 * Drives a coin-task screen with a horizontal strip of sign-in days and a set of task rows, each
 * row a reward label plus an ArrowTextView button. Lazy loading, a "refresh" event and finished
 * tasks all call loadSignList and loadTaskList; both GET with the cached user token and fill the
 * views in their callbacks. EventBus Payloads arriving in handleEvent report a finished task to
 * the server, reload the task list or refresh everything. Clicks open activities, post events for
 * other screens, or POST a daily sign-in, which then reloads the sign list. Shared state is the
 * login info in MyApplication, the refreshed flag and the measured coinTextWidth.
 */
package com.qualeto.view.frament;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.SignInResponse;
import com.qualeto.model.SignInResponse2;
import com.qualeto.model.TaskResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.activity.CoinDetailsActivity;
import com.qualeto.view.activity.DuiHRedPackActivity;
import com.qualeto.view.activity.InviteFriendActivity;
import com.qualeto.view.activity.ZhangHaoBDActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.AppDialog;
import com.qualeto.view.cuscom.ArrowTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Lifecycle order from the base class is relied on: initView binds every view field before
 * loadData, handleEvent or any click can touch them.
 */
public class TowFragment extends BaseLazyLoadFragment {

    private RecyclerView signRecyclerView;
    ArrowTextView reSignBtn;

    private TextView taskSignJinbiTv;
    private ArrowTextView reLlspBtn;
    private TextView taskLlspJinbiTv;
    private ArrowTextView reFirstBuyBtn;
    private TextView taskMrsgJinbiTv;
    private ArrowTextView reGoodsShareBtn;
    private ArrowTextView tbTitleScBtn;
    private TextView taskTbbtssJinbiTv;
    private ArrowTextView reInviteBtn;
    private TextView taskYqhyJinbiTv;
    private ArrowTextView reBangdingBtn;
    private TextView taskBdphoneJinbiTv;
    private ArrowTextView reSqBtn;
    private TextView taskTbsqJinbiTv;
    private ArrowTextView reGotoBuyBtn;
    private TextView reGotoBuyJinbiTv;
    private ArrowTextView reTixianBtn;
    private TextView reTixianJinbiTv;
    private TextView myCoinTv;

    private TextView reLlspTv;
    private TextView reGoodsShareTv;
    private TextView taskGoodsShareJinbiTv;

    /**
     * Sign-in button above the day strip; onClick sends it down the same sign-in path as
     * reSignBtn.
     */
    private ArrowTextView signRightNowBtn;

    /**
     * Set by the first "refresh" event; from then on loadData no longer loads, because handleEvent
     * has taken over reloading.
     */
    private boolean refreshed;
    /**
     * Only read in handleEvent: while it is true, "task" events with subtitle "spfx" are ignored.
     */
    private boolean taskLoaded;
    private QuickAdapter<SignInResponse.SignInData.SignDay> signAdapter;
    /**
     * Backing list for signAdapter; loadSignList refills it in place, and convert reads its size
     * to spot the last day.
     */
    List<SignInResponse.SignInData.SignDay> signList;

    private SmartRefreshLayout refreshLayout;

    public LinearLayout llBar;

    public TowFragment() {
        signList = new ArrayList<>();
    }

    /**
     * Shared helper for every task button: enable goes to the selected (done) look, showArrow
     * toggles the arrow and EnableClick decides if the button can be tapped. Done rows call it
     * with (true, false, false), open rows with (false, true, true).
     */
    public static void setArrowTextState(ArrowTextView arrowTextView, String text, boolean enable, boolean showArrow, boolean EnableClick) {
        arrowTextView.setText(text);
        arrowTextView.setSelectedState(enable, showArrow);
        arrowTextView.setEnabled(EnableClick);
    }

    @Override
    public final void loadData() {
        // Skipped once a "refresh" event has arrived, so a later lazy load does not repeat the
        // loads that handleEvent already ran.
        if (!refreshed) {
            // Shows 0 when nobody is logged in; otherwise the coin count cached on userInfo, not a
            // fresh server value.
            myCoinTv.setText(MyApplication.getInstance().userInfo == null ? "0" : String.valueOf(MyApplication.getInstance().userInfo.golds));
            loadSignList();
            loadTaskList();
        }
    }

    @Override
    public final void initView(View rootView) {
        //设置状态栏透明
        llBar = rootView.findViewById(R.id.ll_bar);
        // The bar view is passed in so the status bar util can make room under a transparent
        // status bar.
        StatusBarUtil.setStatusBarTransparent(activity, false, llBar);

        signRecyclerView = rootView.findViewById(R.id.sign_recycleview);
        signRightNowBtn = rootView.findViewById(R.id.sign_right_now);
        myCoinTv = rootView.findViewById(R.id.my_coin_tv);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pulling down only posts a "userInfo" event when logged in; the lists here are
                // reloaded by whatever "refresh" event that leads to.
                if (MyApplication.getInstance().userInfo != null) {
                    EventBus.getDefault().post(new Payload("userInfo", "userInfo"));
                }
                // The spinner is closed at once, without waiting for any reload to finish.
                refreshlayout.finishRefresh();
            }
        });
        reSignBtn = rootView.findViewById(R.id.re_sign_but);
        taskSignJinbiTv = rootView.findViewById(R.id.task_sign_jinbi_tv);

        reLlspBtn = rootView.findViewById(R.id.re_llsp_but);
        taskLlspJinbiTv = rootView.findViewById(R.id.task_llsp_jinbi_tv);
        reLlspTv = rootView.findViewById(R.id.re_llsp_tv);

        reFirstBuyBtn = rootView.findViewById(R.id.re_firstbuy_but);
        taskMrsgJinbiTv = rootView.findViewById(R.id.task_mrsg_jinbi_tv);

        reGoodsShareBtn = rootView.findViewById(R.id.re_goodsshare_but);
        reGoodsShareTv = rootView.findViewById(R.id.re_goodsshare_tv);
        taskGoodsShareJinbiTv = rootView.findViewById(R.id.task_goodsshare_jinbi_tv);

        tbTitleScBtn = rootView.findViewById(R.id.tb_title_sc_but);
        taskTbbtssJinbiTv = rootView.findViewById(R.id.task_tbbtss_jinbi_tv);

        reInviteBtn = rootView.findViewById(R.id.re_invite_but);
        taskYqhyJinbiTv = rootView.findViewById(R.id.task_yqhy_jinbi_tv);

        reBangdingBtn = rootView.findViewById(R.id.re_bangding_but);
        taskBdphoneJinbiTv = rootView.findViewById(R.id.task_bdphone_jinbi_tv);

        reSqBtn = rootView.findViewById(R.id.re_sq_but);
        taskTbsqJinbiTv = rootView.findViewById(R.id.task_tbsq_jinbi_tv);

        reGotoBuyBtn = rootView.findViewById(R.id.re_gotobuy_but);
        reGotoBuyJinbiTv = rootView.findViewById(R.id.re_gotobuy_jinbi_tv);

        reTixianBtn = rootView.findViewById(R.id.re_tixian_but);
        reTixianJinbiTv = rootView.findViewById(R.id.re_tixian_jinbi_tv);

        // Days are laid out in one row; scrolling is turned off, so every item has to fit on
        // screen, which is why convert sizes each item.
        signRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;//禁止滑动
            }
        });
        // Binds one sign-in day: reward text, a selected look for signed days (type 1) and a
        // connecting line that is hidden after the last day.
        signAdapter = new QuickAdapter<SignInResponse.SignInData.SignDay>(signList) {

            @Override
            public int getLayoutId() {
                return R.layout.shop_sign_coin_layout;
            }

            @Override
            public void convert(VH holder, SignInResponse.SignInData.SignDay data, final int position) {
                // holder是统一的VH，所以不再需要强转了
                final ViewGroup.LayoutParams layoutParams = holder.findView(R.id.coin_root).getLayoutParams();
                final TextView view = holder.findView(R.id.sin_in_tv1);
                view.setText("+" + data.golds);
                // The text has no width before layout, so the first bound item measures it in a
                // posted Runnable; later bindings reuse the stored width at once.
                if (coinTextWidth == 0) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            coinTextWidth = view.getWidth();
                            // Item width is screen width minus 32dp of margin minus one reward
                            // label, split into 6. Example: 1080px screen, 32dp = 96px, label
                            // 120px gives (1080 - 96 - 120) / 6 = 144px.
                            layoutParams.width = (CommonUtils.getScreenSize(activity, "screenWidth") - ImageSaveUtil.dp2px(32.0F) - coinTextWidth) / 6;
                            holder.findView(R.id.coin_root).setLayoutParams(layoutParams);
                        }
                    });
                } else {
                    layoutParams.width = (CommonUtils.getScreenSize(activity, "screenWidth") - ImageSaveUtil.dp2px(32.0F) - coinTextWidth) / 6;
                    holder.findView(R.id.coin_root).setLayoutParams(layoutParams);
                }
                // type 1 marks a signed day; the same flag also colors the line toward the next
                // day.
                view.setSelected(data.type == 1);
                TextView xianview = holder.findView(R.id.r_xian);
                xianview.setSelected(data.type == 1);
                // The last day has no next day to connect to; INVISIBLE keeps its space, so every
                // item stays the same width.
                if (position == signList.size() - 1) {
                    xianview.setVisibility(View.INVISIBLE);
                } else {
                    xianview.setVisibility(View.VISIBLE);
                }
            }
        };
        signRecyclerView.setAdapter(signAdapter);
    }

    /**
     * Shared by all bindings and measured only once, from the first bound reward text; it stays 0
     * until that posted measure runs.
     */
    int coinTextWidth = 0;

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // "refresh" reloads the coin count, sign strip and task list, and sets refreshed so that
        // loadData stops loading on its own.
        if (payload.title.equals("refresh")) {
            refreshed = true;
            myCoinTv.setText(MyApplication.getInstance().userInfo==null?"0":String.valueOf(MyApplication.getInstance().userInfo.golds));

            loadSignList();
            loadTaskList();
        } else if (payload.title.equals("task")) {
            // Skipped only when taskLoaded is true and the subtitle is "spfx"; every other task
            // report goes on.
            if (!taskLoaded || !payload.subtitle.equals("spfx")) {
                final String type = payload.subtitle;
                String group = payload.label;
                if (MyApplication.getInstance().userInfo != null) {
                    // A missing or empty label falls back to the "everyday" group.
                    if (group == null || group.equals("")) {
                        group = "everyday";
                    }
                    // The TreeMap hands the params to UrlBuilder in key order: group, name, token.
                    TreeMap<String, String> treeMap = new TreeMap<>();
                    treeMap.put("group", group);
                    treeMap.put("name", type);
                    treeMap.put("token", MyApplication.getInstance().userInfo.token);
                    String url = UrlBuilder.buildUrl("https://api.shop.example/api/users/taskFulfill", treeMap);
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.url = url;
                    httpUtils.responseClass = TaskResponse.class;
                    httpUtils.readTimeout = 20000;
                    httpUtils.get(new BaseCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            TaskResponse data = (TaskResponse) obj;
                            // Nothing is done unless code is 1 and tasks is present; a failed
                            // report leaves the task list as it was.
                            if (data.code == 1 && data.tasks != null) {
                                // For "llsp" the progress is posted as "finish/reach", for example
                                // "3/5", with the subtitle "save_goddsid".
                                if (type.equals("llsp")) {
                                    EventBus.getDefault().post(new Payload(data.tasks.result.finish + "" + "/" + data.tasks.result.reach, "save_goddsid"));//浏览商品 存储状态
                                }
                                // isOk 3 is the done state across this class; here it makes other
                                // listeners refresh user info and receive a "taskover" payload
                                // with the reward and task name.
                                if (data.tasks.result.isOk == 3) {
                                    EventBus.getDefault().post(new Payload("userInfo", "userInfo"));
                                    EventBus.getDefault().post(new Payload(data.tasks.result.golds + "", data.tasks.result.name, "taskover"));
                                }
                                //授权任务已达上限时刷新用户信息
                                if (data.message.equals("任务已达上限")) {
                                    // When the server answers with the limit message for "tbsq",
                                    // user info is still refreshed.
                                    if (type.equals("tbsq")) {
                                        EventBus.getDefault().post(new Payload("userInfo", "userInfo"));
                                    }
                                }
                                // Every accepted report ends in a reload, so the button states
                                // come from the server, not from local guesses.
                                loadTaskList();
                            }
                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                }
            }
        } else if (payload.title.equals("refresh_task")) {
            // Reloads from the server; for "tbsq" the auth button is also set to done right away,
            // before that reply comes back.
            loadTaskList();
            if (payload.subtitle.equals("tbsq")) {
                setArrowTextState(reSqBtn, "已完成", true, false, false);
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_tow;
    }

    /**
     * Every listed view, both sign buttons included, goes through onClick below.
     */
    @Override
    public final void initListeners(View rootView) {
        super.initListeners(rootView);
        rootView.findViewById(R.id.sign_right_now).setOnClickListener(this);
        rootView.findViewById(R.id.coin_details_tv).setOnClickListener(this);
        rootView.findViewById(R.id.dh_my_redpack).setOnClickListener(this);
        rootView.findViewById(R.id.re_sign_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_llsp_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_firstbuy_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_goodsshare_but).setOnClickListener(this);
        rootView.findViewById(R.id.tb_title_sc_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_invite_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_bangding_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_sq_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_gotobuy_but).setOnClickListener(this);
        rootView.findViewById(R.id.re_tixian_but).setOnClickListener(this);
    }


    @Override
    public final String getPageName() {
        return "商城";
    }

    /**
     * 获取任务列表
     */
    public void loadTaskList() {
        // The token is only added when logged in, so a logged-out user still asks for the list,
        // just without a token.
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        if (MyApplication.getInstance().userInfo != null) {
            paramsMap.put("token", MyApplication.getInstance().userInfo.token);
        }
        String url = UrlBuilder.buildUrl("https://api.shop.example/api/goldsshop/toTaskList", paramsMap);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = url;
        httpUtils.responseClass = TaskResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(Object obj) {
                TaskResponse data = (TaskResponse) obj;
                // Each task follows the same pattern: isOk 3 means done, with a disabled button
                // and no arrow; anything else is an open, tappable button with an arrow. The
                // reward goes to the matching label.
                if (data.code == 1) {
                    // Daily tasks show the come-back-tomorrow label when done; one-time tasks
                    // (phone bind, auth, ddTask, first withdraw) show a finished label.
                    if (data.tasks.daySign.isOk == 3) {
                        setArrowTextState(reSignBtn, "明日再来", true, false, false);
                    } else {
                        setArrowTextState(reSignBtn, "立即签到", false, true, true);
                    }
                    if (data.tasks.browseGoods.isOk == 3) {
                        setArrowTextState(reLlspBtn, "明日再来", true, false, false);
                    } else {
                        setArrowTextState(reLlspBtn, "去看看", false, true, true);
                    }
                    taskLlspJinbiTv.setText("+" + data.tasks.browseGoods.golds);
                    // The target of 5 is fixed in the text; only the finished count comes from the
                    // server, for example "3/5".
                    reLlspTv.setText("每日浏览5个商品，每个商品15秒\n已完成" + data.tasks.browseGoods.finish + "/5个");
                    // Stores whether the browsing task is done under the "llsp" key, so code
                    // outside this screen can read it.
                    KvStore.putBool("llsp", data.tasks.browseGoods.isOk == 3);
                    if (data.tasks.dailyFirstBuy.isOk == 3) {
                        setArrowTextState(reFirstBuyBtn, "明日再来", true, false, false);
                    } else {
                        setArrowTextState(reFirstBuyBtn, "去购买", false, true, true);
                    }
                    taskMrsgJinbiTv.setText("+" + data.tasks.dailyFirstBuy.golds);
                    if (data.tasks.shareTask.isOk == 3) {
                        setArrowTextState(reGoodsShareBtn, "明日再来", true, false, false);
                    } else {
                        setArrowTextState(reGoodsShareBtn, "去分享", false, true, true);
                    }
                    taskGoodsShareJinbiTv.setText("+" + data.tasks.shareTask.golds);
                    reGoodsShareTv.setText("完成2次分享商品到微信或朋友圈\n已完成" + data.tasks.shareTask.finish + "/2次");
                    if (data.tasks.taobaoTask.isOk == 3) {
                        setArrowTextState(tbTitleScBtn, "明日再来", true, false, false);
                    } else {
                        setArrowTextState(tbTitleScBtn, "去搜索", false, true, true);
                    }
                    taskTbbtssJinbiTv.setText("+" + data.tasks.taobaoTask.golds);
                    if (data.tasks.inviteTask.isOk == 3) {
                        setArrowTextState(reInviteBtn, "明日再来", true, false, false);
                    } else {
                        setArrowTextState(reInviteBtn, "去邀请", false, true, true);
                    }
                    taskYqhyJinbiTv.setText("+" + data.tasks.inviteTask.golds);
                    if (data.tasks.phoneBind.isOk == 3) {
                        setArrowTextState(reBangdingBtn, "已完成", true, false, false);
                    } else {
                        setArrowTextState(reBangdingBtn, "去绑定", false, true, true);
                    }
                    taskBdphoneJinbiTv.setText("+" + data.tasks.phoneBind.golds);
                    if (data.tasks.tbAuth.isOk == 3) {
                        setArrowTextState(reSqBtn, "已完成", true, false, false);
                    } else {
                        setArrowTextState(reSqBtn, "去授权", false, true, true);
                    }
                    taskTbsqJinbiTv.setText("+" + data.tasks.tbAuth.golds);
                    if (data.tasks.ddTask.isOk == 3) {
                        setArrowTextState(reGotoBuyBtn, "已完成", true, false, false);
                    } else {
                        setArrowTextState(reGotoBuyBtn, "去购买", false, true, true);
                    }
                    reGotoBuyJinbiTv.setText("+" + data.tasks.ddTask.golds);
                    if (data.tasks.firstWithdraw.isOk == 3) {
                        setArrowTextState(reTixianBtn, "已完成", true, false, false);
                    } else {
                        setArrowTextState(reTixianBtn, "去提现", false, true, true);
                    }
                    reTixianJinbiTv.setText("+" + data.tasks.firstWithdraw.golds);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * 获取签到列表
     */
    public void loadSignList() {
        // Same request setup as loadTaskList, but against the sign-list endpoint with
        // SignInResponse as the body type.
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        if (MyApplication.getInstance().userInfo != null) {
            paramsMap.put("token", MyApplication.getInstance().userInfo.token);
        }
        String url = UrlBuilder.buildUrl("https://api.shop.example/api/goldsshop/homeSignList", paramsMap);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = url;
        httpUtils.responseClass = SignInResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object obj) {
                SignInResponse data = (SignInResponse) obj;
                if (data.code == 1) {
                    // Cleared and refilled in place, so the adapter's list and signList stay the
                    // same object before the notify.
                    signList.clear();
                    signList.addAll(data.signIn.signDays);
                    signAdapter.notifyDataSetChanged();
                    // 是否签到
                    int sign = data.signIn.isSigns ? 1 : 0;
                    // isSigns turns into the day type to look for: 1 if signed today, 0 if not.
                    int hasSignCount = 0;
                    // Counts signed days and shows the reward of the matching day. Example: types
                    // [1,1,0,...] not signed gives count 2, the reward of the third day, and a
                    // stop there.
                    for (SignInResponse.SignInData.SignDay signDay : signList) {
                        if (signDay.type == 1) {
                            hasSignCount++;
                        }
                        if (signDay.type == sign) {
                            taskSignJinbiTv.setText("+" + signDay.golds);
                            // If not signed yet, the first unsigned day is the one to be earned,
                            // so the loop stops there; if signed, it runs to the end, leaving the
                            // reward of the last signed day.
                            if (sign == 0) {
                                break;
                            }
                        }
                    }
                    // Signed: "已签到N天", selected look, arrow shown and not tappable. Not signed:
                    // "立即签到", tappable.
                    setArrowTextState(signRightNowBtn, sign != 0 ? "已签到" + hasSignCount + "天" : "立即签到", sign != 0, sign != 0, !(sign != 0));
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the activity cases set this; the others post events or send requests and leave it
        // null, so the check at the end starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.coin_details_tv:
                // With false passed in, a failed login check simply ends the click with nothing
                // done.
                if (!CommonUtils.checkLogin(activity,false)) {
                    return;
                }
                intent = new Intent(activity, CoinDetailsActivity.class);
                break;
            case R.id.dh_my_redpack:
                if (!CommonUtils.checkLogin(activity,false)) {
                    return;
                }
                intent = new Intent(activity, DuiHRedPackActivity.class);
                break;
            case R.id.sign_right_now:
            case R.id.re_sign_but://做任务 签到
                if (!CommonUtils.checkLogin(activity,false)) {
                    return;
                }
                // Reached only after checkLogin, so userInfo is read here with no null check.
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(MyApplication.getInstance().userInfo.userId));
                params.put("token", MyApplication.getInstance().userInfo.token);
                // The loading dialog is closed in both onSuccess and onError, so it does not stay
                // open after the reply.
                LoadingDialog.getInstance();
                LoadingDialog.show(activity, "Loading...");
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.url = "https://api.shop.example/api/Goldsshop/daySign";
                httpUtils.params = params;
                httpUtils.responseClass = SignInResponse2.class;
                httpUtils.readTimeout = 20000;
                httpUtils.post(new BaseCallback() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    public void onSuccess(Object obj) {
                        SignInResponse2 data = (SignInResponse2) obj;
                        LoadingDialog.getInstance();
                        LoadingDialog.dismiss();
                        // Success needs statusCode 1 and a data body; any other reply only closes
                        // the dialog.
                        if (data.statusCode == 1 && data.data != null) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("daySign", "daySign");
                            MobclickAgent.onEventObject(activity, "daySign", map);
                            // Updates the cached coin count first, so the "refresh" payload posted
                            // next shows the new total.
                            MyApplication.getInstance().userInfo.golds = data.data.userInfo.golds;
                            EventBus.getDefault().post(new Payload("login", "refresh"));
                            loadSignList();
                            setArrowTextState(reSignBtn, "明日再来", true, false, false);
                            // The sign dialog gets the user's sign-in info and the reward just
                            // earned.
                            new AppDialog(activity, "sign", data.data.userInfo.signIn, data.data.signIn.golds).show();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        LoadingDialog.getInstance();
                        LoadingDialog.dismiss();
                    }
                });
                break;
            // These four tasks post a "toFirst" payload for other listeners to handle; no login
            // check is done here.
            case R.id.re_llsp_but:
            case R.id.re_firstbuy_but:
            case R.id.re_goodsshare_but:
            case R.id.re_gotobuy_but:
                EventBus.getDefault().post(new Payload("useRedP", "toFirst"));
                break;
            case R.id.tb_title_sc_but:
                if (!CommonUtils.checkLogin(activity,false)) {
                    return;
                }
                CommonUtils.openTaobao();
                break;
            case R.id.re_invite_but:
                if (!CommonUtils.checkLogin(activity,false)) {
                    return;
                }
                intent = new Intent(activity, InviteFriendActivity.class);
                break;
            // Phone binding and auth open the same activity, with no login check.
            case R.id.re_bangding_but:
            case R.id.re_sq_but:
                intent = new Intent(activity, ZhangHaoBDActivity.class);
                break;
            case R.id.re_tixian_but:
                // Unlike the other login checks, this one passes true as the second argument.
                if (!CommonUtils.checkLogin(activity,true)) {
                    return;
                }
                EventBus.getDefault().post(new Payload("tixian", "tasktixian"));
                break;
            default:
                break;
        }
        // Opens the activity picked by the switch, if any.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Closes the page timing opened in onResume, under the same class-name key.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * Starts page timing under the class name; onPause ends it with the same key.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
