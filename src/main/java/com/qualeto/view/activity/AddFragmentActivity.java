/*
 * Hosts one fragment chosen by the "type" string extra and does the work that needs the activity
 * on that fragment's behalf. initView picks the fragment, adjusts the status bar and places the
 * fragment in the container. Fragments reach the activity through Payload events in handleEvent,
 * which restyles the status bar, finishes, shows dialogs, or opens the gallery (request 3) or
 * camera (request 1). onActivityResult turns those results into file paths added to
 * FacebookFragment's picture list, and reads an invite code from a scan result (request 11002).
 * Lifecycle overrides stop and restart the HhyxMessageFragment list's scrolling and keep the
 * camera file's path across recreation.
 */
package com.qualeto.view.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qualeto.R;
import com.qualeto.model.LikeListResponse;
import com.qualeto.util.FileUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.util.PermissionHelper;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.frament.FacebookFragment;
import com.qualeto.view.frament.FootprintFragment;
import com.qualeto.view.frament.HaoJiaMessageFragment;
import com.qualeto.view.frament.HhyxMessageFragment;
import com.qualeto.view.frament.InvitationCodeFragment;
import com.qualeto.view.frament.KeFuFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class AddFragmentActivity extends BaseActivity {


    /**
     * Set once in initView and read by the event, result and lifecycle handlers, which check or
     * cast it to the fragment type they expect.
     */
    private Fragment currentFragment;
    private String type;
    private LinearLayout statusBarLayout;
    /**
     * Cleared only for the invitation-code screen, where onWindowFocusChanged then skips the
     * superclass call.
     */
    private boolean windowFocusEnabled = true;

    /**
     * photoUri is handed to the camera as its output location, while photoFile is the same file,
     * read back by path when the result arrives.
     */
    Uri photoUri;
    File photoFile;


    @Override
    public void initView() {
        statusBarLayout = findViewById(R.id.ll_bar);

        type = getIntent().getStringExtra("type");

        // Each type string maps to its fragment. The two footprint and favourites types share
        // FootprintFragment and are told apart by the type passed in.
        switch (type){
            case "我的足迹":
            case "我的收藏":
                currentFragment = FootprintFragment.newInstance(type);
                break;
            case "客服":
                currentFragment = KeFuFragment.newInstance();
                break;
            case "邀请码":
                windowFocusEnabled = false;
                statusBarLayout.setBackgroundColor(getColor(R.color.white));
                currentFragment = InvitationCodeFragment.newInstance();
                break;
            case "意见反馈":
                currentFragment = FacebookFragment.newInstance();
                break;
            case "好货优选":
                currentFragment = HhyxMessageFragment.newInstance((LikeListResponse.LikeGoods) getIntent().getSerializableExtra("hhyx_goods"));
                break;
            // For this type the bar is hidden and the field nulled, so StatusBarUtil below
            // receives null instead of a bar layout.
            case "好价详情":
                String data = getIntent().getStringExtra("list");
                currentFragment = HaoJiaMessageFragment.newInstance(data);
                findViewById(R.id.ll_bar).setVisibility(View.GONE);
                statusBarLayout = null;

                break;
            default:
                break;
        }
        StatusBarUtil.setStatusBarTransparent(this, false, statusBarLayout);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment, currentFragment);
        transaction.commit();
    }

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // The status-bar branches match on the title alone, while every other branch also needs a
        // matching subtitle.
        if (payload.title.equals("setStatusBar1")){
            statusBarLayout.setBackground(getDrawable(R.drawable.first_background));
        } else if (payload.title.equals("setStatusBar2")){
            statusBarLayout.setBackgroundColor(getColor(R.color.black));
        }else if (payload.title.equals("finish") && payload.subtitle.equals("toFirst")){
            finish();
        }else if (payload.title.equals("photo") && payload.subtitle.equals("photo_show")){
            shareDialog.showPhotoDialog();
            shareDialog.show();
        }else if (payload.title.equals("open_xiangce") && payload.subtitle.equals("chose_photo")){
            // The gallery needs both the stored "permission" flag and the storage permission.
            // Without the flag, a toast is shown and nothing else happens. Without the runtime
            // permission, a request is made and this event ends, so the user must trigger the
            // action again once it is granted.
            if (!KvStore.getBool("permission")) {
                ToastUtil.showToast("权限被您关闭，请在APP设置中，开启相应权限");
                return;
            }
            if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new PermissionHelper(this).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 3);
        }else if (payload.title.equals("open_camera") && payload.subtitle.equals("camera_photo")){
            if (!KvStore.getBool("permission")) {
                ToastUtil.showToast("权限被您关闭，请在APP设置中，开启相应权限");
                return;
            }
            if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                new PermissionHelper(this).requestPermissions(new String[]{Manifest.permission.CAMERA});
                return;
            }
            // The file is named by the current time in milliseconds followed by "_facebook.jpg".
            // Any file already at that path is removed, then an empty one is created for the
            // camera to fill. A failed create is only printed.
            photoFile = new File(FileUtils.getStorageDir(), System.currentTimeMillis() + "_facebook.jpg");
            try {
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                //通过FileProvider创建一个content类型的Uri
                photoUri = FileProvider.getUriForFile(this, "com.qualeto.fileProvider", photoFile);
            else
                photoUri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径。
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        } else if (payload.title.equals("taskover") && payload.subtitle.equals("llsp")) {
            shareDialog.showSignSuccessDialog(payload.label, "浏览商品任务已达成");
            shareDialog.show();
        }
    }

    /**
     * Queries the resolver and returns the DATA column of the first row, or null when the cursor
     * is null or empty. A non-null cursor is closed either way.
     */
    private String queryDataPath(Uri uri, String selection){
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.
                        getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * The path overwrites the last entry of picList, and an empty entry is appended while the list
     * holds fewer than six. For example, ["a",""] becomes ["a","b",""], while a list that reaches
     * six entries gets no new empty slot. Nothing happens for any other fragment type.
     */
    private void setFacebookImage(String path){
        if (currentFragment instanceof FacebookFragment){
            FacebookFragment fragment = (FacebookFragment) currentFragment;
            fragment.picList.set(fragment.picList.size()-1,path);
            if (fragment.picList.size()<6){
                fragment.picList.add("");
            }
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_fragment;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 and 1 are the gallery and camera requests started in handleEvent.
        switch (requestCode) {
            case 3:    // "选择相册"
                if (resultCode == RESULT_OK) {
                    String imagePath = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Uri uri = data.getData();
                        // Document Uris are resolved by authority. A media document id such as
                        // "image:42" is split at the colon, and the image table is queried with
                        // _ID=42. A document from any other authority leaves imagePath null.
                        if (DocumentsContract.isDocumentUri(this, uri)) {
                            //如果是 document 类型的 uri，则通过 documenet id 处理
                            String docId = DocumentsContract.getDocumentId(uri);
                            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                String id = docId.split(":")[1];//解析出数字格式的 ID
                                String selection = MediaStore.Images.Media._ID + "=" + id;
                                imagePath = queryDataPath(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                            } else if ("com.android.providers.downloads.documents".equals(uri
                                    .getAuthority())) {
                                // A numeric downloads document id is appended to the public
                                // downloads URI; other ids, such as "msf:42" on recent versions,
                                // are looked up through the document itself.
                                if (TextUtils.isDigitsOnly(docId)) {
                                    Uri contentUri = ContentUris.withAppendedId(Uri.parse(
                                            "content://downloads/public_downloads"),
                                            Long.valueOf(docId));
                                    imagePath = queryDataPath(contentUri, null);
                                } else {
                                    imagePath = queryDataPath(uri, null);
                                }
                            }
                        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                            //如果是content类型的 Uri
                            imagePath = queryDataPath(uri, null);
                        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                            //如果是file类型的 Uri，直接获取图片对应的路径
                            imagePath = uri.getPath();
                        }
                        // imagePath can be null here when no branch matched or the query found no
                        // row, and it is written into the list unchanged.
                        setFacebookImage(imagePath);
                    } else {
                        //4.4 以下系统使用这个方法处理图片
                        imagePath = queryDataPath(data.getData(), null);
                        setFacebookImage(imagePath);
                    }
                }
                break;
            case 1:    // "拍照"
                if (resultCode == RESULT_OK) {
                    // The stored photoFile is used instead of the result intent because the camera
                    // wrote to the EXTRA_OUTPUT location. onRestoreInstanceState restores
                    // photoFile if the activity was recreated while the camera was open.
                    setFacebookImage(photoFile.getPath());
                }
                break;
            case 11002:    // "设置邀请码"
                if (resultCode == RESULT_OK){
                    // The six characters after "invite_code=" are taken as the code, so the link
                    // must have at least six characters after that marker. For example,
                    // "...?invite_code=AB12CD&x=1" gives "AB12CD".
                    String link = data.getExtras().getString("qr_scan_result");
                    InvitationCodeFragment fragment = (InvitationCodeFragment) currentFragment;
                    if (link.contains("invite_code=")){
                        int index = link.indexOf("invite_code=") + "invite_code=".length();
                        fragment.inviteCodeEt.setText(link.substring(index,index + 6));
                    }else {
                        ToastUtil.showToast("未识别到邀请码");
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onClickView(View v) {
        super.onClickView(v);

    }


    /**
     * The steps stop scrolling, cancel the timer and drop any queued addItemTask, so nothing
     * touches the list after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentFragment instanceof HhyxMessageFragment){
            ((HhyxMessageFragment) currentFragment).productList.stopScrolling();

            if (((HhyxMessageFragment) currentFragment).scrollTimer != null) {
                ((HhyxMessageFragment) currentFragment).scrollTimer.cancel();
                ((HhyxMessageFragment) currentFragment).scrollTimer = null;
            }
            ((HhyxMessageFragment) currentFragment).handler.removeCallbacks(((HhyxMessageFragment) currentFragment).addItemTask);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen: the shot's file is kept for its result.
        if (photoFile != null) outState.putString("photoFile", photoFile.getPath());
    }

    /**
     * Restores the path saved in onSaveInstanceState, so a camera result that arrives after
     * recreation still finds its file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("photoFile");
        if (path != null) photoFile = new File(path);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so the analytics SDK can measure time
        // spent on this page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the scrolling that onStop stopped. onRestart runs only when returning from the
        // stopped state, not on first launch.
        if (currentFragment instanceof HhyxMessageFragment){
            ((HhyxMessageFragment) currentFragment).productList.startScrolling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentFragment instanceof HhyxMessageFragment){
            ((HhyxMessageFragment) currentFragment).productList.stopScrolling();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // While disabled, focus changes are not passed to the superclass, so its handling is
        // skipped for the invitation-code screen.
        if (windowFocusEnabled){
            super.onWindowFocusChanged(hasFocus);
        }
    }

}
