/*
 * Fades in the splash image over one second, then picks the next screen when the fade ends. On a
 * first run it copies an empty string to the clipboard and opens the guide screen. A first run is
 * one where the stored "isFirst" flag is true or was never written. On later runs it starts
 * MyIntentService with action "FANLI" and stays open. handleEvent then waits for a
 * "fromService"/"addFragment" payload to open the main screen. initListeners animates splashView,
 * which initView looks up.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.service.MyIntentService;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    ImageView splashView;

    @Override
    public final void initView() {
        StatusBarUtil.setStatusBarTransparent(this, true, null);
        StatusBarUtil.setStatusBarDarkMode(this);
        splashView = findViewById(R.id.activity_splash);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public final void handleEvent(Payload payload) {
        // Payloads with any other title are ignored. A "fromService" payload with any subtitle
        // other than "addFragment" also leaves the splash on screen.
        if (!payload.title.equals("fromService")) return;
        if (payload.subtitle.equals("addFragment")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The fade starts at 10% opacity rather than 0, so the image is faintly visible from the
        // first frame.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0F);
        alphaAnimation.setDuration(1000);
        splashView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = null;
                // The default of true makes a fresh install, which has no stored flag, count as a
                // first run.
                if (KvStore.getBoolOrDefault("isFirst", true)) {
                    ClipboardUtil.copyToClipboard("");
                    intent = new Intent(SplashActivity.this, GuideActivity.class);
                } else {
                    // the main page is opened once the service reports back via an event
                    Intent serviceIntent = new Intent(MyApplication.getInstance().getApplicationContext(), MyIntentService.class);
                    serviceIntent.setAction("FANLI");
                    startService(serviceIntent);
                }
                // intent is still null on the service branch, so the splash stays open until
                // handleEvent receives the service's reply.
                if (intent != null) {
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
