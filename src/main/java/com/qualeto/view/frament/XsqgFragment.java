/*
 * Shows a list of sale goods, passed in as fragment arguments, in a three-column grid that never
 * scrolls on its own. Each cell shows a title, a price and a square image with rounded corners,
 * and any tap opens WebViewActivity with the one shared link. newInstance packs the list and link
 * into a Bundle, and onAttach copies them into fields. initView must run before loadData, which
 * needs the RecyclerView to build the grid and adapter. Each cell posts its measured height on
 * EventBus under the tag "xsqg_viewpager".
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qualeto.R;
import com.qualeto.model.FlashSaleResponse;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.Payload;
import com.qualeto.view.activity.WebViewActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

public class XsqgFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private QuickAdapter<FlashSaleResponse.HomeSections.XsqgSection.XsqgGoods> adapter;
    private List<FlashSaleResponse.HomeSections.XsqgSection.XsqgGoods> items;
    String link;

    /**
     * The list is cast to Serializable, so the caller must pass a List type that implements it,
     * such as ArrayList; other types throw ClassCastException here.
     */
    public static XsqgFragment newInstance(List<FlashSaleResponse.HomeSections.XsqgSection.XsqgGoods> xsqgGoods, String link) {
        XsqgFragment fragment = new XsqgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("xsqg_link", link);
        bundle.putSerializable("list", (Serializable) xsqgGoods);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void initView(View v) {
        recyclerView = v.findViewById(R.id.xsqg_banner_rv);
        // Together with canScrollVertically returning false, this leaves all vertical scrolling to
        // the enclosing container.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public final void loadData() {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter holds the list read in onAttach, so onAttach must have run before this.
        adapter = new QuickAdapter<FlashSaleResponse.HomeSections.XsqgSection.XsqgGoods>(items) {

            @Override
            public int getLayoutId() {
                return R.layout.xsqg_banner_item;
            }

            @Override
            public void convert(VH holder, FlashSaleResponse.HomeSections.XsqgSection.XsqgGoods xsqgItem, int pos) {
                TextView title = holder.findView(R.id.xsqg_banner_item_title);
                title.setText(xsqgItem.title);
                TextView price = holder.findView(R.id.xsqg_banner_price_tv);
                // NumberFormat uses the default locale, so the grouping and decimal separators
                // follow the device settings.
                price.setText("¥" + NumberFormat.getInstance().format(xsqgItem.actualPrice));
                ImageView img = holder.findView(R.id.xsqg_banner_item_img);
                ViewGroup.LayoutParams params = img.getLayoutParams();
                // Three cells share the screen width minus fixed margins, using integer division.
                // For example, with a 1080 px screen and dp2px(52) returning 156, (1080 - 156 -
                // 50) / 3 = 291 px.
                params.width = (CommonUtils.getScreenSize(activity, "screenWidth") - ImageSaveUtil.dp2px(52.0F) - 50) / 3;
                // The height is copied from the width so the image is square.
                params.height = params.width;
                img.setLayoutParams(params);
                String imgUrl = xsqgItem.mainPicUrl;
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(15));
                if (!imgUrl.startsWith("http")) imgUrl = "https:" + imgUrl;
                Glide.with(activity).load(imgUrl).error(R.mipmap.goods_error_icon).centerCrop().apply(requestOptions).into(img);
                LinearLayout layout = holder.findView(R.id.xsqg_item_layout);
                // Posting defers the read until after layout, so getHeight returns the measured
                // size rather than 0. This fires on every bind.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new Payload(layout.getHeight(), "xsqg_viewpager"));
                    }
                });
                holder.findView(R.id.xsqg_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every cell opens the same link, whatever item or position was tapped.
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("title", "限时抢购");
                        intent.putExtra("url", link);
                        startActivity(intent);
                    }
                });
            }
        };
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments is non-null only when the fragment was built through newInstance or given
        // arguments in some other way.
        link = getArguments().getString("xsqg_link");
        items = (List<FlashSaleResponse.HomeSections.XsqgSection.XsqgGoods>) getArguments().getSerializable("list");
    }
}
