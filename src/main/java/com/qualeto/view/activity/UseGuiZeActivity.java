/*
 * Shows a rules image in a scroll view under a title bar that starts out transparent. The status
 * bar is made transparent with titleBar passed in. Past 50 pixels of scroll, the title appears and
 * the bar and jcLayout take a drawable background. At 50 or less they go back to transparent and
 * the title hides. The "use right now" button posts a "useRedP"/"finish" payload before closing.
 */
package com.qualeto.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.qualeto.R;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class UseGuiZeActivity extends BaseActivity {

    TextView titleTv;
    private ImageView guizeImage;
    public NestedScrollView scrollView;
    RelativeLayout jcLayout;
    public LinearLayout titleBar;

    @Override
    public final void initView() {
        titleBar = findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(this , false , titleBar);
        titleTv = findViewById(R.id.guize_title_tv);
        scrollView = findViewById(R.id.guize_ns);
        guizeImage = findViewById(R.id.guize_iv);
        jcLayout = findViewById(R.id.jc_rl);
        // The image is loaded scaled to the view's width, so its height follows the picture's
        // proportions.
        GlideUtils.loadFitWidth(this , R.mipmap.use_guize_pic , guizeImage);
        // show the title and an opaque bar once the page has scrolled
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The threshold is exclusive: scrollY 51 shows the opaque bar, and 50 keeps it
                // transparent. Backgrounds are set again on every scroll event, not only when
                // crossing the threshold.
                if (scrollY > 50){
                    titleTv.setVisibility(View.VISIBLE);
                    titleBar.setBackground(getDrawable(R.drawable.first_background));
                    jcLayout.setBackground(getDrawable(R.drawable.first_background));
                }else {
                    titleTv.setVisibility(View.GONE);
                    titleBar.setBackgroundColor(getColor(R.color.transparent));
                    jcLayout.setBackgroundColor(getColor(R.color.transparent));
                }
            }
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_use_gui_ze;
    }

    @Override
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.back_left_tv:
                finish();
                break;
            case R.id.use_right_now_tv:
                // The payload is posted before finish so subscribers receive it as this screen
                // closes.
                EventBus.getDefault().post(new Payload("useRedP" , "finish"));
                finish();
                break;
        }
    }
}
