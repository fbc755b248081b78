// Stand-in for Alibaba Baichuan's rebate (taoke) parameters, which no registry serves. The
// stand-in AlibcTrade opens pages as they are, so nothing here is read.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
    public AlibcTaokeParams(String pid, String unionId, String subPid) {
    }

    public void setPid(String pid) {
    }
}
