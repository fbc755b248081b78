/*
 * Shows the "我的" tab: the logged-in user's avatar, nickname and coins, plus entries to orders,
 * footprints, favourites and feedback. loadData and the login or logout events both call showUser,
 * which falls back to placeholders when MyApplication has no user. Every entry except the user
 * header checks login first. A logged-out tap opens no page, and the order entries pass their
 * position in ORDER_ENTRIES as the order tab.
 */
package com.qualeto.view.frament;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.UserInfo;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.activity.AddFragmentActivity;
import com.qualeto.view.activity.MyOrderActivity;
import com.qualeto.view.activity.TiXianActivity;
import com.qualeto.view.base.BaseLazyLoadFragment;

/**
 * 我的：登录用户的头像、昵称和金币，我的订单、足迹、收藏、意见反馈的入口
 */
public class ThreeFragment extends BaseLazyLoadFragment {
    /**
     * 我的订单的入口，顺序同 MyOrderActivity 的标签（"type" 0 到 3）
     */
    private static final int[] ORDER_ENTRIES = {R.id.order_all_tv, R.id.order_crediting_tv, R.id.order_credited_tv, R.id.order_invalid_tv};
    private ImageView avatarIv;
    private TextView nicknameTv;
    private TextView myCoinTv;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_three;
    }

    @Override
    public final void initView(View rootView) {
        //设置状态栏透明
        StatusBarUtil.setStatusBarTransparent(activity, false, rootView.findViewById(R.id.ll_bar));
        avatarIv = rootView.findViewById(R.id.avatar_iv);
        nicknameTv = rootView.findViewById(R.id.nickname_tv);
        myCoinTv = rootView.findViewById(R.id.my_coin_tv);
    }

    @Override
    public final void initListeners(View rootView) {
        super.initListeners(rootView);
        rootView.findViewById(R.id.user_layout).setOnClickListener(this);
        rootView.findViewById(R.id.footprint_tv).setOnClickListener(this);
        rootView.findViewById(R.id.collection_tv).setOnClickListener(this);
        rootView.findViewById(R.id.feedback_tv).setOnClickListener(this);
        // Listeners are registered in ORDER_ENTRIES order, and onClick uses the same array to turn
        // the clicked id back into a tab index.
        for (int id : ORDER_ENTRIES) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected final void loadData() {
        showUser();
    }

    /**
     * 展示登录用户，未登录时提示登录
     */
    private void showUser() {
        UserInfo user = MyApplication.getInstance().userInfo;
        if (user == null) {
            // The placeholders also reset fields that a previous user's data may still hold after
            // logging out.
            avatarIv.setImageResource(R.mipmap.header);
            nicknameTv.setText("点击登录");
            myCoinTv.setText("0");
            return;
        }
        GlideUtils.loadImage(activity, user.avatar, avatarIv);
        nicknameTv.setText(user.nickname);
        myCoinTv.setText(String.valueOf(user.golds));
    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // && binds tighter than ||, so "refresh_redpack" alone is enough, while "refresh" needs a
        // subtitle of "login" or "out".
        if (payload.title.equals("refresh_redpack")
                || payload.title.equals("refresh") && (payload.subtitle.equals("login") || payload.subtitle.equals("out"))) {
            showUser();
        }
        // 商城页的提现按钮查过登录和淘宝授权后发来，打开提现页并带上用户的余额
        if (payload.title.equals("tasktixian")) {
            startActivity(new Intent(activity, TiXianActivity.class).putExtra("money", MyApplication.getInstance().userInfo.money));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.user_layout:
                // The header only triggers CommonUtils.checkLogin. The intent stays null, so no
                // page opens from here.
                CommonUtils.checkLogin(activity, false);
                break;
            case R.id.footprint_tv:
                intent = openPage("我的足迹");
                break;
            case R.id.collection_tv:
                intent = openPage("我的收藏");
                break;
            case R.id.feedback_tv:
                intent = openPage("意见反馈");
                break;
            default:
                for (int i = 0; i < ORDER_ENTRIES.length; i++) {
                    // The && means checkLogin runs only for the matching entry. For example, the
                    // third entry, order_credited_tv, opens MyOrderActivity with type 2.
                    if (v.getId() == ORDER_ENTRIES[i] && CommonUtils.checkLogin(activity, false)) {
                        intent = new Intent(activity, MyOrderActivity.class).putExtra("type", i);
                    }
                }
                break;
        }
        // The intent is null when checkLogin failed or the id matched no entry. In those cases
        // nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * AddFragmentActivity的页面都要登录用户的token，未登录时打开登录页并返回null
     */
    private Intent openPage(String type) {
        if (!CommonUtils.checkLogin(activity, false)) {
            return null;
        }
        return new Intent(activity, AddFragmentActivity.class).putExtra("type", type);
    }

    @Override
    public final String getPageName() {
        // A fixed tab name that does not depend on login state.
        return "我的";
    }
}
