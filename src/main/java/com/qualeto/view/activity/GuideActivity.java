/*
 * Shows three guide pictures in a Banner with the agreement dialog on top, and reveals the start
 * button only on the last page. interapp records that the first run is over and opens
 * MainActivity.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualeto.R;
import com.qualeto.util.KvStore;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.AppDialog;
import com.qualeto.view.cuscom.Banner;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private Banner banner;
    private AppDialog agreementDialog;
    TextView startButton;

    public void interapp(View view) {
        // isFirst is stored as false before leaving, and finish removes the guide so going back
        // does not return to it.
        KvStore.putBool("isFirst", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarTransparent(this, false, null);
        startButton = findViewById(R.id.btn);
        banner = findViewById(R.id.banner);
        agreementDialog = new AppDialog(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initListeners() {
        // A raw list of drawable resource ids. With three entries, index 2 is the last page.
        final List images = new ArrayList();
        images.add(R.mipmap.guid_pic1);
        images.add(R.mipmap.guid_pic2);
        images.add(R.mipmap.guid_pic3);
        banner.setData(images).start();
        banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                startButton.setVisibility(position == images.size() - 1 ? View.VISIBLE : View.GONE);//当滑动到引导页的最后一页时按钮显示，否则隐藏
            }
        });
        // The agreement dialog opens as soon as the listeners are set, above the first guide page.
        agreementDialog.showFirstLoginDialog("让消费者花更少的钱买到更便宜的商品，是好物街的宗旨，我们会不断挖掘性价比高的商品，让您不再多花一分冤枉钱。您需要完成注册流程并通过点击同意的形式在线签署《软件使用及服务协议》及《隐私政策》");
        agreementDialog.show();
    }
}
