// Stand-in for Alibaba Baichuan's trade result, which no registry serves.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
