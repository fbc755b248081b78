/*
 * Shows the user's invited friends and their rewards in two tabs that share one list. When started
 * with type "createHb", it shows a share poster with a QR code instead. initView reads the type,
 * sizes the QR view and builds the row adapter. initListeners calls a remind endpoint and, on code
 * 1, loads both the invite list and the reward list; in poster mode it also loads the share info.
 * Both list loaders write into inviteList, and each one replaces it only while isInviteTab matches
 * its own tab, so the flag the tab buttons set decides which response fills the view. Claiming a
 * reward reloads the reward list.
 */
package com.qualeto.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.UserListResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.FileUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.PermissionHelper;
import com.qualeto.util.QqListener;
import com.qualeto.util.QrCodeUtil;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.ArrowTextView;
import com.qualeto.view.cuscom.CircleShapeImageView;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Shows two tabs backed by one adapter, or a poster view; all network replies arrive through
 * BaseCallback or ResultCallback and update the views here.
 */
public class InviteFriendActivity extends BaseActivity {
    private RelativeLayout inviteLayout;//邀请详情
    private RelativeLayout haibaoLayout;//邀请海报
    private TextView inviteFriendButton;
    private TextView noFriendText;
    private TextView myFriendsText;
    private TextView myRewardedFriendsText;
    private ArrowTextView myInviteButton;
    private ArrowTextView rewardTextView;
    private LinearLayout receiveRewardButton;
    private RecyclerView inviteRecyclerView;
    /**
     * One adapter serves both tabs. Its rows read isInviteTab when they bind, so a tab change only
     * shows once the list is reloaded and the adapter is notified.
     */
    private QuickAdapter<UserListResponse.UserItem> inviteAdapter;
    /**
     * Holds the rows of whichever tab is active; loadInviteList and loadInviteRewards both clear
     * and refill it.
     */
    private List<UserListResponse.UserItem> inviteList;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout bottomLayout;
    private LinearLayout noDataLayout;
    /**
     * Holds "" when no type extra was given, so the many shareType.equals calls never run on null.
     */
    private String shareType = "";
    private NestedScrollView inviteScrollView;
    /**
     * Filled by loadInviteInfo; until that reply arrives, the share button passes an empty URL.
     */
    String posterUrl = "";
    /**
     * Counts the invite-list entries whose firstAward is "3"; it is reset on each successful load.
     */
    private int inviteSuccessCount = 0;//累计邀请成功数
    /**
     * Counts the reward-list entries whose firstAward is "3", which are the rows still showing the
     * claim button.
     */
    private int rewardedCount = 0;//累计奖励数

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Loads both lists only after the remind call returns code 1; on error, only a console
        // line is printed and neither list loads.
        ShoppingService.getInstance().loadRemindInforms(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                ShareInfoResponse informs = (ShareInfoResponse) object;
                if (informs.code == 1) {
                    loadInviteList();
                    loadInviteRewards();
                }
            }

            @Override
            public void onError(String e) {
                System.out.println("登录请求消息提醒接口:" + e);
            }
        });
        // Relies on shareType already being set by initView; with the default "" the poster info
        // is never requested.
        if (shareType.equals("createHb")) loadInviteInfo();
    }

    private void loadInviteInfo() {
        // A TreeMap keeps the query keys in sorted order when UrlBuilder builds the request URL.
        TreeMap<String, String> requestData = new TreeMap<>();
        requestData.put("token", MyApplication.getInstance().userInfo.token);
        final String url = UrlBuilder.buildUrl("https://api.example/api/wechatgather/getflAppWebShare", requestData);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = url;
        httpUtils.responseClass = ShareInfoResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                ShareInfoResponse shareInfo = (ShareInfoResponse) data;
                // The loading dialog is dismissed on success and on error alike, whatever the
                // reply's content.
                LoadingDialog.getInstance().dismiss();
                // Only the exact success message triggers QR generation; any other message leaves
                // posterUrl and the QR view unchanged.
                if (shareInfo.message.equals("请求成功")) {
                    posterUrl = shareInfo.info.shareUrl;
                    // A timestamped name gives every load its own file, so an earlier poster image
                    // is not overwritten.
                    imagePath = FileUtils.storageDir + "invite_" + System.currentTimeMillis() + ".jpg";
                    // Decoding the logo and writing the QR file run off the UI thread. Only
                    // setImageBitmap is posted back, and only if saveQrCode reports success.
                    new Thread(() -> {
                        Bitmap resBmp = BitmapFactory.decodeResource(InviteFriendActivity.this.getResources(), R.mipmap.logo);
                        boolean success = QrCodeUtil.saveQrCode(posterUrl, resBmp, imagePath);
                        if (success) {
                            runOnUiThread(() -> qrImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath)));
                        }
                    }).start();
                }
            }

            @Override
            public void onError(String fail) {
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * Fields shared by the poster flow: loadInviteInfo writes imagePath, and its worker thread
     * reads it back to decode the saved QR into this view.
     */
    CircleShapeImageView qrImageView;
    String imagePath;

    @Override
    public void initView() {
        shareType = (getIntent().getStringExtra("type") != null) ? getIntent().getStringExtra("type") : "";
        qrImageView = findViewById(R.id.create_qr_iv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
        // Screens taller than 2000 px push the QR lower. At 2400 px the margin is 2400/4 - 20 =
        // 580; at 1920 px it is 1920/5 = 384.
        layoutParams.topMargin = CommonUtils.getScreenSize(this, "screenHight") > 2000 ? CommonUtils.getScreenSize(this, "screenHight") / 4 - 20 : CommonUtils.getScreenSize(this, "screenHight") / 5;
        // The QR is kept square at a fifth of the screen height, for example 480 x 480 on a 2400
        // px screen.
        layoutParams.height = CommonUtils.getScreenSize(this, "screenHight") / 5;
        layoutParams.width = layoutParams.height;
        qrImageView.setLayoutParams(layoutParams);
        noDataLayout = findViewById(R.id.no_data_ly);
        inviteLayout = findViewById(R.id.invite_layout);
        haibaoLayout = findViewById(R.id.haibao_layout);
        inviteScrollView = findViewById(R.id.invite_ns);
        // Poster mode hides the scrolling invite list and shows the poster layout; every other
        // type does the reverse.
        inviteScrollView.setVisibility(shareType.equals("createHb") ? View.GONE : View.VISIBLE);
        haibaoLayout.setVisibility(shareType.equals("createHb") ? View.VISIBLE : View.GONE);
        inviteFriendButton = findViewById(R.id.invite_friend_but);
        bottomLayout = findViewById(R.id.invite_bottom);
        if (shareType.equals("createHb")) {
            inviteLayout.setBackgroundResource(R.color.white);
            bottomLayout.setBackgroundResource(R.color.white);
            inviteFriendButton.setText("立即分享");
        }
        inviteRecyclerView = findViewById(R.id.invite_recycleview);
        inviteList = new ArrayList<>();
        inviteRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inviteAdapter = new QuickAdapter<UserListResponse.UserItem>(inviteList) {
            @Override
            public int getLayoutId() {
                return R.layout.invite_item_layout;
            }

            @Override
            public void convert(VH holder, UserListResponse.UserItem item, int position) {
                ((TextView) holder.findView(R.id.invite_time_tv)).setText("注册时间：" + item.createTime.substring(0, item.createTime.length() - 3));
                ((TextView) holder.findView(R.id.invite_nick_tv)).setText(item.nickname);
                ((TextView) holder.findView(R.id.invite_sm_tv)).setText(isInviteTab ? "新人下单确认收货后16天返利到账，即邀请成功" : "您的好友返利已到账");
                // Color and background are reset on every bind because rows are recycled;
                // otherwise a reused row would keep the previous item's badge.
                TextView statueTextview = holder.findView(R.id.invite_statue_tv);
                statueTextview.setTextColor(getColor(R.color.color_681));
                statueTextview.setBackground(null);
                // Status mapping: "n" is failed; "3" is succeeded, or a claim button on the reward
                // tab; "y" is succeeded, or already claimed on the reward tab; any other value is
                // still pending, in orange.
                if (item.firstAward.equals("n")) {
                    statueTextview.setText("邀请失败");
                    statueTextview.setTextColor(getColor(R.color.black));
                } else if (item.firstAward.equals("3")) {
                    statueTextview.setText("邀请成功");
                    if (!isInviteTab) {
                        statueTextview.setText("立即领取");
                        statueTextview.setBackground(getDrawable(R.drawable.shape_ff681c_kuang));
                    }
                } else if (!item.firstAward.equals("y")) {
                    statueTextview.setText("邀请中...");
                    statueTextview.setTextColor(Color.parseColor("#FFA64C"));
                } else {
                    statueTextview.setText("邀请成功");
                    if (!isInviteTab) {
                        statueTextview.setText("已领取");
                        statueTextview.setTextColor(getColor(R.color.black));
                    }
                }
                ImageView imageView = holder.findView(R.id.invite_user_logo_iv);
                // Loads the avatar at its original size with RGB_565 decoding and a center crop,
                // and falls back to the goods error icon if loading fails.
                Glide.with(InviteFriendActivity.this).load(item.avatar).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).apply(RequestOptions.bitmapTransform(new CenterCrop())).error(R.mipmap.goods_error_icon)
                        .into(imageView);
                statueTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing on the invite tab or on rows that are not claimable
                        // ("3"), so only the claim button on the reward tab sends a request.
                        if (isInviteTab || !item.firstAward.equals("3")) return;
                        getInviteAward(item.id);
                    }
                });
            }

        };
        inviteRecyclerView.setHasFixedSize(true);
        inviteRecyclerView.setAdapter(inviteAdapter);
        myFriendsText = findViewById(R.id.my_friends_tv);
        rewardTextView = findViewById(R.id.jiangli_tv);
        myRewardedFriendsText = findViewById(R.id.my_r_friends_tv);
        noFriendText = findViewById(R.id.no_friend_tv);
        myInviteButton = findViewById(R.id.my_invite_but);
        myInviteButton.setSelectedState(isInviteTab, true);
        receiveRewardButton = findViewById(R.id.receive_reward_but);
        receiveRewardButton.setSelected(!isInviteTab);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadInviteList();//邀请好友列表
                loadInviteRewards();//邀请好友已领奖励列表
                refreshLayout.finishRefresh();
            }
        });
        // Pull-to-refresh is turned off in poster mode, where the list is hidden.
        refreshLayout.setEnableRefresh(shareType.equals("createHb") ? false : true);
    }

    /*领取一个邀请奖励*/
    private void getInviteAward(int id) {
        TreeMap<String, String> requestData = new TreeMap<>();
        requestData.put("award", String.valueOf(id));
        requestData.put("token", MyApplication.getInstance().userInfo.token);
        final String url = UrlBuilder.buildUrl("https://api.example/api/users/getInviteAward", requestData);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = url;
        httpUtils.responseClass = ShareInfoResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                ShareInfoResponse shareInfo = (ShareInfoResponse) data;
                LoadingDialog.getInstance().dismiss();
                if (shareInfo.code == 1) {
                    shareDialog.showSignSuccessDialog("+200", "邀请好友成功");
                    shareDialog.show();
                    loadInviteRewards();//重新刷出领奖列表
                    org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("userInfo", "userInfo"));
                }
            }

            @Override
            public void onError(String fail) {
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    @Override
    public void setFirstBackground() {
        StatusBarUtil.setStatusBarBackgroundResource(this, R.drawable.invite_statusbar);
    }

    /**
     * Selects the active tab: true for the invite list, false for the reward list. List responses
     * and row binding both read it, and it starts on the invite tab.
     */
    boolean isInviteTab = true;

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        switch (v.getId()) {
            case R.id.receive_reward_but:
                // The flag is set before the load starts, so the reply's isInviteTab check accepts
                // it and refills the shared list.
                isInviteTab = false;
                myInviteButton.setSelectedState(isInviteTab, true);
                receiveRewardButton.setSelected(!isInviteTab);
                loadInviteRewards();
                break;
            case R.id.my_invite_but:
                isInviteTab = true;
                myInviteButton.setSelectedState(isInviteTab, true);
                receiveRewardButton.setSelected(!isInviteTab);
                loadInviteList();
                break;
            case R.id.title_right_tv:
                shareDialog.showRuleDialog();
                shareDialog.show();
                break;
            case R.id.invite_friend_but:
                //判断是否已开启权限
                if (!KvStore.getBool("permission") && shareType.equals("createHb")) {
                    ToastUtil.showToast("权限被您关闭，请在APP设置中，开启相应权限");
                    return;
                }
                //判断是否获取得到权限
                if (shareType.equals("createHb") && !PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //调用权限申请
                    PermissionHelper permissionHelper = new PermissionHelper(this);
                    permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    return;
                }
                // Poster mode shares as "haibao", and invite mode as "invite"; both pass
                // posterUrl.
                shareDialog.showShareDialog(haibaoLayout, shareType.equals("createHb") ? "haibao" : "invite", posterUrl);
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    /*加载邀请好友基本信息*/
    public void loadInviteList() {
        TreeMap<String, String> requestData = new TreeMap<>();
        requestData.put("token", MyApplication.getInstance().userInfo.token);
        final String url = UrlBuilder.buildUrl("https://api.example/api/users/inviteLists", requestData);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = url;
        httpUtils.responseClass = UserListResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                UserListResponse response = (UserListResponse) data;
                LoadingDialog.getInstance().dismiss();
                // Like loadInviteRewards for its tab, this replaces the shared list only while the
                // invite tab is active.
                if (response.code == 1 && isInviteTab) {
                    inviteList.clear();
                    inviteSuccessCount = 0;
                    for (UserListResponse.UserItem item : response.users) {
                        inviteList.add(item);
                        if (item.firstAward.equals("3")) inviteSuccessCount++;
                    }
                    // The empty hint and noDataLayout are set opposite to each other: the hint
                    // shows only for an empty list, and noDataLayout only for a non-empty one.
                    noFriendText.setVisibility((inviteList.size() > 0) ? View.GONE : View.VISIBLE);
                    noFriendText.setText("你还未邀请好友哦~");
                    noDataLayout.setVisibility((inviteList.size() <= 0) ? View.GONE : View.VISIBLE);
                    inviteAdapter.notifyDataSetChanged();
                    // Shows the total number of invited users, not only the successful ones
                    // counted in inviteSuccessCount.
                    myFriendsText.setText(inviteList.size() + "");
                }
            }

            @Override
            public void onError(String fail) {
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /*加载已领取奖励的好友*/
    public void loadInviteRewards() {
        TreeMap<String, String> requestData = new TreeMap<>();
        requestData.put("token", MyApplication.getInstance().userInfo.token);
        final String url = UrlBuilder.buildUrl("https://api.example/api/users/inviteRewardList", requestData);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = url;
        httpUtils.responseClass = UserListResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                UserListResponse response = (UserListResponse) data;
                LoadingDialog.getInstance().dismiss();
                // The counters update on either tab; only the list contents and the empty hint are
                // limited to the reward tab.
                if (response.code == 1) {
                    rewardedCount = 0;
                    if (!isInviteTab) inviteList.clear();
                    for (UserListResponse.UserItem item : response.users) {
                        if (!isInviteTab) inviteList.add(item);
                        // With entries "3", "3" and "y", rewardTextView shows 2 and
                        // myRewardedFriendsText shows 3.
                        if (item.firstAward.equals("3")) rewardedCount++;
                    }
                    rewardTextView.setText(rewardedCount + "");
                    myRewardedFriendsText.setText(response.users.size() + "");
                    if (!isInviteTab) {
                        noFriendText.setVisibility((inviteList.size() > 0) ? View.GONE : View.VISIBLE);
                        noFriendText.setText("暂无奖励");
                        noDataLayout.setVisibility((inviteList.size() <= 0) ? View.GONE : View.VISIBLE);
                        inviteAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String fail) {
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyApplication.getInstance();
        QqListener listener = new QqListener();
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
