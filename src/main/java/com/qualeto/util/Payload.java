/*
 * Plain data holder: every constructor sets title plus one combination of subtitle, label, hint,
 * items, data or type.
 */
package com.qualeto.util;

import java.util.List;

public final class Payload {
    public String title;

    public Payload(String label, String subTitle, String title) {
        this.title = title;
        this.subtitle = subTitle;
        this.label = label;
    }

    public Payload(String subTitle, String title) {
        this.subtitle = subTitle;
        this.title = title;
    }

    public Payload(String label, String subTitle, String hint, String title) {
        this.title = title;
        this.subtitle = subTitle;
        this.label = label;
        this.hint = hint;
    }

    /**
     * These initializers run before any constructor body despite their position. Unset subtitle,
     * label and hint therefore stay empty, items and data stay null, and type stays -1.
     */
    public String subtitle = "";
    public String label = "";
    public String hint = "";
    public List<String> items;
    public Object data;

    public Payload(Object data, String title) {
        this.title = title;
        this.data = data;
    }

    public Payload(List<String> items, String title) {
        this.title = title;
        this.items = items;
    }


    //另一种类型的标题，表示别的用法
    public int type = -1;

    public Payload(int type, String title) {
        this.title = title;
        this.type = type;
    }
}
