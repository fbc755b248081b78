// Stand-in for Alibaba Baichuan's SDK setup, which no registry serves: init succeeds at once.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        // Runs before asyncInit returns and never calls onFailure.
        callback.onSuccess();
    }
}
