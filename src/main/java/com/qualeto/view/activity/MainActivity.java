/*
 * Hosts the app's main pages in a ViewPager driven by a bottom navigation bar, building both from
 * one fragment list whose length depends on HhyxFragment.sHasLoaded. Each menu item's id and order
 * equal its fragment's index, so navigation clicks and EventBus payloads can switch pages by
 * index. On each resume, on certain navigation clicks and on the refresh_tbsq payload, it polls
 * the server for reminders and posts red-dot events, shows invite and award dialogs and may
 * trigger a user refresh. refreshUserInfo reloads the logged-in user over HTTP and either stores
 * the result or clears a lapsed login. Two back presses within two seconds end the process.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.UserInfo;
import com.qualeto.model.UserResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.util.PermissionHelper;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.FragmentAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.frament.BlankFragment2;
import com.qualeto.view.frament.HhyxFragment;
import com.qualeto.view.frament.HotSaleFragment;
import com.qualeto.view.frament.ThreeFragment;
import com.qualeto.view.frament.TowFragment;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {
    public static Handler mainHandler = new Handler();

    BottomNavigationView bottomNav;

    private ViewPager viewPager;
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Starts at zero, so the first back press is always more than 2000 ms after it and only shows
     * the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Lets the invite-award dialog show only once until a logout payload sets this back to true.
     */
    private boolean firstDialogPending = true;
    
    @Override
    public final int getLayoutId() {
        Fresco.initialize(this);
        return R.layout.activity_main;
    }


    @Override
    public final void initView() {
        viewPager = findViewById(R.id.view_pager);
        bottomNav = findViewById(R.id.bottom_nav_view);
        fragments.add(new BlankFragment2());
        // The page list is conditional. With HhyxFragment there are five pages (indexes 0–4);
        // without it there are four (0–3), and every later page moves down one index, so the senders
        // of "select_fragment" pick the index by HhyxFragment.sHasLoaded too.
        if (HhyxFragment.sHasLoaded){
            fragments.add(new HhyxFragment());
        }
        fragments.add(new HotSaleFragment());
        fragments.add(new TowFragment());
        fragments.add(new ThreeFragment());

        // Each item uses its fragment's index as both id and order, which lets onNavItemSelected
        // use getItemId directly as the ViewPager page.
        for (Fragment fragment : fragments) {
            String pageName = ((BaseLazyLoadFragment) fragment).getPageName();
            bottomNav.getMenu().add(
                    0,
                    fragments.indexOf(fragment),
                    fragments.indexOf(fragment),
                    pageName);

            MenuItem item = null;
            /*设置icon*/
            if (pageName.equals("首页")) {
                item = bottomNav.getMenu().findItem(fragments.indexOf(fragment));
                item.setIcon(R.drawable.app_homepage);
            } else if (pageName.equals("好货优选")) {
                item = bottomNav.getMenu().findItem(fragments.indexOf(fragment));
                item.setIcon(R.drawable.app_twopage);
            } else if (pageName.equals("热销榜")) {
                item = bottomNav.getMenu().findItem(fragments.indexOf(fragment));
                item.setIcon(R.drawable.app_threepage);
            } else if (pageName.equals("商城")) {
                item = bottomNav.getMenu().findItem(fragments.indexOf(fragment));
                item.setIcon(R.drawable.app_fourpage);
            } else if (pageName.equals("我的")) {
                item = bottomNav.getMenu().findItem(fragments.indexOf(fragment));
                item.setIcon(R.drawable.app_fivepage);
            }

        }
        // A null tint list makes the items show their drawables' own colours instead of a uniform
        // tint.
        bottomNav.setItemIconTintList(null);
        /* 友盟推送*/
        PushAgent.getInstance(this).onAppStart();


        // The login check runs while "isFirst" is unset or true, because the lookup defaults to
        // true.
        if (KvStore.getBoolOrDefault("isFirst",true)) {
            CommonUtils.checkLogin(this, false);
        }

    }

    @Override
    public final void initListeners() {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page is kept alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        bottomNav.setOnNavigationItemSelectedListener(item -> onNavItemSelected(item));
        /* 红点提示 */
        BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        // Child 2 is the third item, whichever page sits at index 2: 热销榜 when there are five
        // pages, the page after it when there are four.
        BottomNavigationItemView itemView = (BottomNavigationItemView) navigationMenuView.getChildAt(2);
        /*加载展示信息数量的控件*/
        View badgeView = LayoutInflater.from(this).inflate(R.layout.badegnum_view, navigationMenuView, false);
        itemView.addView(badgeView);
        TextView textView = badgeView.findViewById(R.id.tv_msg_count);
        // The count view is filled in and then hidden; it only appears if something sets it
        // visible again.
        textView.setText("12");
        badgeView.setVisibility(View.GONE);

        /*自动刷新用户信息*/
        refreshUserInfo();

        /* 获取申请权限*/
        if (PermissionHelper.usesRuntimePermissions() && KvStore.getBoolOrDefault("permission_request", true)) {
            // The flag is cleared before asking, so the permission request happens at most once,
            // and only where runtime permissions apply.
            KvStore.putBool("permission_request", false);
            PermissionHelper helper = new PermissionHelper(this);
            helper.request(PermissionHelper.PERMISSION_REQUEST_CODE);
        }
        /*启动主activity时，进行dialog显示邀请好友*/
        boolean initDialogShow = KvStore.getBoolOrDefault(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), true);
        if (initDialogShow && MyApplication.getInstance().userInfo == null) {
            shareDialog.showHomeDialog("invite");
            shareDialog.show();
        }


        if (MyApplication.getInstance().userInfo != null) {
            // Both analytics calls use the logged-in user's otoId and run only when a user exists.
            MobclickAgent.onProfileSignIn(MyApplication.getInstance().userInfo.otoId);
        }
        if (MyApplication.getInstance().userInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("login", MyApplication.getInstance().userInfo.otoId);
            MobclickAgent.onEventObject(this, "login", map);
        }
    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        /* 有错误空处理*/
        if (payload.subtitle == null) {
            return;
        }
        // Subtitle checks come first, so "useRedP" or "toFirst" switches to page 0 whatever the
        // title is.
        if (payload.subtitle.equals("useRedP") || payload.subtitle.equals("toFirst")) {
            bottomNav.getMenu().getItem(0).setChecked(true);
            viewPager.setCurrentItem(0);
            return;
        }
        /*去使用签到奖励*/
        if (payload.subtitle.equals("toSecond")) {
            // 商城 is the page before 我的, with or without HhyxFragment.
            int shopPage = fragments.size() - 2;
            bottomNav.getMenu().getItem(shopPage).setChecked(true);
            viewPager.setCurrentItem(shopPage);
            return;
        }

        /*刷新用户信息展示*/
        if (payload.title.equals("userInfo")) {
            refreshUserInfo();
            return;
        }
        /*淘宝标题搜索任务完成弹窗显示*/
        if (payload.title.equals("taskover") && payload.subtitle.equals("tbbtss")) {
            shareDialog.showSignSuccessDialog(payload.label, "淘宝标题搜索任务已达成");
            shareDialog.show();
            return;
        }
        /*刷新授权状态*/
        if (payload.title.equals("refresh_tbsq")) {
            checkNewMessages();
            refreshUserInfo();
            return;
        }

        /*退出登录后重置邀请奖励弹窗标志*/
        if (payload.title.equals("refresh") && payload.subtitle.equals("out")) {
            firstDialogPending = true;
            return;
        }
        /*跳转某个fragment*/
        if (payload.title.equals("select_fragment")) {
            bottomNav.getMenu().getItem(payload.type).setChecked(true);
            viewPager.setCurrentItem(payload.type);
            return;
        }
    }

    /**
     * 底部导航点击事件
     */
    private boolean onNavItemSelected(MenuItem item) {
        // The item id is the page index set up in initView.
        int index = item.getItemId();
        // The listener returns false, and with BottomNavigationView that leaves the item
        // unselected, so the check is set here by hand to keep the highlight on the chosen page.
        bottomNav.getMenu().getItem(index).setChecked(true);
        viewPager.setCurrentItem(index);

        // Only 我的 and 首页 post an event and go on to poll for messages; every other page returns
        // here without a poll.
        if (item.getTitle().equals("我的")) {
            EventBus.getDefault().post(new Payload("refresh_redpack","refresh_redpack"));
        }else if(item.getTitle().equals("首页")){
            EventBus.getDefault().post(new Payload("to_blankfragment","form_mainactivity"));
        }else {
            return false;
        }
        checkNewMessages();
        return false;
    }

    /**
     * 获取是否有新的消息
     */
    private void checkNewMessages() {
        ShoppingService.getInstance().loadRemindInforms(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Runs only for code 1 with a logged-in user; other codes and a missing user do
                // nothing.
                ShareInfoResponse response = (ShareInfoResponse) obj;
                // A lapsed login may have cleared the user while this request was answering.
                if (response.code == 1 && MyApplication.getInstance().userInfo != null) {
                    /*通知小红点显示状态*/
                    if (response.info.count > 0) {
                        // A positive reminder count posts the "have" payload and zero posts "no";
                        // the receivers decide what the red dot shows.
                        EventBus.getDefault().post(new Payload("have" , "newmsg"));
                    }else {
                        EventBus.getDefault().post(new Payload("no" , "newmsg"));
                    }
                    /*领取邀请红包弹窗显示*/
                    if (response.info.inviteAwardCount > 0
                            && firstDialogPending) {
                        // Cleared before the dialog is shown, so later polls in the same login
                        // skip this branch until a logout resets the flag.
                        firstDialogPending = false;
                        /*有未领取的红包（每次打开一次弹窗一次）*/
                            shareDialog.showFirstJiangliDialog(response.info.inviteAwardCount);
                            shareDialog.show();

                        /*每天首次显示邀请弹窗*/
                    } else if (KvStore.getBoolOrDefault(CommonUtils.formatNow("yyyy-MM-dd") , true)) {
                        shareDialog.showHomeDialog("invite");
                        shareDialog.show();
                    }
                    /*是否可以领取签到*/
                    if (response.info.everydayOrder &&
                            KvStore.getBoolOrDefault(CommonUtils.formatNow("MM-dd") + MyApplication.getInstance().userInfo.userId, true)) {
                        // The key joins the day as "MM-dd" with the user id, so for a given user
                        // the refresh runs at most once per day; the flag is written false before
                        // refreshUserInfo is called.
                        KvStore.putBool(CommonUtils.formatNow("MM-dd") + MyApplication.getInstance().userInfo.userId, false);
                        refreshUserInfo();
                    }
                }
            }

            @Override
            public void onError(String message) {
                // A failed poll is only printed to standard output; no UI changes.
                System.out.println("登录请求消息提醒接口:" + message);
            }
        });

    }

    /**
     * 根据unionID重新获取用户信息
     */
    public final void refreshUserInfo() {
        // Without a logged-in user there is no unionId to send, so nothing is requested.
        if (MyApplication.getInstance().userInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("unionid", MyApplication.getInstance().userInfo.unionId);
        HttpUtils http = new HttpUtils();
        http.setUrl("https://api.shop.example/api/wechatgather/getWechatUser");
        http.setParams(params);
        // Read timeout is 20 × 1000 = 20000 ms.
        http.setResponseClass(UserResponse.class).setReadTimeout(20 * 1000);
        http.post(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                UserResponse response = (UserResponse) data;
                // Code 1 replaces the global user and stores it, then announces the login; 40030
                // clears both and announces the logout; any other code leaves everything as it
                // was.
                if (response.code == 1) {
                    /*登录数据存储到全局并且在客户端保存*/
                    MyApplication.getInstance().userInfo = response.data.userInfo;
                    KvStore.putObject(response.data.userInfo);

                    EventBus.getDefault().post(new Payload("login", "refresh"));
                } else if (response.code == 40030) {
                    /*提示用户重新登录并且清除本地登陆信息*/
                    ToastUtil.showToast("微信授权登录已失效，请重新登录");
                    MMKV mmkv = MMKV.defaultMMKV();
                    // The stored user is removed under the key that is UserInfo's class name.
                    mmkv.removeValueForKey(UserInfo.class.getName());
                    MyApplication.getInstance().userInfo = null;
                    EventBus.getDefault().post(new Payload("out", "refresh"));
                }

            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast("获取用户信息失败");
            }
        });
    }

    /**
     * 再按一次退出程序
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Presses 1500 ms apart exit; presses 2500 ms apart show the toast again and restart the
        // two-second window from the second press.
        if ((currentTime - lastBackPressTime) > 2000) {
            ToastUtil.showToast("再按一次退出程序");
            lastBackPressTime = currentTime;
        } else {
            MobclickAgent.onProfileSignOff();
            System.exit(0);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls on every resume, including the first time the activity is shown.
        checkNewMessages();
        MobclickAgent.onResume(this);
    }
}
