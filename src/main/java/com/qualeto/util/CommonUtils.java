/*
 * Static helpers used across the app: screen metrics, lenient number and date parsing, countdown
 * and platform-icon spans, image loads, a login gate, PNG encoding, phone masking and a search
 * history kept through KvStore. Methods without a Context parameter reach resources and the
 * launcher through MyApplication.getInstance(), so the application object must exist. formatNow
 * and parseDateToSeconds fall back to the same pattern on an empty format, so text from one can be
 * read by the other.
 */
package com.qualeto.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.StringList;
import com.qualeto.view.activity.WXLoginActivity;
import com.qualeto.view.cuscom.AppDialog;
import com.qualeto.view.cuscom.RoundBackgroundSpan;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通用工具类
 */
public final class CommonUtils {

    /**
     * 获取屏幕尺寸
     *
     * @param context 上下文
     * @param key     需要的尺寸的键值，screenWidth：屏幕宽度，其他:屏幕高度
     * @return 返回对应的屏幕尺寸
     */
    public static int getScreenSize(final Activity context, String key) {

        // Values are raw pixels. Any key other than "screenWidth", including a misspelled one,
        // yields the height.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return key.equals("screenWidth") ? dm.widthPixels : dm.heightPixels;
    }

    /**
     * 解析String到int,这里要进行容错操作，如果String为3.0这种数字，无法直接解析为int
     */
    public static int parseInt(String num) {
        String r = num;
        // Everything from the first dot on is dropped, so "3.0" gives 3 and "-2.7" gives -2,
        // truncating rather than rounding. A string starting with a dot leaves an empty string,
        // and Integer.valueOf then throws NumberFormatException.
        if (num.contains(".")) {
            r = num.substring(0, num.indexOf("."));
        }
        return Integer.valueOf(r);
    }

    /**
     * 格式化秒为 天时分秒
     */
    public static SpannableString formatCountdown(long seconds) {
        // Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, producing
        // "限时01天01:01:01". The hour is taken from the remainder within a day, and the minute from
        // the remainder within an hour.
        long day = seconds / 3600 / 24;
        long hour = seconds % (24 * 3600) / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        DecimalFormat df = new DecimalFormat("00");

        String time = "限时" + df.format(day) + "天" + df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
        SpannableString ss = new SpannableString(time);
        // Offsets 2-4, 5-7, 8-10 and 11-13 each cover one two-digit group after the two-character
        // prefix and the separators. They line up only while the day count stays below 100,
        // because past that the day field grows to three digits.
        ss.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 11, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;

    }

    /**
     * 显示不同类型的图标，参数可以传中文也可以传英文，比如传入“pdd”和“拼多多”效果一样
     *
     * @param title 需要显示图标的文字
     * @param type  类型
     */
    public static SpannableString prependPlatformIcon(String title, String type) {
        // The icon span below replaces the first of the two leading spaces, and the second space
        // keeps a gap before the title.
        String text = "  " + title;
        SpannableString ss = new SpannableString(text);
        Drawable d;
        // Each platform matches either its Chinese or its short name, and any unmatched type falls
        // back to the Taobao icon.
        if (type.equals("天猫") || type.equals("tm")) {
            d = MyApplication.getInstance().getApplicationContext().getResources().getDrawable(R.mipmap.tiaomao);
        } else if (type.equals("京东") || type.equals("jd")) {
            d = MyApplication.getInstance().getApplicationContext().getResources().getDrawable(R.mipmap.jd_icon);
        } else if (type.equals("拼多多") || type.equals("pdd")) {
            d = MyApplication.getInstance().getApplicationContext().getResources().getDrawable(R.mipmap.pdd_icon);
        } else if (type.equals("唯品会") || type.equals("wph")) {
            d = MyApplication.getInstance().getApplicationContext().getResources().getDrawable(R.mipmap.wph_icon);
        } else {
            d = MyApplication.getInstance().getApplicationContext().getResources().getDrawable(R.mipmap.type_taobao_pic);
        }
        // An image span draws its drawable within the drawable's bounds, so the icon is given its
        // minimum size here; without bounds it would take up no space.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        VerticalCenterImageSpan span = new VerticalCenterImageSpan(d);
        ss.setSpan(span, 0, 1, 1);
        return ss;
    }

    /**
     * 打开淘宝客户端，未安装时给出提示
     */
    public static void openTaobao() {
        boolean hasProgram = PackageUtils.isAppInstalled(MyApplication.getInstance().getApplicationContext(), "com.taobao.taobao");
        if (hasProgram) {
            Intent intent = MyApplication.getInstance().getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.taobao.taobao");
            MyApplication.getInstance().getApplicationContext().startActivity(intent);
        } else {
            ToastUtil.showToast("请先安装淘宝客户端");
        }

    }

    /**
     * Each bitmap is appended when its load finishes, so the list is unchanged when this returns,
     * entries arrive in completion order, and a failed load adds nothing.
     */
    public static void loadBitmaps(final Context context, final String url, final List<Bitmap> bitmaps) {
        Glide.with(context).asBitmap().load(url).format(DecodeFormat.PREFER_RGB_565)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        bitmaps.add(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * 加载包含动图显示
     */
    public static void loadDraweeImage(final SimpleDraweeView draweeView, String imgUrl) {

        Uri uri = Uri.parse(imgUrl);
        // Passing the view's current controller lets Fresco reuse it rather than build a new one
        // each time the image changes.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(draweeView.getController());
        // 自动播放动图
        controller.setAutoPlayAnimations(true);
        draweeView.setController(controller.build());

    }

    /**
     * 判断用户登录状态或者判断用户是否已经绑定授权淘宝
     *
     * @param isBinding true:代表判断用户是否绑定过任何授权的淘宝  false:只判断是否登录
     */
    public static boolean checkLogin(Context context, boolean isBinding) {
        // A false return means the caller should stop, because either the login screen or the
        // binding dialog has already been shown.
        if (MyApplication.getInstance().userInfo == null) {
            Intent loginIntent = new Intent(context, WXLoginActivity.class);
            context.startActivity(loginIntent);
            return false;
        }
        // If no user is logged in, the login screen opens and false is returned whatever isBinding
        // is. A null or empty specialId counts as not bound.
        if (isBinding && (MyApplication.getInstance().userInfo.specialId == null || MyApplication.getInstance().userInfo.specialId.length() == 0)) {
            new AppDialog(context, "nomal1", "还未授权绑定淘宝是否前往绑定").show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. The input bitmap is recycled
     * after compression and must not be used by the caller afterwards.
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns whole seconds since the epoch, with milliseconds truncated, read in the device's
     * default time zone. Any parse failure, including a null date string, leaves the result at 0.
     */
    public static long parseDateToSeconds(String dateStr, String formatS) {
        long seconds = 0;
        try {
            if (formatS.equals("")) {
                formatS = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatS);
            Date date = dateFormat.parse(dateStr);
            seconds = date.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }


    /**
     * 判断string现代是否只包护中文
     */
    public static boolean isChineseOnly(String str) {
        boolean result = true;
        char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // The accepted range starts at U+4E00 and stops before U+9FA5, so that code point,
            // digits, Latin letters and Chinese punctuation all return false. An empty string
            // returns true.
            if (!((cs[i] >= 0x4e00) && (cs[i] < 0x9fa5))) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static String maskPhone(String phone) {
        if (phone != null && phone.length() != 0) {
            // Each run of eleven digits keeps its first three and last four, so "13812345678"
            // becomes "138****5678". Input with no such run comes back unchanged.
            return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        return "";
    }

    /**
     * 添加搜索历史记录
     */
    public static void addSearchHistory(String keyword) {
        // History is stored under StringList's class name, oldest first and newest last, and
        // capped at ten entries.
        StringList stringList = KvStore.getObject(StringList.class);
        List<String> history;
        if (stringList == null) {
            stringList = new StringList();
            history = new ArrayList<>();
        } else {
            history = stringList.values;
            int index = history.indexOf(keyword);
            // A repeated keyword is removed so the add below moves it to the end. Otherwise a full
            // list drops its oldest entry at index 0 to stay at ten.
            if (index != -1) {
                stringList.values.remove(keyword);
            } else if (history.size() >= 10) {
                stringList.values.remove(history.get(0));
            }
        }
        history.add(keyword);
        // This assignment matters on first use, where the new list is not yet attached to the
        // fresh StringList.
        stringList.values = history;
        KvStore.putObject(stringList);
    }

    /**
     * 获取当前时间字符串
     */
    public static String formatNow(String formatS) {
        if (formatS.equals("")) {
            formatS = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatS);
        return dateFormat.format(new Date());
    }
}
