/*
 * Handles a tap on one category cell. It stores the position on the popup, posts the position over
 * EventBus under the adapter's key, or "categroy_updata" when that key is null, and then dismisses
 * the popup.
 */
package com.qualeto.view.cuscom;

import android.view.View;

import com.qualeto.util.Payload;

import org.greenrobot.eventbus.EventBus;

final class CategoryClickListener implements View.OnClickListener {
    final CategoryAdapter adapter;
    final int position;

    CategoryClickListener(CategoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Set before dismiss, so the popup's onDismiss posts this same position a second time.
        this.adapter.popup.selectedIndex = this.position;
        EventBus.getDefault().post(new Payload(this.position + "", this.adapter.fallbackKey != null ? this.adapter.fallbackKey : "categroy_updata"));
        this.adapter.popup.dismiss();
    }
}
