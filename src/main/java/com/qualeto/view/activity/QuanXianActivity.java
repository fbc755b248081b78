/*
 * Shows the app's permission settings screen and requests the permissions in
 * PermissionHelper.PERMISSIONS as soon as it opens. Results come back through
 * onRequestPermissionsResult, which sends each camera or storage permission to onFailure with its
 * name and every other permission to onCode. onResume then marks the camera and album rows "已允许"
 * for the permissions that are granted. Tapping either permission row asks for all permissions
 * again.
 */
package com.qualeto.view.activity;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeto.R;
import com.qualeto.callback.StatusCallback;
import com.qualeto.util.PermissionHelper;
import com.qualeto.view.base.BaseActivity;

import java.util.Arrays;

public class QuanXianActivity extends BaseActivity implements StatusCallback {

    private TextView albumTv, cameraTv;
    private PermissionHelper permissionHelper;

    @Override
    public final void initView() {
        cameraTv = findViewById(R.id.xiangji_tv);
        albumTv = findViewById(R.id.xiangce_tv);
        permissionHelper = new PermissionHelper(this);
        // The helper is built with this activity, and onRequestPermissionsResult later reads its
        // requestCode and callback.
        permissionHelper.requestPermissions(PermissionHelper.PERMISSIONS);
    }

    @Override
    public final void onCode(int requestCode) {
        Log.i("淘享惠","======权限被拒绝======="+requestCode);
           // Reacts only to the helper's own request code; other codes are only logged.
           if (requestCode==PermissionHelper.PERMISSION_REQUEST_CODE) {
               Toast.makeText(this, "权限被拒绝", Toast.LENGTH_LONG).show();
           }

    }

    @Override
    public final void onFailure(int requestCode, String permissionsName) {
        Log.i("淘享惠",permissionsName+"============="+requestCode);
           if (requestCode==PermissionHelper.PERMISSION_REQUEST_CODE) {
               Toast.makeText(this,"拍照啦", Toast.LENGTH_LONG).show();
           }



      }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_quan_xian;
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.back_left_tv:
                finish();
                break;
            case R.id.quanxian_rl1:
            case R.id.quanxian_rl2:
                // Both permission rows trigger the same request for every permission.
                PermissionHelper.requestAllPermissions(this);//向用户请求权限
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper helper = permissionHelper;
        Log.i("dev", "接收结果判断=权限名称:" + Arrays.toString(permissions));
        Log.i("淘享惠", "接收结果判断=权限名称:" + Arrays.toString(permissions));
        Log.i("淘享惠", "接收结果判断=权限名称:".concat(String.valueOf(permissions)));
        // Results for any other request code skip the routing and go straight to the superclass.
        if (requestCode == helper.requestCode) {
            // One callback per returned permission: for example, a CAMERA name goes to onFailure
            // with that name, while a name containing neither marker goes to onCode.
            for (String permission : permissions) {
                // camera and storage permissions report their name, any other only the request code
                if (permission.indexOf("CAMERA") == -1 && permission.indexOf("READ_EXTERNAL_STORAGE") == -1) {
                    helper.callback.onCode(helper.requestCode);
                } else {
                    helper.callback.onFailure(helper.requestCode, permission);
                }
            }
        }
        Log.i("淘享惠","====12121212========");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

        @Override
        public void onResume() {
            super.onResume();
            // A granted RECORD_AUDIO permission also marks the album row; labels are only ever set
            // to "已允许", never changed back.
            for (String permissionName : PermissionHelper.PERMISSIONS) {
                if (PermissionHelper.hasPermission(this, permissionName)) {
                    if (permissionName.indexOf("CAMERA") != -1) {
                        cameraTv.setText("已允许");
                    } else if (permissionName.indexOf("READ_EXTERNAL_STORAGE") != -1 || permissionName.indexOf("RECORD_AUDIO") != -1) {
                        albumTv.setText("已允许");
                    }
                }
            }
        }
    }
