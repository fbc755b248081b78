/*
 * Holds one entry for TextSwitcherAnimator: text plus an icon source whose kind each constructor
 * fixes in type. The field that the other constructor would set stays 0 or null.
 */
package com.qualeto.model;

public final class TextSwitcherItem {

    public String text;
    public int iconRes;
    public int type;
    public String imageUrl;

    // type 1：本地图标
    public TextSwitcherItem(String title, int iconRes) {
        this.text = title;
        this.iconRes = iconRes;
        this.type = 1;
    }

    // type 2：网络图片
    public TextSwitcherItem(String title, String imageUrl) {
        this.text = title;
        this.imageUrl = imageUrl;
        this.type = 2;
    }

}
