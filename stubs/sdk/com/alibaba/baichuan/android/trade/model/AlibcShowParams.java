// Stand-in for Alibaba Baichuan's page-opening options, which no registry serves. The stand-in
// AlibcTrade always opens pages in the given WebView, so nothing here is read.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    /**
     * Empty setter: the stub stores nothing, unlike Baichuan's class.
     */
    public void setOpenType(OpenType openType) {
    }

    public void setClientType(String clientType) {
    }

    public void setBackUrl(String backUrl) {
    }
}
