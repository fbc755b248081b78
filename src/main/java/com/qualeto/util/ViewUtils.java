/*
 * Finds a child's position in a ViewGroup by reference identity.
 */
package com.qualeto.util;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    /**
     *  获取该View在布局中的那一层
     * @param child
     * @param parent
     * @return 第几层，如果没有该view的话，就返回等于该布局个数的小标
     */
    public static int indexOfChild(View child, ViewGroup parent) {

        int i=0;
        // A linear scan. When child is absent, the loop stops at getChildCount(), for example 3
        // for a three-child parent, so callers must compare against that count.
        while(i<parent.getChildCount()&&parent.getChildAt(i)!=child){
            i++;
        }
        return i;
    }
}
