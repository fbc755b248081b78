// Stand-in for Alibaba Baichuan's page-opening mode, which no registry serves.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
