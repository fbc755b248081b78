/*
 * Opens the product details screen for the goods shown in the popup and then closes the popup. The
 * goods id and platform are passed as the "goodsID" and "platform" intent extras.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qualeto.model.GoodsDetailResponse;
import com.qualeto.view.activity.ProductDetailsActivity;

final class DetailClickListener implements View.OnClickListener {
    final SearchPopupWindow popup;
    final Context context;
    final GoodsDetailResponse goods;
    final String platform;

    DetailClickListener(SearchPopupWindow popup, Context context, GoodsDetailResponse goods, String platform) {
        this.popup = popup;
        this.context = context;
        this.goods = goods;
        this.platform = platform;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.context, ProductDetailsActivity.class);
        intent.putExtra("goodsID", this.goods.goods.goodsId);
        intent.putExtra("platform", this.platform);
        this.context.startActivity(intent);
        // Dismissing after startActivity means onDismiss still runs and sets the host window alpha
        // back to 1.
        this.popup.dismiss();
    }
}
