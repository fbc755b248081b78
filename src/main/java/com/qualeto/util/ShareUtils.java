package com.qualeto.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.tencent.connect.c.b_2$1;
import com.tencent.connect.c.b_2$2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that hand text, links and images to QQ, QQ Zone and WeChat. They work either
 * through the SDK objects held by MyApplication or by starting the target app's activity by
 * explicit component name.
 */
public final class ShareUtils {

    /**
     * Builds a req_type 1 link share and runs the QQ share flow inline. context must be an
     * Activity or the cast below throws, and type must be non-null. Nothing is returned: every
     * outcome, including each validation failure (code -6 or -5), is reported to the QqListener,
     * and the method then returns early.
     */
    public static void shareToQQ2(Context context, String title, String url, String path, String type) {
        QqListener listener = new QqListener();
        Bundle data = new Bundle();
        data.putInt("req_type", 1);
        data.putString("title", title);
        // The path argument is sent as the summary text.
        data.putString("summary", path);
        data.putString("targetUrl", url);
        data.putString("imageUrl", "http://cdn.example/uploads/logo.png");
        data.putString("appName", "淘享惠");
        // cflag is 2 only when type is exactly "qq"; any other value gives 1.
        data.putInt("cflag", type.equals("qq") ? 2 : 1);
        com.tencent.tauth.c_2 tencent = MyApplication.getInstance().tencent;
        Activity activity = (Activity) context;
        com.tencent.tauth.b_2 iUiListener = listener;
        com.tencent.open.d.a_2.c("openSDK_LOG.Tencent", "shareToQQ()");
        com.tencent.tauth.c_2.a("shareToQQ", new Object[0]);
        TextUtils.isEmpty(tencent.b);
        com.tencent.connect.b.b_2 token = tencent.a.a;
        com.tencent.connect.c.a_2 qqShare = new com.tencent.connect.c.a_2(token);
        com.tencent.open.d.a_2.c("openSDK_LOG.QQShare", "shareToQQ() -- start.");
        String imageUrl = data.getString("imageUrl");
        String shareTitle = data.getString("title");
        String summary = data.getString("summary");
        String targetUrl = data.getString("targetUrl");
        String imageLocalUrl = data.getString("imageLocalUrl");
        String miniProgramAppId = data.getString("mini_program_appid");
        String miniProgramPath = data.getString("mini_program_path");
        // The default of 1 matches the value put above, so a missing key and this method's own
        // bundle take the same branch.
        int reqType = data.getInt("req_type", 1);
        com.tencent.open.d.a_2.c("openSDK_LOG.QQShare", "shareToQQ -- type: ".concat(String.valueOf(reqType)));
        switch (reqType) {
            case 1:
                qqShare.a = "1";
                break;
            case 2:
                qqShare.a = "3";
                break;
            case 5:
                qqShare.a = "2";
                break;
            case 7:
                qqShare.a = "9";
                break;
            default:
                break;
        }
        if (!com.tencent.open.e.j.a() && com.tencent.open.e.j.e(activity, "4.5.0")) {
            iUiListener.a(new com.tencent.tauth.d_2(-6, "分享图片失败，检测不到SD卡!", null));
            com.tencent.open.d.a_2.e("openSDK_LOG.QQShare", "shareToQQ sdcard is null--end");
            com.tencent.open.b.e_2.a();
            com.tencent.open.b.e_2.a(1, "SHARE_CHECK_SDK", "1000", qqShare.d.a, "0",
                    Long.valueOf(SystemClock.elapsedRealtime()), "shareToQQ sdcard is null");
            return;
        }
        if (reqType == 5) {
            if (com.tencent.open.e.j.e(activity, "4.3.0")) {
                iUiListener.a(new com.tencent.tauth.d_2(-6, "低版本手Q不支持该项功能!", null));
                com.tencent.open.d.a_2.e("openSDK_LOG.QQShare", "shareToQQ, version below 4.3 is not support.");
                com.tencent.open.b.e_2.a();
                com.tencent.open.b.e_2.a(1, "SHARE_CHECK_SDK", "1000", qqShare.d.a, "0",
                        Long.valueOf(SystemClock.elapsedRealtime()), "shareToQQ, version below 4.3 is not support.");
                return;
            }
            if (!com.tencent.open.e.j.f(imageLocalUrl)) {
                iUiListener.a(new com.tencent.tauth.d_2(-6, "非法的图片地址!", null));
                com.tencent.open.d.a_2.e("openSDK_LOG.QQShare", "shareToQQ -- error: 非法的图片地址!");
                com.tencent.open.b.e_2.a();
                com.tencent.open.b.e_2.a(1, "SHARE_CHECK_SDK", "1000", qqShare.d.a, "0",
                        Long.valueOf(SystemClock.elapsedRealtime()), "非法的图片地址!");
                return;
            }
        }
        if (reqType != 5 && reqType != 7) {
            if (TextUtils.isEmpty(targetUrl) || !targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
                iUiListener.a(new com.tencent.tauth.d_2(-6, "传入参数有误!", null));
                com.tencent.open.d.a_2.e("openSDK_LOG.QQShare", "shareToQQ, targetUrl is empty or illegal..");
                com.tencent.open.b.e_2.a();
                com.tencent.open.b.e_2.a(1, "SHARE_CHECK_SDK", "1000", qqShare.d.a, "0",
                        Long.valueOf(SystemClock.elapsedRealtime()), "shareToQQ, targetUrl is empty or illegal..");
                return;
            }
            if (TextUtils.isEmpty(shareTitle)) {
                iUiListener.a(new com.tencent.tauth.d_2(-6, "title不能为空!", null));
                com.tencent.open.d.a_2.e("openSDK_LOG.QQShare", "shareToQQ, title is empty.");
                com.tencent.open.b.e_2.a();
                com.tencent.open.b.e_2.a(1, "SHARE_CHECK_SDK", "1000", qqShare.d.a, "0",
                        Long.valueOf(SystemClock.elapsedRealtime()), "shareToQQ, title is empty.");
                return;
            }
        }
        // Failures for type 7 use code -5 and, unlike the other checks, write no report entry.
        if (reqType == 7) {
            if (TextUtils.isEmpty(miniProgramAppId) || TextUtils.isEmpty(miniProgramPath) || TextUtils.isEmpty(targetUrl)
                    || TextUtils.isEmpty(qqShare.d.a)) {
                iUiListener.a(new com.tencent.tauth.d_2(-5, "传入参数有误!", "appid || path || url empty."));
                return;
            }
            if (com.tencent.open.e.h.b(activity, "8.0.8") < 0
                    && com.tencent.open.e.h.a(com.tencent.open.e.h.a(activity, "com.tencent.tim"), "3.1") < 0
                    && com.tencent.open.e.h.a(activity, "com.tencent.qqlite") == null) {
                iUiListener.a(new com.tencent.tauth.d_2(-5, "低版本手Q不支持该项功能!", "版本过低，不支持分享小程序"));
                return;
            }
            if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(summary)) {
                iUiListener.a(new com.tencent.tauth.d_2(-5, "传入参数有误!", "title || summary empty."));
                return;
            }
        }
        // A non-empty image URL must be http(s) or a path to an existing file. An empty one
        // passes, and the share continues without an image.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")
                && !new File(imageUrl).exists()) {
            iUiListener.a(new com.tencent.tauth.d_2(-6, "非法的图片地址!", null));
            com.tencent.open.d.a_2.e("openSDK_LOG.QQShare", "shareToQQ, image url is emprty or illegal.");
            com.tencent.open.b.e_2.a();
            com.tencent.open.b.e_2.a(1, "SHARE_CHECK_SDK", "1000", qqShare.d.a, "0",
                    Long.valueOf(SystemClock.elapsedRealtime()), "shareToQQ, image url is emprty or illegal.");
            return;
        }
        // Titles over 128 characters and summaries over 512 are shortened in the bundle. The
        // values read back below for the share are therefore the shortened ones.
        if (!TextUtils.isEmpty(shareTitle) && shareTitle.length() > 128) {
            data.putString("title", com.tencent.open.e.j.a(shareTitle, 128));
        }
        if (!TextUtils.isEmpty(summary) && summary.length() > 512) {
            data.putString("summary", com.tencent.open.e.j.a(summary, 512));
        }
        data.getInt("cflag", 0);
        if (com.tencent.open.e.j.c(activity)) {
            com.tencent.open.d.a_2.c("openSDK_LOG.QQShare", "shareToQQ, support share");
            com.tencent.open.d.a_2.c("openSDK_LOG.QQShare", "shareToMobileQQ() -- start.");
            String shareImageUrl = data.getString("imageUrl");
            String finalTitle = data.getString("title");
            String finalSummary = data.getString("summary");
            com.tencent.open.d.a_2.a("openSDK_LOG.QQShare",
                    "shareToMobileQQ -- imageUrl: ".concat(String.valueOf(shareImageUrl)));
            // When both the URL check and the version check pass, the image is loaded on a
            // background thread and the share continues in the callback. If the version check
            // fails, the bundle goes straight to the share call.
            if (!TextUtils.isEmpty(shareImageUrl)) {
                if (com.tencent.open.e.j.e(shareImageUrl)) {
                    if (com.tencent.open.e.j.e(activity, "4.3.0")) {
                        com.tencent.open.e.c_2 imageLoader = new com.tencent.open.e.c_2(activity);
                        com.tencent.open.e.d_2 imageCallback = new com.tencent.connect.c.a_2$1(qqShare, data, finalTitle,
                                finalSummary, iUiListener, activity);
                        com.tencent.open.d.a_2.a("AsynLoadImg", "--save---");
                        if (shareImageUrl != null && !shareImageUrl.equals("")) {
                            if (!com.tencent.open.e.j.a()) {
                                imageCallback.a(2, null);
                            } else {
                                boolean canLoad = true;
                                if (imageLoader.f.get() != null) {
                                    Context hostContext = (Activity) imageLoader.f.get();
                                    File imagesDir = com.tencent.open.e.j.f(hostContext, "Images");
                                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                                    if (imagesDir == null) {
                                        com.tencent.open.d.a_2.e("AsynLoadImg", "externalImageFile is null");
                                        imageCallback.a(2, null);
                                        canLoad = false;
                                    } else {
                                        // Android 10 及以上使用应用专属目录保存临时图片
                                        boolean useAppDir = hostContext != null
                                                && hostContext.getApplicationInfo().targetSdkVersion >= 29
                                                && Build.VERSION.SDK_INT >= 29 && !com.tencent.open.e.h.a();
                                        // The temp directory is a static field shared by every
                                        // loader. It becomes the app's Images directory plus
                                        // "/tmp/" only when both the app's target SDK and the
                                        // device are at API 29 or above and the extra check
                                        // returns false. Otherwise it is the external storage root
                                        // plus "/tmp/".
                                        com.tencent.open.e.c_2.c = (useAppDir ? imagesDir.getAbsolutePath()
                                                : externalStorageDirectory.getAbsolutePath()) + "/tmp/";
                                    }
                                }
                                // canLoad stays true when the host activity reference is already
                                // gone, so loading still starts and uses whatever temp directory
                                // was set last.
                                if (canLoad) {
                                    imageLoader.d = System.currentTimeMillis();
                                    imageLoader.a = shareImageUrl;
                                    imageLoader.b = imageCallback;
                                    new Thread(imageLoader.g).start();
                                }
                            }
                        } else {
                            imageCallback.a(1, null);
                        }
                    } else {
                        qqShare.a(activity, data, iUiListener);
                    }
                } else {
                    // The URL is removed from the bundle but kept in shareImageUrl, which is what
                    // the compression task receives.
                    data.putString("imageUrl", null);
                    if (!com.tencent.open.e.j.e(activity, "4.3.0")) {
                        com.tencent.open.d.a_2.b("openSDK_LOG.QQShare",
                                "shareToMobileQQ -- QQ Version is > 4.3.0:isAppSpecificDir="
                                + com.tencent.open.e.j.i(shareImageUrl) + ",hasSDPermission:" + com.tencent.open.e.j.c());
                        com.tencent.open.e.d_2 compressCallback = new com.tencent.connect.c.a_2$2(qqShare, data,
                                finalTitle, finalSummary, iUiListener, activity);
                        com.tencent.open.d.a_2.c("openSDK_LOG.AsynScaleCompressImage", "scaleCompressImage()");
                        if (TextUtils.isEmpty(shareImageUrl)) {
                            compressCallback.a(1, null);
                        } else if (com.tencent.open.e.j.a()) {
                            Looper mainLooper = activity.getMainLooper();
                            b_2$1 resultHandler = new b_2$1(mainLooper, compressCallback);
                            b_2$2 compressTask = new b_2$2(shareImageUrl, resultHandler, activity);
                            new Thread(compressTask).start();
                        } else {
                            compressCallback.a(2, null);
                        }
                    } else {
                        com.tencent.open.d.a_2.b("openSDK_LOG.QQShare", "shareToMobileQQ -- QQ Version is < 4.3.0 ");
                        qqShare.a(activity, data, iUiListener);
                    }
                }
            } else if (data.getInt("req_type", 1) == 5) {
                String localImagePath = data.getString("imageLocalUrl");
                // 5242880 is 5 × 1024 × 1024 bytes. A file of exactly 5 MiB is rejected as well.
                if (new File(localImagePath).length() >= 5242880L) {
                    iUiListener.a(new com.tencent.tauth.d_2(-16, "图片太大，请压缩到5M内再分享!", null));
                    com.tencent.open.d.a_2.e("openSDK_LOG.QQShare",
                            "doShareImageToQQ -- error: 图片太大，请压缩到5M内再分享!");
                } else {
                    String appSpecificDir = null;
                    File imagesDir = com.tencent.open.e.j.f(com.tencent.open.e.e_2.a(), "Images");
                    if (imagesDir != null) {
                        appSpecificDir = imagesDir.getAbsolutePath() + File.separator + com.tencent.connect.common.b_2.b;
                    } else {
                        com.tencent.open.d.a_2.c("openSDK_LOG.QQShare",
                                "doShareImageToQQ() getExternalFilesDir return null");
                    }
                    File localFile = new File(localImagePath);
                    String absolutePath = localFile.getAbsolutePath();
                    String name = localFile.getName();
                    boolean isAppSpecificDir = com.tencent.open.e.j.i(absolutePath);
                    com.tencent.open.d.a_2.c("openSDK_LOG.QQShare",
                            "doShareImageToQQ() check file: isAppSpecificDir=" + isAppSpecificDir + ",hasSDPermission="
                            + com.tencent.open.e.j.c() + ",fileDir=" + absolutePath);
                    // The array always holds exactly two paths: the original absolute path first,
                    // then the copy in the Images directory. The second entry repeats the original
                    // when no copy was attempted or copying failed.
                    ArrayList<String> destFilePaths = new ArrayList<>(2);
                    String destPath;
                    // A copy is attempted only when the directory check returns false and an
                    // Images directory was found.
                    if (!isAppSpecificDir && !TextUtils.isEmpty(appSpecificDir)) {
                        destPath = appSpecificDir + File.separator + name;
                        boolean copied = com.tencent.open.e.j.a((Context) activity, absolutePath, destPath);
                        com.tencent.open.d.a_2.c("openSDK_LOG.QQShare",
                                "doShareImageToQQ() sd permission not denied. copy to app specific:" + destPath
                                + ",isSuccess=" + copied);
                        if (!copied) {
                            destPath = absolutePath;
                        }
                    } else {
                        destPath = absolutePath;
                    }
                    destFilePaths.add(absolutePath);
                    destFilePaths.add(destPath);
                    com.tencent.open.d.a_2.c("openSDK_LOG.QQShare",
                            "doShareImageToQQ() destFilePaths=[" + destFilePaths.get(0) + "," + destFilePaths.get(1)
                            + "]");
                    data.putStringArrayList("imageLocalUrlArray", destFilePaths);
                    qqShare.a(activity, data, iUiListener);
                }
            } else {
                qqShare.a(activity, data, iUiListener);
            }
            com.tencent.open.d.a_2.c("openSDK_LOG.QQShare", "shareToMobileQQ() -- end");
        } else {
            // 不支持分享时弹出下载页面
            try {
                com.tencent.open.d.a_2.d("openSDK_LOG.QQShare",
                        "shareToQQ, don't support share, will show download dialog");
                Bundle params = new Bundle();
                params.putString("format", "json");
                params.putString("status_os", Build.VERSION.RELEASE);
                params.putString("status_machine", Build.MODEL);
                params.putString("status_version", Build.VERSION.SDK);
                params.putString("sdkv", "3.5.4.lite");
                params.putString("sdkp", "a");
                if (qqShare.d != null) {
                    com.tencent.connect.b.b_2 shareToken = qqShare.d;
                    if (shareToken.b != null && System.currentTimeMillis() < shareToken.d) {
                        params.putString("access_token", qqShare.d.b);
                        params.putString("oauth_consumer_key", qqShare.d.a);
                        params.putString("openid", qqShare.d.c);
                    }
                }
                SharedPreferences sharedPreferences = com.tencent.open.e.e_2.a().getSharedPreferences("pfStore", 0);
                if (com.tencent.connect.common.a_2.h_2) {
                    params.putString("pf",
                            "desktop_m_qq-" + com.tencent.connect.common.a_2.f + "-android-"
                            + com.tencent.connect.common.a_2.e + "-" + com.tencent.connect.common.a_2.g);
                } else {
                    params.putString("pf", sharedPreferences.getString("pf", "openmobile_android"));
                }
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty("")) {
                    params.putString("need_version", "");
                }
                String jumpUrl = builder.append("https://openmobile.qq.com/oauth2.0/m_jump_by_version?")
                        .append(com.tencent.open.e.a_2.a(com.tencent.open.e.a_2.a(params))).toString();
                // Any RuntimeException while building or showing the dialog is reported to the
                // listener as -6 instead of propagating. It is logged as a call off the main
                // thread.
                new com.tencent.open.a_2(activity, "", jumpUrl, qqShare.d).show();
            } catch (RuntimeException e) {
                com.tencent.open.d.a_2.c("openSDK_LOG.QQShare", " shareToQQ, TDialog.show not in main thread", e);
                e.printStackTrace();
                iUiListener.a(new com.tencent.tauth.d_2(-6, "没有在主线程调用！", null));
            }
        }
        com.tencent.open.d.a_2.c("openSDK_LOG.QQShare", "shareToQQ() -- end.");
    }

    /**
     * Sends text/plain with ACTION_SEND to the given package and activity, wrapped in a chooser.
     * If that throws, the bare intent is started instead; an exception from this second start is
     * not caught.
     */
    private static void shareText(Context context, String text, String packageName, String className2) {
//        打开指定应用分享文本
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        try {
            intent.setClassName(packageName, className2);
            Intent createChooser = Intent.createChooser(intent, "选择分享途径");
            if (createChooser == null) {
                return;
            }
            context.startActivity(createChooser);
        } catch (Exception ignored) {
            context.startActivity(intent);
        }
    }

    /**
     * Saves each bitmap as a quality-100 JPEG named by the current millis in the storage
     * directory. It then sends all the resulting Uris in one SEND_MULTIPLE intent to the given
     * component. message travels in the "Kdescription" extra.
     */
    private static void shareImagesToApp(Context context, List<Bitmap> bitmaps, String packageName, String cls2, String message) {
        String storageDir = FileUtils.getStorageDir();
        File file = new File(storageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        ArrayList<Uri> uris = new ArrayList<>();
        Iterator<Bitmap> it = bitmaps.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next();
            String str1 = System.currentTimeMillis() + ".jpg";
//            将Bitmap保存为文件
            File file1 = new File(file, str1);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file1);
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
                Uri fromFile;
                // When both the target SDK and the device are API 24 or above, the image goes
                // through MediaStore and its content Uri is used instead of a file Uri. This also
                // adds a copy to the gallery. If insertImage returns null, Uri.parse throws, the
                // catch swallows it, and that image is left out. As a result uris can be shorter
                // than bitmaps.
                if (context.getApplicationInfo().targetSdkVersion >= 24 && Build.VERSION.SDK_INT >= 24) {
                    fromFile = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), file1.getAbsolutePath(), str1, null));
                } else {
                    fromFile = Uri.fromFile(new File(file1.getPath()));
                }
                uris.add(fromFile);
            } catch (Exception ignored) {
            }
        }
        Intent shareIntent = new Intent();
        // The grant flags let the receiving app open the content Uris.
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setComponent(new ComponentName(packageName, cls2));
        shareIntent.setType("image/*");
        shareIntent.putExtra("Kdescription", message);
        shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
        shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);

        // On Moments with a WeChat versionCode above 1380, the intent becomes a single SEND
        // carrying only the first Uri.
        if (cls2.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI") && PackageUtils.getPackageInfo2("com.tencent.mm").versionCode > 1380) {
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.STREAM", uris.get(0));
        }

        // 朋友圈多张图片时不启动分享
        if (cls2.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI") && bitmaps.size() > 1) {
            // Every bitmap has already been written and inserted at this point, even though
            // nothing is launched.
            return;
        }
        context.startActivity(shareIntent);
    }

    /**
     * Text only when both the list and the single bitmap are null. A lone bitmap is wrapped in a
     * list; when both are given, the list wins and bitmap is ignored. The event-bus Payload is
     * posted only after launching, never when QQ Zone is missing.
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
        org.greenrobot.eventbus.c_2.a().d(new Payload("spfx", "task"));

    }

    /**
     * The list takes precedence over the single bitmap, and text is passed as the description
     * extra. Unlike the other helpers, no Payload is posted here.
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
     * Sends images to the WeChat chat share activity with an empty description, then posts the
     * Payload.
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
        org.greenrobot.eventbus.c_2.a().d(new Payload("spfx", "task"));
    }

    /**
     * A null or empty url sends a plain text message. Otherwise it sends a webpage with the app
     * logo scaled to a 150 × 150 PNG thumbnail. sceon must be non-null.
     */
    public static void sendWeChatMessage(String title, String url, String text, String sceon) {
        WXMediaMessage wxMediaMessage;
        if (url == null || TextUtils.isEmpty(url)) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            wxMediaMessage = new WXMediaMessage(textObj);
        } else {
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = url;
            wxMediaMessage = new WXMediaMessage(webObj);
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
        // In the WeChat SDK, scene 0 is a chat session and 1 is the Moments timeline, so any value
        // other than "wx" posts to Moments.
        req.scene = !sceon.equals("wx") ? 1 : 0; //分享到微信
        MyApplication.getInstance().wxApi.sendReq(req);
    }

    /**
     * Same pattern as shareToQZone, aimed at the mobile QQ JumpActivity. Image shares carry an
     * empty description.
     */
    public static void shareToMobileQQ2(Context context, List<Bitmap> bitmaps, Bitmap bitmap, String text) {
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
        org.greenrobot.eventbus.c_2.a().d(new Payload("spfx", "task"));
    }
}
