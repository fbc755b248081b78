/*
 * Handles the buy button on the goods card. It requires a login and closes the popup first. For
 * "jd" it asks ShoppingService for a recommend link and opens the returned short URL in a web
 * view. For any other platform it takes an item id out of the coupon link and passes it to
 * buyTaobaoItem.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.view.View;

import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.GoodsDetailResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.util.CommonUtils;

final class BuyClickListener implements View.OnClickListener {
    final SearchPopupWindow popup;
    final Context context;
    final String platform;
    final GoodsDetailResponse goods;

    BuyClickListener(SearchPopupWindow popup, Context context, String platform, GoodsDetailResponse goods) {
        this.popup = popup;
        this.context = context;
        this.platform = platform;
        this.goods = goods;
    }

    @Override
    public void onClick(View view) {
        // If the login check fails, nothing else runs and the popup stays open.
        if (!CommonUtils.checkLogin(this.context, true)) {
            return;
        } else {
            this.popup.dismiss();
            // Only the exact string "jd" takes the link-request path. A null platform, or any
            // other value such as the "tb" the popup passes, goes to the coupon-link branch.
            if (this.platform != null && this.platform.equals("jd")) {
                ShoppingService.getInstance().requestRecommendLink(this.context, this.platform, this.goods.goods.couponLink, this.goods.goods.goodsId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        ShareInfoResponse result = (ShareInfoResponse)data;
                        // A code other than 1 is dropped silently, and so is any error.
                        if (result.code == 1 && BuyClickListener.this.platform.equals("jd")) {
                            ShoppingService.getInstance().openJdWebView(BuyClickListener.this.context, result.info.shortUrl);
                        }

                    }

                    @Override
                    public void onError(String err) {
                    }
                });
            } else {
                // Keeps the text after the last '=', e.g. "...?id=123" gives "123". If there is no
                // '=', lastIndexOf returns -1 and the whole link is used.
                String itemId = this.goods.goods.couponLink.substring(this.goods.goods.couponLink.lastIndexOf("=") + 1, this.goods.goods.couponLink.length());
                ShoppingService.getInstance().buyTaobaoItem(this.context, this.goods.goods.goodsId, itemId);
            }

        }
    }
}
