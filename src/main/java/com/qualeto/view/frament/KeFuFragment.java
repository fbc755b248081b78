/*
 * Shows the app logo and a bundled QR image, and lets the user share that image through ShareUtils
 * or save it to the gallery. Both images are loaded from resources with Glide in initView, and
 * each button decodes a fresh bitmap from the same resource. onResume and onPause report page
 * start and end to MobclickAgent under the class name.
 */
package com.qualeto.view.frament;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qualeto.R;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.ShareUtils;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KeFuFragment extends BaseLazyLoadFragment {

    private ImageView logoIv, qrCodeIv;
    /**
     * Reused list for ShareUtils; it is cleared before each share so repeated taps send only one
     * image.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    public static KeFuFragment newInstance() {
        KeFuFragment fragment = new KeFuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void initView(View view) {
        logoIv = view.findViewById(R.id.logo_iv);
        // RGB_565 uses two bytes per pixel instead of four, and SIZE_ORIGINAL keeps the resource's
        // own size; the logo is also center-cropped, while the QR image below is not.
        Glide.with(activity)
                .load(R.mipmap.logo)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(R.mipmap.logo)
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .into(logoIv);
        qrCodeIv = view.findViewById(R.id.kefu_wx_ewm);
        Glide.with(activity)
                .load(R.mipmap.kefu_weixin)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(R.mipmap.logo)
                .into(qrCodeIv);
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ke_fu;
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.back_left_tv).setOnClickListener(this);
        view.findViewById(R.id.share_to_wx).setOnClickListener(this);
        view.findViewById(R.id.save_to_xiangce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_left_tv:
                activity.finish();
                break;
            case R.id.share_to_wx:
                bitmaps.clear();
                bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.kefu_weixin));
                ShareUtils.shareToWeChat(activity, bitmaps, null);
                break;
            case R.id.save_to_xiangce:
                // Decodes the image at full size on each tap; a failed save shows nothing, and
                // only a success gets a toast.
                boolean saveSuccess = ImageSaveUtil.saveBitmapToGallery(BitmapFactory.decodeResource(getResources(), R.mipmap.kefu_weixin));
                if (saveSuccess) {
                    ToastUtil.showToast("保存成功");
                }
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page with the same class-name key that onResume passes to onPageStart, so each
        // visit is paired.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
