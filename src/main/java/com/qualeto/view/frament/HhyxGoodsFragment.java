/*
 * Shows a paged, pull-to-refresh list of goods fetched from ShoppingService for one type string
 * passed in through the fragment arguments. newInstance stores the type in a Bundle, onAttach
 * reads it back, and initView builds an adapter over the shared goodsList, which loadGoods fills.
 * The page field is shared by refresh, load-more and handleEvent: page 1 replaces the list, and
 * higher pages append to it. Type "0" makes each row show a viewer count and an animated badge and
 * open a detail screen on tap, while other types show a start label and only toast on tap.
 */
package com.qualeto.view.frament;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.qualeto.R;
import com.qualeto.model.LikeListResponse;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.AddFragmentActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.CircleShapeImageView;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HhyxGoodsFragment extends BaseLazyLoadFragment  implements OnRefreshListener, OnRefreshLoadMoreListener {
    /**
     * Bundle key under which newInstance stores the type and onAttach reads it back.
     */
    public static String TYPE_PARAM = "TYPE_PARAM";
    /**
     * Compared with "0" during row binding, in the click handler and in handleEvent.
     */
    String type;


    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView noDataView;
    private QuickAdapter<LikeListResponse.LikeGoods> adapter;

    /**
     * 1-based page number sent with each request. A value of 1 makes the response replace
     * goodsList instead of appending to it.
     */
    private int page = 1;

    /**
     * The adapter is built over this list, so loadGoods changes it in place and then notifies the
     * adapter. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<LikeListResponse.LikeGoods> goodsList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hhyx_goods;
    }

    public static HhyxGoodsFragment newInstance(String type) {
        HhyxGoodsFragment fragment = new HhyxGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_PARAM, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        type = getArguments().getString(TYPE_PARAM);
    }

    /**
     * The callback reads page when the response arrives, not when the request is made. On a non-1
     * statusCode the list and the no-data view are left unchanged.
     */
    private void loadGoods() {
        ShoppingService.getInstance().loadEverydayGoods(page,type,new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LikeListResponse data = (LikeListResponse) result;
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
                if (data.statusCode == 1) {
                    // The no-data view shows only when the first page comes back empty. For
                    // example, page 1 with 0 goods shows it, while page 2 with 0 goods hides it
                    // and keeps the rows already loaded.
                    noDataView.setVisibility(data.goods.size()==0&&page==1?View.VISIBLE:View.GONE);
                    // Page 1 clears the list first, so a refresh replaces the rows. Page 3 appends
                    // its goods after pages 1 and 2.
                    if (page == 1)
                        goodsList.clear();
                    goodsList.addAll(data.goods);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                // On failure only the dialog is closed, and goodsList and page keep their current
                // values.
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void loadData() {
        LoadingDialog.dismiss();
        // Both loadGoods callbacks dismiss this dialog.
        LoadingDialog.show(activity, "Loading...");
        loadGoods();
    }

    @Override
    public void initView(View rootView) {
        noDataView = rootView.findViewById(R.id.no_data_tv);

        recyclerView = rootView.findViewById(R.id.hhyx_recyclerview);
        // A span count of 1 lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        adapter = new QuickAdapter<LikeListResponse.LikeGoods>(goodsList) {
            @Override
            public int getLayoutId() {
                return R.layout.hhyx_item;
            }

            @Override
            public void convert(VH holder, final LikeListResponse.LikeGoods item, int position) {

                // Type "0" hides the start label and shows the viewer-count layout. Every other
                // type does the reverse.
                holder.findView(R.id.jijiang_start_tv).setVisibility(type.equals("0")?View.GONE:View.VISIBLE);
                holder.findView(R.id.guankan_layout).setVisibility(type.equals("0")?View.VISIBLE:View.GONE);
                TextView dtitle_first_tv = holder.findView(R.id.dtitle_first_tv);
                // The two leading spaces give the image span a character to cover (index 0 to 1),
                // so the shop icon sits before the title with one space between them.
                SpannableString spannableString = new SpannableString("  " + item.title);
                // shopType "1" picks one icon, and any other value picks the other.
                Drawable drawable_dt = getResources().getDrawable(item.shopType.equals("1") ? R.mipmap.tiaomao : R.mipmap.type_taobao_pic);
                // A drawable has to have bounds before the span can draw it. Here it uses its
                // minimum size.
                drawable_dt.setBounds(0, 0, drawable_dt.getMinimumWidth(), drawable_dt.getMinimumHeight());
                VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(drawable_dt);
                spannableString.setSpan(imageSpan, 0, 1, 1);
                dtitle_first_tv.setText(spannableString);

                TextView originalPrice_first_tv = holder.findView(R.id.originalPrice_first_tv);
                // setFlags replaces all paint flags with just strike-through and anti-aliasing.
                // Because it runs on every bind, recycled rows always get the same flags.
                originalPrice_first_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originalPrice_first_tv.setText("原价¥" + StringUtil.formatNumber(item.sellingPrice));

                TextView couponPrice_first_tv = holder.findView(R.id.couponPrice_first_tv);
                // The coupon value is converted to a Double and formatted with the default-locale
                // NumberFormat. That formatter drops trailing zeros and keeps at most three
                // decimals, so 5.0 shows as 5.
                couponPrice_first_tv.setText(NumberFormat.getInstance().format(Double.valueOf(item.couponPrice)) + "元券");

                TextView monthSales_first_tv = holder.findView(R.id.monthSales_first_tv);
                monthSales_first_tv.setText("已售" + StringUtil.formatWan(String.valueOf(item.monthSales)));

                TextView commissionRate_first_tv = holder.findView(R.id.commissionRate_first_tv);
                commissionRate_first_tv.setText("返 " + StringUtil.formatNumber(item.fanliPrice));

                TextView actualPrice_first_tv = holder.findView(R.id.actualPrice_first_tv);
                actualPrice_first_tv.setText(StringUtil.formatNumber(item.rebatePrice));

                TextView guankan_tv = holder.findView(R.id.guankan_tv);
                guankan_tv.setText(item.lookNum+" 人观看");

                CircleShapeImageView mainPic = holder.findView(R.id.mainPic);
                Glide.with(activity).load(item.goodsPicUrl).error(R.mipmap.goods_error_icon).centerCrop().into(mainPic);

                // The animated badge is bound only for type "0". Passing the old controller lets
                // Fresco reuse it when a row is recycled.
                if (type.equals("0")){
                    SimpleDraweeView hhyx_left_iv = holder.findView(R.id.hhyx_left_iv);
                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + activity.getPackageName() + "/" + R.mipmap.hhyx_left_bg))
                            .setOldController(hhyx_left_iv.getController());
                    // play the animated resource automatically
                    builder.setAutoPlayAnimations(true);
                    hhyx_left_iv.setController(builder.build());
                }

                // The listener is set again on every bind, so each click uses the item of the
                // row's current position.
                holder.findView(R.id.hhyx_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type.equals("0")){
                            Intent intent = new Intent(activity, AddFragmentActivity.class);
                            intent.putExtra("type", "好货优选");
                            // Passing the item as an Intent extra means LikeGoods has to be
                            // Serializable or Parcelable.
                            intent.putExtra("hhyx_goods", item);
                            startActivity(intent);
                        }else {
                            ToastUtil.showToast("亲呀，明日才开始哟！");
                        }

                    }
                });
            }
        };
        // Change animations are turned off on the next line, so notifyDataSetChanged rebinds rows
        // without a cross-fade.
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.hhyx_refresh);
        // The fragment is registered as both listeners, and the load-more listener interface also
        // includes onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // Only a "refresh_list" event from "HhyxMessageFragment" acts here. Other payloads are
        // handled by the superclass alone.
        if (payload.title.equals("HhyxMessageFragment") && payload.subtitle.equals("refresh_list")) {
            // Only type "0" lists reload on this event, from page 1 as a refresh does.
            if (type.equals("0")){
                page = 1;
                loadGoods();
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Page is advanced before the request, so the response is appended as the next page.
        page++;
        loadGoods();
        // finishLoadMore is called right away rather than in the callback, so the footer closes
        // before the data arrives.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to page 1 makes the response clear and replace goodsList.
        page = 1;
        loadGoods();
        // finishRefresh is called right away, so the header closes while the request is still
        // running.
        refreshLayout.finishRefresh();
    }
}
