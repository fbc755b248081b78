/*
 * Builds a goods-sharing screen. It reads picture URLs and goods identifiers from the launching
 * intent and title and price text from KvStore. It then fetches a share link from one of two
 * backends, chosen by the platform extra, and turns that link into a QR code drawn into
 * shareLayout. The captured shareLayout becomes the first banner page and the first selectable
 * share picture, while the other pictures come straight from sharePics. Picture selection, the
 * share button and the dialog events in handleEvent all work on the shared bitmaps list, which
 * onClickView fills before the dialog reports the chosen target.
 */
package com.qualeto.view.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.BitmapCallback;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.model.CouponResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.FileUtils;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.PermissionHelper;
import com.qualeto.util.Payload;
import com.qualeto.util.QrCodeUtil;
import com.qualeto.util.ShareUtils;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.Banner;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GoodsShareActivity extends BaseActivity {
    private LinearLayout barLayout;
    private TextView erweimaWaTv;
    private TextView shareMoneyTv;
    TextView shareWenanTv;
    private TextView selectCountTv;
    private TextView goodsTitleTv;
    private TextView butiePriceTv;
    private TextView couponPriceTv;
    private TextView butieTv;
    private TextView originalPriceTv;
    private TextView priceTv;
    private LinearLayout shareLayout;
    private LinearLayout ghewmPicLayout;
    private RelativeLayout sharePicLayout2;
    private RelativeLayout sharePicLayout3;
    private ImageView mainPicIv;
    private ImageView sharePicIv1;
    private ImageView selectPicIv1;
    private ImageView sharePicIv2;
    private ImageView selectPicIv2;
    private ImageView sharePicIv3;
    private ImageView selectPicIv3;
    private ImageView erweimaIv;
    private Banner banner;
    List<String> sharePics;
    private String goodsId;
    String platform;
    private String couponUrl;
    private String qrPath;
    /**
     * Counts the selected pictures. It starts at 1 to match selectPicIv1, which generateQrCode
     * marks selected, and addCount moves it by one on each toggle.
     */
    private int selectedCount = 1;
    /**
     * Copy text shown in shareWenanTv. It stays empty until a link request succeeds.
     */
    String shareText = "";
    /**
     * Only the else branch in initListeners sets this, so for the other platforms it is still null
     * when passed to showShareDialog.
     */
    String shareUrl;
    /**
     * Pictures to share. They are rebuilt on each press of the share button and read by
     * handleEvent when the dialog reports a target.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Banner sources: sharePics with its first entry replaced by the saved poster file path.
     */
    private List<String> bannerUrls = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_share;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // sharePics may be null when the extra is absent, and the check below allows for that.
        sharePics = getIntent().getStringArrayListExtra("share_pic");
        goodsId = getIntent().getStringExtra("goodsID");
        platform = getIntent().getStringExtra("platform");
        couponUrl = getIntent().getStringExtra("coupon_url");
        // The main picture is always the first URL. Thumbnails 2 and 3 are filled or hidden by
        // list size: with two URLs, thumbnail 2 is filled and the third layout is hidden, and a
        // fourth or later URL is never shown.
        if (sharePics != null && sharePics.size() > 0) {
            loadImage(mainPicIv, sharePics.get(0));
            if (sharePics.size() == 1) {
                sharePicLayout2.setVisibility(View.GONE);
                sharePicLayout3.setVisibility(View.GONE);
            } else if (sharePics.size() == 2) {
                loadImage(sharePicIv2, sharePics.get(1));
                sharePicLayout3.setVisibility(View.GONE);
            } else if (sharePics.size() >= 3) {
                loadImage(sharePicIv2, sharePics.get(1));
                loadImage(sharePicIv3, sharePics.get(2));
            }
        }
        // The two leading spaces leave room for the platform icon, which the span below places
        // over the first character (range 0 to 1).
        SpannableString titleSpannable = new SpannableString("  " + KvStore.getStringOrDefault("goods_share_title", ""));
        Drawable drawable;
        // goods_type picks the icon. Values 1, 1001, 1002 and 1003 have their own icons, and any
        // other value gets the default. Types 1001 to 1003 also replace the QR instruction text.
        if (KvStore.getInt("goods_type") == 1) {
            drawable = getDrawable(R.mipmap.tiaomao);
        } else if (KvStore.getInt("goods_type") == 1001) {
            drawable = getDrawable(R.mipmap.jd_icon);
            erweimaWaTv.setText("1、长按识别二维码\n2、进入商品页面，领劵下单");
        } else if (KvStore.getInt("goods_type") == 1002) {
            drawable = getDrawable(R.mipmap.pdd_icon);
            erweimaWaTv.setText("1、长按识别二维码\n2、进入商品页面，领劵下单");
        } else if (KvStore.getInt("goods_type") == 1003) {
            drawable = getDrawable(R.mipmap.wph_icon);
            erweimaWaTv.setText("1、长按识别二维码\n2、进入商品页面,即可购买");
        } else {
            drawable = getDrawable(R.mipmap.type_taobao_pic);
        }
        // A Drawable inside a span needs bounds to draw. Here it keeps its intrinsic minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleSpannable.setSpan(new VerticalCenterImageSpan(drawable), 0, 1, 1);
        goodsTitleTv.setText(titleSpannable);
        butiePriceTv.setText(KvStore.getStringOrDefault("goods_share_fanprice", "0"));
        couponPriceTv.setText(KvStore.getStringOrDefault("couponPrice", "0") + "元券");
        originalPriceTv.setText(KvStore.getStringOrDefault("originalPrice", "0"));
        // setFlags replaces the paint flags with strike-through plus anti-alias, so the original
        // price shows crossed out.
        originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        butieTv.setText("返" + KvStore.getStringOrDefault("goods_share_money", "0.0"));
        priceTv.setText(KvStore.getStringOrDefault("goods_share_fanprice", "0"));
        shareMoneyTv.setText("¥" + KvStore.getStringOrDefault("goods_share_money", "0.0"));
        // Any non-null platform other than tb uses the recommend-link service. A null platform or
        // tb takes the HTTP request in the else branch.
        if (platform != null && !platform.equals("tb")) {
            ShoppingService.getInstance().requestRecommendLink(this, platform, couponUrl, goodsId, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    ShareInfoResponse shareInfoResponse = (ShareInfoResponse) data;
                    // Only code 1 counts as success. Any other code, and onError, leave shareText
                    // empty and generate no QR code.
                    if (shareInfoResponse.code == 1) {
                        String url;
                        // pdd responses carry their link in shareUrl, and every other platform uses
                        // shortUrl.
                        if (platform.equals("pdd")) {
                            url = shareInfoResponse.info.shareUrl;
                        } else {
                            url = shareInfoResponse.info.shortUrl;
                        }
                        shareText = KvStore.getStringOrDefault("goods_share_title", "") + "\n" +
                                "————————————\n" +
                                "【原   价】" + KvStore.getStringOrDefault("goods_share_originalPrice", "0") + "元\n" +
                                "【返后价】" + KvStore.getStringOrDefault("goods_share_fanprice", "0") + "元\n" +
                                "————————————\n" +
                                url;
                        shareWenanTv.setText(shareText);
                        generateQrCode(url);
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        } else {
            // A TreeMap hands the parameters to UrlBuilder.buildUrl in key order. activity_type
            // falls back to an empty string when the extra is missing or empty.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("item_id", goodsId);
            params.put("activity_id", getIntent().getStringExtra("activity_id"));
            params.put("activity_type", StringUtil.defaultIfEmpty(getIntent().getStringExtra("activity_type"), ""));
            params.put("token", MyApplication.getInstance().userInfo.token);
            // Both onSuccess and onError dismiss this dialog, so every completed request closes
            // it.
            LoadingDialog.getInstance().show(this, "Loading...");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.url = UrlBuilder.buildUrl("https://rebate.example/api/tbk/gy", params);
            httpUtils.responseClass = CouponResponse.class;
            httpUtils.readTimeout = 20 * 1000;
            httpUtils.get(new BaseCallback() {
                @Override
                public void onSuccess(Object data) {
                    CouponResponse couponResponse = (CouponResponse) data;
                    LoadingDialog.getInstance().dismiss();
                    // Status 1 builds the copy text and the QR link, then returns. Any other
                    // status falls through to a toast with the server message.
                    if (couponResponse.statusCode == 1) {
                        shareText = "1、" + KvStore.getStringOrDefault("goods_share_title", "") + "\n" +
                                "————————————\n" +
                                "【原   价】" + KvStore.getStringOrDefault("goods_share_originalPrice", "0") + "元\n" +
                                "【返后价】" + KvStore.getStringOrDefault("goods_share_fanprice", "0") + "元\n" +
                                "————————————\n" +
                                couponResponse.data.data.tpwdSimple + "\n" +
                                "咑开【掏宝】即可领券/";
                        shareWenanTv.setText(shareText);
                        // Fields are joined with ^ rather than &, so everything after tkl= forms a
                        // single query value. itemep is a double read from MMKV and is appended as
                        // its decimal text, e.g. 12.5.
                        shareUrl = "https://rebate.example/share/goods_share/index.html?tkl=" + couponResponse.data.data.tpwdSimple +
                                "^title=" + KvStore.getStringOrDefault("goods_share_title", "") +
                                "^itemp=" + KvStore.getStringOrDefault("goods_share_originalPrice", "0") +
                                "^itemep=" + MMKV.defaultMMKV().decodeDouble("goods_quan_price", 0.0) +
                                "^coumon=" + KvStore.getStringOrDefault("couponPrice", "0") +
                                "^image=" + sharePics.get(0);
                        generateQrCode(shareUrl);
                        return;
                    }
                    ToastUtil.showToast(couponResponse.message);
                }

                @Override
                public void onError(String msg) {
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * The QR image goes to a fixed file name, so each call overwrites the last one. Encoding and
     * saving run on a new thread, and the view work is posted back to the UI thread.
     */
    public void generateQrCode(final String content) {
        qrPath = FileUtils.storageDir + "qr_goods.jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                //二维码带logo
                if (QrCodeUtil.saveQrCode(content, BitmapFactory.decodeResource(getResources(), R.mipmap.logo), qrPath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (banner == null) return; // the screen was left before the code was ready
                            erweimaIv.setImageBitmap(BitmapFactory.decodeFile(qrPath));
                            // shareLayout is captured after the QR image is set, so the poster
                            // contains the code. This bitmap becomes thumbnail 1 and is
                            // preselected.
                            Bitmap bitmap = ImageSaveUtil.captureView(shareLayout, false);
                            sharePicIv1.setImageBitmap(bitmap);
                            selectPicIv1.setSelected(true);
                            // An empty path from saveBitmap leaves the banner without data.
                            String savedPath = FileUtils.saveBitmap(bitmap);
                            if (savedPath.length() > 0) {
                                bannerUrls.addAll(sharePics);
                                // Replacing entry 0 makes banner position 0 the poster, while
                                // positions 1 and 2 match thumbnails 2 and 3.
                                bannerUrls.set(0, savedPath);
                                Banner banner = GoodsShareActivity.this.banner.setData(bannerUrls);
                                banner.scaleType = ImageView.ScaleType.FIT_CENTER;
                                banner.start();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        switch (v.getId()) {
            default:
                break;
            // Each thumbnail opens the banner at its own position. Tapping a banner item hides it
            // again through the listener set in initView.
            case R.id.share_pic_iv1:
                //点击图片
                banner.setVisibility(View.VISIBLE);
                banner.setCurrentPosition(0);
                break;
            case R.id.share_pic_iv2:
                banner.setCurrentPosition(1);
                banner.setVisibility(View.VISIBLE);
                break;
            case R.id.share_pic_iv3:
                banner.setCurrentPosition(2);
                banner.setVisibility(View.VISIBLE);
                break;
            case R.id.update_erweima_pic_tv:
                //换二维码图片
                loadImage(mainPicIv, sharePics.get(0));
                shareDialog.showSaveErweima(ImageSaveUtil.captureView(ghewmPicLayout, false), sharePics);
                shareDialog.show();
                break;
            // Each checkbox toggles its own selection, then addCount adjusts the counter from the
            // new state.
            case R.id.select_pic_iv1:
                //点击选择图片
                selectPicIv1.setSelected(!selectPicIv1.isSelected());
                addCount(selectPicIv1);
                break;
            case R.id.select_pic_iv2:
                selectPicIv2.setSelected(!selectPicIv2.isSelected());
                addCount(selectPicIv2);
                break;
            case R.id.select_pic_iv3:
                selectPicIv3.setSelected(!selectPicIv3.isSelected());
                addCount(selectPicIv3);
                break;
            case R.id.copy_wenan_tv:
                //复制文案
                ToastUtil.showToast("复制成功");
                ClipboardUtil.copyToClipboard(shareWenanTv.getText().toString());
                break;
            case R.id.share_pic_tv:
                // Sharing has two gates: a stored permission flag, then the runtime storage
                // permission. When the permission is missing it is requested and the press ends,
                // so the user must press again after granting it.
                if (!KvStore.getBool("permission")) {
                    ToastUtil.showToast("权限被您关闭，请在APP设置中，开启相应权限");
                    return;
                } else if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new PermissionHelper(this).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    return;
                }
                ClipboardUtil.copyToClipboard(shareWenanTv.getText().toString());
                // bitmaps is rebuilt from the three checkboxes in order: a live capture of
                // shareLayout, then pictures 2 and 3 through CommonUtils.loadBitmaps.
                bitmaps.clear();
                if (selectPicIv1.isSelected()) {
                    bitmaps.add(ImageSaveUtil.captureView(shareLayout, false));
                }
                if (selectPicIv2.isSelected()) {
                    CommonUtils.loadBitmaps(this, sharePics.get(1), bitmaps);
                }
                if (selectPicIv3.isSelected()) {
                    CommonUtils.loadBitmaps(this, sharePics.get(2), bitmaps);
                }
                // This check runs after gathering. With nothing selected, bitmaps stays empty and
                // the dialog does not open.
                if (!selectPicIv1.isSelected() && !selectPicIv2.isSelected() && !selectPicIv3.isSelected()) {
                    ToastUtil.showToast("请先选择图片");
                    return;
                }
                // The goodsshare tag matches the handleEvent branch that acts on bitmaps.
                shareDialog.showShareDialog(shareLayout, "goodsshare", shareUrl);
                shareDialog.show();
                break;
        }
    }

    /**
     * The counter follows the state after the toggle: selected adds one and deselected subtracts
     * one. Starting at 1 and selecting pictures 2 and 3 shows 3.
     */
    public void addCount(View view) {
        if (view.isSelected()) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        selectCountTv.setText("已选" + selectedCount + "张");
    }

    @Override
    public void initView() {
        barLayout = findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(this, false, barLayout);
        erweimaWaTv = findViewById(R.id.erweima_wa_tv);
        shareMoneyTv = findViewById(R.id.share_money_tv);
        shareWenanTv = findViewById(R.id.share_wenan_tv);
        selectCountTv = findViewById(R.id.selectCount_tv);
        goodsTitleTv = findViewById(R.id.goods_title_tv);
        butiePriceTv = findViewById(R.id.butiePrice);
        couponPriceTv = findViewById(R.id.couponPrice_first_tv);
        butieTv = findViewById(R.id.butie);
        originalPriceTv = findViewById(R.id.originalPrice);
        priceTv = findViewById(R.id.price_tv);
        shareLayout = findViewById(R.id.share_layout);
        ghewmPicLayout = findViewById(R.id.ghewm_pic_layout);
        sharePicLayout2 = findViewById(R.id.share_pic_rl2);
        sharePicLayout3 = findViewById(R.id.share_pic_rl3);
        mainPicIv = findViewById(R.id.main_pic_iv);
        // Sets the main picture height to screen width minus 40 dp. On a 1080 px screen where
        // dp2px(40) gives 120, the height is 960 px.
        ViewGroup.LayoutParams layoutParams = mainPicIv.getLayoutParams();
        layoutParams.height = CommonUtils.getScreenSize(this, "screenWidth") - ImageSaveUtil.dp2px(40.0F);
        mainPicIv.setLayoutParams(layoutParams);
        sharePicIv1 = findViewById(R.id.share_pic_iv1);
        selectPicIv1 = findViewById(R.id.select_pic_iv1);
        sharePicIv2 = findViewById(R.id.share_pic_iv2);
        selectPicIv2 = findViewById(R.id.select_pic_iv2);
        sharePicIv3 = findViewById(R.id.share_pic_iv3);
        selectPicIv3 = findViewById(R.id.select_pic_iv3);
        erweimaIv = findViewById(R.id.erweima_iv);
        banner = findViewById(R.id.picBanner);
        //点击事件
        banner.setBannerClicklistener(new Banner.BannerClickListener() {
            @Override
            public void onItemClick(int position) {
                setFirstBackground();
                banner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the URL asynchronously and sets the bitmap on the given view when the callback fires.
     */
    private void loadImage(final ImageView imageView, String url) {
        GlideUtils.loadBitmap(this, url, new BitmapCallback() {
            @Override
            public void backBitmap(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // payload.type is the index into sharePics.
        if (payload.title.equals("ghewmzt")) {//替换商品二维码
            // Once the chosen picture loads, ghewmPicLayout is captured again and pushed into the
            // dialog's preview image.
            GlideUtils.loadBitmap(this, sharePics.get(payload.type), new BitmapCallback() {
                @Override
                public void backBitmap(Bitmap bitmap) {
                    mainPicIv.setImageBitmap(bitmap);
                    shareDialog.picView.setImageBitmap(ImageSaveUtil.captureView(ghewmPicLayout, false));
                }
            });
        } else if (payload.title.equals("save_ewmzt")) {//保存带信息的图片
            mainPicIv.setVisibility(View.VISIBLE);
            // shareLayout is recaptured with the chosen picture into thumbnail 1, and that capture
            // is what a later share press adds.
            GlideUtils.loadBitmap(this, sharePics.get(payload.type), new BitmapCallback() {
                @Override
                public void backBitmap(Bitmap bitmap) {
                    mainPicIv.setImageBitmap(bitmap);
                    sharePicIv1.setImageBitmap(ImageSaveUtil.captureView(shareLayout, false));
                }
            });
        } else if (payload.title.equals("goodsshare")) {
            // Each subtitle picks a target, and every target receives the bitmaps list built by
            // the last share press.
            if (payload.subtitle.equals("xiangce")) {
                for (Bitmap bitmap : bitmaps) {
                    ImageSaveUtil.saveBitmapToGallery(bitmap);
                }
                ToastUtil.showToast("保存成功");
            } else if (payload.subtitle.equals("wx_share")) {
                ShareUtils.shareToWeChat(this, bitmaps, null);
            } else if (payload.subtitle.equals("friend_share")) {
                ShareUtils.shareToWeChatMoments(this, bitmaps, null, shareWenanTv.getText().toString());
                // With more than one picture, an extra one-button dialog follows
                // shareToWeChatMoments.
                if (bitmaps.size() > 1) {
                    shareDialog.showOneButDialog("", "", "");
                    shareDialog.show();
                }
            } else if (payload.subtitle.equals("qq_share")) {
                ShareUtils.shareToMobileQQ(this, bitmaps, null, "");
            } else if (payload.subtitle.equals("zone_share")) {
                ShareUtils.shareToQZone(this, bitmaps, null, shareWenanTv.getText().toString());
            }
        } else if (payload.title.equals("taskover")) {
            // Only the spfx subtitle of taskover shows the completion dialog, with payload.label
            // as its first argument.
            if (payload.subtitle.equals("spfx")) {
                shareDialog.showSignSuccessDialog(payload.label, "商品分享任务已达成");
                shareDialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writing an empty string also drops the copy text that the share actions placed on the
        // clipboard.
        ClipboardUtil.copyToClipboard("");
        if (banner != null) {
            // Nulling banner lets a pending QR callback see, through its null check, that the
            // screen is gone.
            banner.stopAutoPlay();
            banner = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Calls setFirstBackground on every focus change, whether focus was gained or lost.
        setFirstBackground();
    }
}
