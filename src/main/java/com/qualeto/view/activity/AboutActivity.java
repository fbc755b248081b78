/*
 * Shows the about screen, with a logo that has rounded corners and the installed version name,
 * both set in initView. Clicks arrive in onClickView, which either finishes the screen, opens
 * WebViewActivity for one of two document rows, or asks ShoppingService to check for updates.
 * handleEvent shows a toast for one update-result payload.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qualeto.R;
import com.qualeto.http.ShoppingService;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private TextView versionTextView;

    private ImageView logoView;

    @Override
    public final void handleEvent(Payload payload) {
        // The base class gets the payload first, and this screen then reacts on top of that.
        super.handleEvent(payload);
        // Only the "updata" title with subtitle "isnew" shows a toast.
        if (payload.title.equals("updata")) {
            if (payload.subtitle.equals("isnew")) {
                ToastUtil.showToast("已是最新版");
            }
        }
    }

    @Override
    public final void initView() {
        versionTextView = findViewById(R.id.version_tv);
        logoView = findViewById(R.id.about_logo_iv);
        // Glide rounds the logo's corners with a 20 px radius. The version text is the versionName
        // from this app's own package info.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(20));
        Glide.with(this).load(R.mipmap.logo).apply(requestOptions).into(logoView);
        versionTextView.setText(PackageUtils.getPackageInfo(getPackageName()).versionName);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onClickView(View v) {
        // This stays null for the back and version rows, so the check at the end starts an
        // activity only for the two document rows.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_left_tv:
                finish();
                break;
            case R.id.rysxy_rl:
                intent = new Intent(AboutActivity.this,WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","https://app.example/yszc.html");
                break;
            case R.id.rjsyfuwuxy_rl:
                intent = new Intent(AboutActivity.this,WebViewActivity.class);
                intent.putExtra("title","软件使用及服务协议");
                intent.putExtra("url","https://app.example/fwxy.html");
                break;
            case R.id.version_rl:
                ShoppingService.getInstance().checkUpdate(AboutActivity.this);
                break;
        }

        if (intent != null)
            startActivity(intent);
    }
}
