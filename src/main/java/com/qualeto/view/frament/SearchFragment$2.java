package com.qualeto.view.frament;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.RankResponse;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.StringUtil;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.util.List;

/**
 * Binds one search result row. It reads activity and platform from the fragment passed in.
 */
final class SearchFragment$2 extends QuickAdapter<RankResponse.RankData.RankGoods> {

    SearchFragment$2(SearchFragment fragment,List<RankResponse.RankData.RankGoods> goodsList) {
        super(goodsList);
        this.searchFragment = fragment;
    }

    final SearchFragment searchFragment;

    @Override
            public int getLayoutId() {
                return R.layout.first_recyclerview_item;
            }

            @Override
            public void convert(VH holder, final RankResponse.RankData.RankGoods data, int position) {

                TextView sales = (TextView) holder.findView(R.id.monthSales_first_tv);
                sales.setText(String.format("已售%1$s", StringUtil.formatWan(data.monthSales)));
                // shopType 1003 rows hide the sales count. The values 1, 1001, 1002 and 1003 each
                // choose a badge, and any other value falls back to type_taobao_pic.
                sales.setVisibility(data.shopType == 1003 ? View.GONE : View.VISIBLE);
                TextView dTitle = (TextView) holder.findView(R.id.dtitle_first_tv);

                // The two leading spaces reserve room, and the badge span covers the first one.
                // title is used only when dTitle is empty; a null dTitle throws.
                SpannableString spannableString = new SpannableString("  " + (data.dTitle.length() > 0 ? data.dTitle : data.title));//占位符
                Drawable drawable;
                if (data.shopType == 1) {

                    drawable = searchFragment.activity.getDrawable(R.mipmap.tiaomao);

                } else if (data.shopType == 1001) {
                    drawable = searchFragment.activity.getDrawable(R.mipmap.jd_icon);

                } else if (data.shopType == 1002) {
                    drawable = searchFragment.activity.getDrawable(R.mipmap.pdd_icon);

                } else if (data.shopType == 1003) {
                    drawable = searchFragment.activity.getDrawable(R.mipmap.wph_icon);

                } else {
                    drawable = searchFragment.activity.getDrawable(R.mipmap.type_taobao_pic);

                }
                // Bounds must be set before the drawable goes into a span, or it is drawn with
                // zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(drawable);
                spannableString.setSpan(imageSpan, 0, 1, 1);
                dTitle.setText(spannableString);
                TextView shopName = (TextView) holder.findView(R.id.shopName_first_tv);
                shopName.setText(data.shopName);

                TextView origin = (TextView) holder.findView(R.id.originalPrice_first_tv);
                origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                origin.setText(String.format("¥%1$s", StringUtil.formatNumber(data.originalPrice)));
                TextView couponPrice = (TextView) holder.findView(R.id.couponPrice_first_tv);
                if (data.couponPrice < 0) {
                    // The clamp writes into the item itself, so the stored coupon stays at 0 after
                    // binding.
                    data.couponPrice = 0;
                }
                couponPrice.setText(String.format("%1$s元券", StringUtil.formatNumber(data.couponPrice)));
                TextView commissionRate = holder.findView(R.id.commissionRate_first_tv);
                // Rebate is actualPrice × commissionRate% × fanliRate, rounded to 2 decimals.
                // Example: 100 × 20 / 100 × 0.5 gives "10.00", and the shown price becomes 90.
                String f = StringUtil.formatDecimal(data.actualPrice * data.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                commissionRate.setText(String.format("返 %1$s", f));
                TextView actualPrice = holder.findView(R.id.actualPrice_first_tv);
                // This parses back the same rounded rebate that is displayed, so the two figures
                // agree.
                actualPrice.setText(StringUtil.formatNumber(data.actualPrice - Double.valueOf(f)));

                ImageView imageView = holder.findView(R.id.mainPic);
                String url = data.mainPicUrl;
                // Protocol-relative URLs get "https:" in front. Anything already starting with
                // "http" is used unchanged.
                GlideUtils.loadImage(searchFragment.activity, (url.startsWith("http") ? url : ("https:" + url)), imageView);
                holder.findView(R.id.first_item_layout).setOnClickListener((View v) -> {
                    openDetail(data, v);
                });

            }

    private void openDetail(RankResponse.RankData.RankGoods data, View v) {


        Intent intent = new Intent(searchFragment.activity, ProductDetailsActivity.class);
        intent.putExtra("goodsID", data.goodsId);//产品id
        intent.putExtra("platform", searchFragment.platform);
        searchFragment.startActivity(intent);


    }
}
