// Stand-in for Alibaba Baichuan's Taobao sign-in, which no registry serves. There is no sign-in
// service here: showing the sign-in and signing out both answer success at once.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    private static final AlibcLogin instance = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return instance;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onSuccess(0, "", "");
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onSuccess(0, "", "");
    }
}
