/*
 * Shows one price zone's goods in a RecyclerView with pull-to-refresh and load-more, where the
 * zone comes from the "nineCid" argument. All three entry points, the lazy first load, refresh and
 * load-more, set `page` and then go through loadGoods. Its callback stops both refresh indicators,
 * merges the page into `goodsList` and decides whether more pages can be loaded. Each row shows
 * the coupon, the rebate and the price after the rebate, and opens ProductDetailsActivity for the
 * goods.
 */
package com.qualeto.view.frament;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.RankResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.StringUtil;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The Taobao goods of one price zone (nineCid -1 精选, 1 5.9元区, 2 9.9元区, 3 19.9元区), 20 a page:
 * page 1 replaces the list and later pages append to it.
 */
public class GoodsFragment extends BaseLazyLoadFragment implements OnRefreshLoadMoreListener {
    private int nineCid;
    private int page = 1;
    /**
     * Backing list handed to the adapter. It is cleared for page 1 and appended to for later
     * pages, and is never replaced.
     */
    private List<RankResponse.RankData.RankGoods> goodsList = new ArrayList<>();
    private QuickAdapter<RankResponse.RankData.RankGoods> adapter;
    private SmartRefreshLayout refreshLayout;
    private TextView noDataTv;

    public static GoodsFragment newInstance(int nineCid) {
        GoodsFragment fragment = new GoodsFragment();
        Bundle args = new Bundle();
        args.putInt("nineCid", nineCid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zone_goods;
    }

    @Override
    public void initView(View view) {
        nineCid = getArguments().getInt("nineCid");
        noDataTv = view.findViewById(R.id.no_data_tv);
        refreshLayout = view.findViewById(R.id.zone_refresh);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.zone_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new QuickAdapter<RankResponse.RankData.RankGoods>(goodsList) {
            @Override
            public int getLayoutId() {
                return R.layout.first_recyclerview_item;
            }

            @Override
            public void convert(VH holder, final RankResponse.RankData.RankGoods goods, int position) {
                // The two leading spaces give the title a first character for the shop icon to
                // replace, plus a gap before the text.
                SpannableString title = new SpannableString("  " + goods.dTitle);
                Drawable icon = activity.getDrawable(goods.shopType == 1 ? R.mipmap.tiaomao : R.mipmap.type_taobao_pic);
                // Bounds must be set before the drawable is put into an ImageSpan, or it has zero
                // size. Here the bounds are the icon's own minimum size.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                // The span covers only index 0, the first padding space, so the title text itself
                // is untouched.
                title.setSpan(new VerticalCenterImageSpan(icon), 0, 1, 1);
                ((TextView) holder.findView(R.id.dtitle_first_tv)).setText(title);
                ((TextView) holder.findView(R.id.shopName_first_tv)).setText(goods.shopName);
                ((TextView) holder.findView(R.id.couponPrice_first_tv)).setText(String.format("%1$s元券", StringUtil.formatNumber(goods.couponPrice)));
                // 返利 = 券后价 × 佣金比例 × 返利比例，到手价扣除返利
                String fanli = StringUtil.formatDecimal(goods.actualPrice * goods.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                ((TextView) holder.findView(R.id.commissionRate_first_tv)).setText(String.format("返 %1$s", fanli));
                ((TextView) holder.findView(R.id.actualPrice_first_tv)).setText(StringUtil.formatNumber(goods.actualPrice - Double.parseDouble(fanli)));
                TextView originalPrice = holder.findView(R.id.originalPrice_first_tv);
                // setFlags replaces the paint's whole flag set rather than adding to it. It is set
                // on every bind, so recycled views always keep the strike-through.
                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originalPrice.setText(String.format("¥%1$s", StringUtil.formatNumber(goods.originalPrice)));
                ((TextView) holder.findView(R.id.monthSales_first_tv)).setText("已售" + StringUtil.formatWan(String.valueOf(goods.monthSales)));
                GlideUtils.loadImage(activity, goods.mainPicUrl, holder.findView(R.id.mainPic));
                holder.findView(R.id.first_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ProductDetailsActivity.class);
                        intent.putExtra("goodsID", goods.goodsId);
                        intent.putExtra("platform", "tb");
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // The loading dialog appears only on the first lazy load. Refresh and load-more rely on
        // the refresh layout's own indicators, and every callback path dismisses the dialog.
        LoadingDialog.show(activity, "Loading...");
        loadGoods();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Going back to page 1 makes the callback clear the list before adding the new page.
        page = 1;
        loadGoods();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page number is advanced before the request, so the callback sees page > 1 and
        // appends.
        page++;
        loadGoods();
    }

    private void loadGoods() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nineCid", String.valueOf(nineCid));
        params.put("pageId", String.valueOf(page));
        params.put("pageSize", "20");
        HttpUtils httpUtils = new HttpUtils();
        // pageSize here must stay equal to the 20 checked at the end of onSuccess, or the end of
        // the list will be detected wrongly.
        httpUtils.url = UrlBuilder.buildUrl("https://api.shop.example/api/tbk/nineGoodsList", params);
        httpUtils.responseClass = RankResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                RankResponse response = (RankResponse) o;
                LoadingDialog.dismiss();
                // One callback serves both refresh and load-more, so both are finished whichever
                // one started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A status other than 1 stops the indicators but leaves the list and the load-more
                // setting as they were.
                if (response.statusCode != 1) {
                    return;
                }
                if (page == 1) {
                    goodsList.clear();
                }
                goodsList.addAll(response.data.goods);
                adapter.notifyDataSetChanged();
                // The empty view is based on the whole list, so an empty later page never hides
                // goods that are already shown.
                noDataTv.setVisibility(goodsList.isEmpty() ? View.VISIBLE : View.GONE);
                // A short page is the last one.
                refreshLayout.setEnableLoadMore(response.data.goods.size() == 20);
            }

            @Override
            public void onError(String message) {
                LoadingDialog.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
