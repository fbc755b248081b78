/*
 * Launches shares of text, links and bitmaps to other apps on the device. Bitmap shares go through
 * shareImagesToApp, which saves each bitmap as a JPEG in FileUtils.getStorageDir(), turns the
 * files into URIs and starts an explicit SEND_MULTIPLE intent at one fixed activity. Text-only
 * shares go through shareText, which sends a plain-text SEND intent. Link and message shares build
 * SDK requests and pass them to the tencent and wxApi objects held by MyApplication. The four
 * public bitmap entry points first check that the target package is installed and show a toast if
 * it is not; three of them then post a Payload("spfx", "task") event on the default EventBus.
 */
package com.qualeto.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ShareUtils {

    /**
     * Builds a req_type 1 link share and hands it to the QQ SDK. context must be an Activity or
     * the cast below throws, and type must be non-null. Nothing is returned: every outcome is
     * reported to the QqListener.
     */
    public static void shareToQQ(Context context, String title, String url, String path, String type) {
        QqListener listener = new QqListener();
        Bundle data = new Bundle();
        data.putInt("req_type", 1);
        data.putString("title", title);
        data.putString("summary", path);
        data.putString("targetUrl", url);
        // The thumbnail address and app name are fixed, so callers only change the title, the
        // summary (taken from path) and the target url.
        data.putString("imageUrl", "http://cdn.example/uploads/logo.png");
        data.putString("appName", "淘享惠");
        // Only type "qq" gives cflag 2, and any other value gives 1. A null type throws here.
        data.putInt("cflag", type.equals("qq") ? 2 : 1);
        MyApplication.getInstance().tencent.shareToQQ((Activity) context, data, listener);
    }

    /**
     * Sends text to one named activity of packageName through a chooser. If setting the class or
     * starting the chooser throws, the catch starts the bare intent instead, which can itself
     * throw to the caller.
     */
    private static void shareText(Context context, String text, String packageName, String className) {
//        打开指定应用分享文本
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        try {
            intent.setClassName(packageName, className);
            Intent createChooser = Intent.createChooser(intent, "选择分享途径");
            if (createChooser == null) {
                return;
            }
            context.startActivity(createChooser);
        } catch (Exception ignored) {
            context.startActivity(intent);
        }
    }

    private static void shareImagesToApp(Context context, List<Bitmap> bitmaps, String packageName, String className, String message) {
        String storageDir = FileUtils.getStorageDir();
        File file = new File(storageDir);
        // A failed write below is only printed as a stack trace, and the loop still goes on to
        // build that file's URI.
        if (!file.exists()) {
            file.mkdirs();
        }
        ArrayList<Uri> uris = new ArrayList<>();
        Iterator<Bitmap> it = bitmaps.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next();
            // File names come from the current time in milliseconds.
            String fileName = System.currentTimeMillis() + ".jpg";
//            将Bitmap保存为文件
            File imageFile = new File(file, fileName);
            // fos is declared outside the try so that finally can close it whether compress
            // succeeded or threw. Quality 100 is the highest JPEG quality.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            try {
                Uri uri;
                if (context.getApplicationInfo().targetSdkVersion >= 24 && Build.VERSION.SDK_INT >= 24) {
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), fileName, null));
                } else {
                    uri = Uri.fromFile(new File(imageFile.getPath()));
                }
                uris.add(uri);
            } catch (Exception ignored) {
            }
        }
        Intent shareIntent = new Intent();
        // The grant flags let the receiving activity open the content URIs created above.
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setComponent(new ComponentName(packageName, className));
        shareIntent.setType("image/*");
        // The message text travels in the "Kdescription" extra next to the images. shareToWeChat
        // and shareToMobileQQ pass an empty string here.
        shareIntent.putExtra("Kdescription", message);
        shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
        shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);

        // For the timeline activity, when the installed com.tencent.mm versionCode is above 1380
        // and there is at least one URI, the intent becomes a single SEND whose stream is the
        // first image only. The list extra set above stays in the bundle.
        if (className.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI") && PackageUtils.getPackageInfo("com.tencent.mm").versionCode > 1380 && !uris.isEmpty()) {
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.STREAM", uris.get(0));
        }

        // 朋友圈多张图片时不启动分享
        if (className.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI") && bitmaps.size() > 1) {
            return;
        }
        context.startActivity(shareIntent);
    }

    /**
     * Shares text alone when both bitmaps and bitmap are null, and otherwise shares images with
     * text as their message. If both are given, bitmaps wins and bitmap is ignored: a list of two
     * plus one bitmap shares the two.
     */
    public static void shareToQZone(Context context, List<Bitmap> bitmaps, Bitmap bitmap, String text) {
        if (!PackageUtils.isAppInstalled(context, "com.qzone")) {
            ToastUtil.showToast("手机未安装QQ空间APP客户端");
            return;
        }
        if (bitmaps == null && bitmap == null) {
            shareText(context, text, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        } else {
            if (bitmap != null && bitmaps == null) {
                bitmaps = new ArrayList<>();
                bitmaps.add(bitmap);
            }
            shareImagesToApp(context, bitmaps, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity", text);
        }
        // Reached after either share path. Only the missing-package return skips it.
        EventBus.getDefault().post(new Payload("spfx", "task"));

    }

    /**
     * Always targets the timeline activity with text as the message, and posts no Payload event.
     * At least one of bitmaps and bitmap must be non-null, because this method has no text-only
     * path. With more than one bitmap, shareImagesToApp still saves the files but starts nothing.
     */
    public static void shareToWeChatMoments(Context context, List<Bitmap> bitmaps, Bitmap bitmap, String text) {
        if (!PackageUtils.isAppInstalled(context, "com.tencent.mm")) {
            ToastUtil.showToast("手机未安装微信APP客户端");
            return;
        }
        if (bitmap != null && bitmaps == null) {
            bitmaps = new ArrayList<>();
            bitmaps.add(bitmap);
        }
        shareImagesToApp(context, bitmaps, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", text);
    }

    /**
     * Sends images to the single-chat activity with an empty message, which is why there is no
     * text parameter. At least one of bitmaps and bitmap must be non-null.
     */
    public static void shareToWeChat(Context context, List<Bitmap> bitmaps, Bitmap bitmap) {
        if (!PackageUtils.isAppInstalled(context, "com.tencent.mm")) {
            ToastUtil.showToast("手机未安装微信APP客户端");
            return;
        }
        if (bitmap != null && bitmaps == null) {
            bitmaps = new ArrayList<>();
            bitmaps.add(bitmap);
        }
        shareImagesToApp(context, bitmaps, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "");
        EventBus.getDefault().post(new Payload("spfx", "task"));
    }

    /**
     * A null or empty url sends a plain text message. Otherwise it sends a webpage with the app
     * logo scaled to a 150 × 150 PNG thumbnail. scene must be non-null.
     */
    public static void sendWeChatMessage(String title, String url, String text, String scene) {
        WXMediaMessage wxMediaMessage;
        if (url == null || TextUtils.isEmpty(url)) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            wxMediaMessage = new WXMediaMessage(textObj);
        } else {
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = url;
            wxMediaMessage = new WXMediaMessage(webObj);
            // The logo is decoded on each call and recycled once the scaled copy exists, so only
            // the thumbnail stays in memory until bitmapToPng encodes it.
            Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getApplicationContext().getResources(), R.mipmap.logo);
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            bitmap.recycle();
            wxMediaMessage.thumbData = CommonUtils.bitmapToPng(thumbBitmap);
        }
        wxMediaMessage.title = title;
        wxMediaMessage.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = (url == null || !TextUtils.isEmpty(url)) ? "text" + System.currentTimeMillis() : "webpage";
        req.message = wxMediaMessage;
        // Any value other than "wx" posts to Moments.
        req.scene = !scene.equals("wx") ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession; //分享到微信
        // Sending goes through the shared wxApi on MyApplication. This method does not check
        // whether com.tencent.mm is installed.
        MyApplication.getInstance().wxApi.sendReq(req);
    }

    /**
     * Follows the same flow as shareToQZone against JumpActivity. The difference is that text is
     * dropped when images are given, because an empty message is passed to shareImagesToApp.
     */
    public static void shareToMobileQQ(Context context, List<Bitmap> bitmaps, Bitmap bitmap, String text) {
        if (!PackageUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
            ToastUtil.showToast("手机未安装手机QQ APP客户端");
            return;
        }
        if (bitmaps == null && bitmap == null) {
            shareText(context, text, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        } else {
            if (bitmap != null && bitmaps == null) {
                bitmaps = new ArrayList<>();
                bitmaps.add(bitmap);
            }
            shareImagesToApp(context, bitmaps, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "");
        }
        EventBus.getDefault().post(new Payload("spfx", "task"));
    }
}
