// Stand-in for Umeng's push registration callback (com.umeng.umsdk), which no registry serves.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
