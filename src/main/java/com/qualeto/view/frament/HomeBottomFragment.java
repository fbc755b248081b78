/*
 * Shows a paged, two-column-by-default staggered grid of coupon goods for one platform key,
 * fetched from the selective goods list endpoint. onAttach reads the platform from the arguments,
 * initView builds the RecyclerView and its adapter over the shared goodsList, and loadData starts
 * the first fetch. Later pages, scroll-to-top and span changes arrive as EventBus payloads in
 * handleEvent, while the scroll listener posts the first visible position back out. Each cell is
 * either a product, which opens ProductDetailsActivity, or an advertisement, whose click is sent
 * to a ShoppingService link call chosen by platform.
 */
package com.qualeto.view.frament;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.model.CouponListResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.StringUtil;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.Payload;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.activity.WebViewActivity;
import com.qualeto.view.adapter.StaggeredAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.CircleShapeImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class HomeBottomFragment extends BaseLazyLoadFragment {

    /**
     * Sent as pageId; starts at 1 and rises by one for each matching refresh event. A successful
     * page-1 response replaces the list, and any later page appends to it.
     */
    private int page = 1;

    private RecyclerView recyclerView;
    private StaggeredAdapter<CouponListResponse.CouponListData.CouponGoods> adapter;
    /**
     * Mutated in place by loadGoods and never reassigned, so every adapter built by
     * initRecyclerView reads the same data.
     */
    private List<CouponListResponse.CouponListData.CouponGoods> goodsList = new ArrayList<>();

    /**
     * Column count for the grid; a "recyclerview_item" payload replaces it with its type and the
     * grid is rebuilt.
     */
    private int spanCount = 2;

    private TextView noDataView;

    /**
     * Set in onAttach; it picks cell layout and click routing ("tb", "wph", "jd", "pdd"), forms
     * the refresh subtitle and goes into the request query.
     */
    String platform;

    /**
     * onAttach reads the platform back from the "platform" argument, so instances need to come
     * from here.
     */
    public static HomeBottomFragment newInstance(String platform) {
        HomeBottomFragment fragment = new HomeBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("platform", platform);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_bottom;
    }

    @Override
    public void initView(View view) {
        noDataView = view.findViewById(R.id.no_data_ly);
        recyclerView = view.findViewById(R.id.home_bt_recycleview);
        initRecyclerView();
    }

    /**
     * Runs from initView and again on each span change; every run makes a new layout manager and
     * adapter over the same goodsList.
     */
    private void initRecyclerView() {
        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        //设置适配器
        adapter = new StaggeredAdapter<CouponListResponse.CouponListData.CouponGoods>(goodsList) {
            @SuppressLint("DefaultLocale")
            @Override
            public void convert(StaggeredAdapter.VH holder, CouponListResponse.CouponListData.CouponGoods goods, int position) {

                // For "tb", the first cell's itemId is posted as "GUESS_LIKE_GOODS", but only
                // while KvStore holds no value under that key.
                if (platform.equals("tb") && position == 0) {
                    if (KvStore.getString("GUESS_LIKE_GOODS") == null) {
                        EventBus.getDefault().post(new Payload(goods.itemId, "GUESS_LIKE_GOODS"));
                    }
                }

                //设置标题
                TextView dtitleTv = holder.findView(R.id.dtitle_first_tv);
                dtitleTv.setText(CommonUtils.prependPlatformIcon(goods.title, goods.shopType));

                //设置优惠券金额
                TextView couponPriceTv = holder.findView(R.id.couponPrice_first_tv);
                couponPriceTv.setText(String.format(getString(R.string.couponPrice), StringUtil.formatNumber(goods.couponAmount)));
                // Both visibilities are set on every bind because holders are recycled; "wph"
                // cells hide the coupon amount.
                if (platform.equals("wph")) {
                    couponPriceTv.setVisibility(View.GONE);
                } else {
                    couponPriceTv.setVisibility(View.VISIBLE);
                }

                //设置返利金额
                TextView fanliTv = holder.findView(R.id.commissionRate_first_tv);
                // Rebate is couponAfterPrice × commissionRate / 100 × the app's fanliRate,
                // formatted to two decimals; e.g. 50 × "20" / 100 × 0.5 = 5. commissionRate must
                // parse as a double or Double.parseDouble throws NumberFormatException.
                String fanLi = StringUtil.formatDecimal(goods.couponAfterPrice * Double.parseDouble(goods.commissionRate) / 100 * MyApplication.getInstance().fanliRate, 2);
                fanliTv.setText(String.format(getString(R.string.fanLi), fanLi));

                //设置实际价格
                TextView actualPriceTv = holder.findView(R.id.actualPrice_first_tv);
                // Subtracts the formatted rebate rather than the raw product, so the shown price
                // agrees with the shown rebate; e.g. 50 − 5 = 45.
                double actualPrice = goods.couponAfterPrice - Double.parseDouble(fanLi);
                actualPriceTv.setText(StringUtil.formatWithPattern(actualPrice, "%.2f"));

                //设置原始价格
                TextView originalPriceTV = holder.findView(R.id.originalPrice_first_tv);
                // setFlags replaces the paint's flags, giving strike-through plus anti-aliasing on
                // every bind.
                originalPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
                originalPriceTV.setText(String.format(getString(R.string.money), StringUtil.formatNumber(goods.zkFinalPrice)));

                //设置销量
                TextView monthSales = holder.findView(R.id.monthSales_first_tv);
                monthSales.setText(String.format(getString(R.string.sales30), StringUtil.formatWan(goods.volume)));

                //设置商品图片
                String url = goods.pictUrl;
                // A cell with an advertisement shows only the ad layout, otherwise only the goods
                // layout; both branches set both views since holders are reused.
                if (goods.advertisement != null) {
                    String guangggaoUrl = goods.advertisement.picUrl;
                    holder.findView(R.id.goods_ll).setVisibility(View.GONE);
                    holder.findView(R.id.guanggao_ll).setVisibility(View.VISIBLE);
                    CircleShapeImageView guanggaoImg = holder.findView(R.id.guanggqao_iv);
                    guanggaoImg.setIsSquare(false);
                    if (!guangggaoUrl.startsWith("http"))
                        guangggaoUrl = "https:" + guangggaoUrl;
                    GlideUtils.loadFitWidth(activity, guangggaoUrl, guanggaoImg);
                } else {
                    holder.findView(R.id.goods_ll).setVisibility(View.VISIBLE);
                    holder.findView(R.id.guanggao_ll).setVisibility(View.GONE);
                    CircleShapeImageView image = holder.findView(R.id.mainPic);
                    if (!url.startsWith("http"))
                        url = "https:" + url;
                    GlideUtils.loadCircle(activity, url, image);
                }

                //设置点击事件
                holder.findView(R.id.first_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (goods.advertisement != null) {
                            // Ad clicks need a login; when checkLogin returns false nothing
                            // further happens.
                            if (!CommonUtils.checkLogin(activity, true)) return;

                            // "jd" and "wph" pass the ad url straight to convertChannelLink with
                            // the platform key.
                            if (platform.equals("jd") || platform.equals("wph")) {
                                // 跳转京东|唯品会
                                ShoppingService.getInstance().convertChannelLink(activity,
                                        platform,
                                        goods.advertisement.url);


                            } else if (platform.equals("pdd")) {
                                // 跳转拼多多
                                final String advertisementTitle = goods.advertisement.title;
                                // For "pdd" the advertisement url field is passed as the item id
                                // to convertPddLink.
                                final String advertisementId = goods.advertisement.url;
                                // tags needs at least two comma-separated fields, type then
                                // custom parameters. "3,x" gives type "3"; fewer fields throw
                                // ArrayIndexOutOfBoundsException.
                                final String[] s = goods.advertisement.tags.split(",");
                                final String type = s[0];
                                final String custom_parameters = s[1];
                                // Dismissing first ensures only one loading dialog is up; both
                                // callbacks dismiss it.
                                LoadingDialog.dismiss();
                                LoadingDialog.show(activity, "Loading...");
                                ShoppingService.getInstance().convertPddLink(activity,
                                        "pdd",
                                        advertisementId,
                                        type,
                                        custom_parameters,
                                        new ResultCallback() {
                                            @Override
                                            public void onSuccess(Object obj) {
                                                ShareInfoResponse response = (ShareInfoResponse) obj;
                                                LoadingDialog.dismiss();
                                                LoadingDialog.dismiss();
                                                // Only type "3" with that package installed opens
                                                // the app, by replacing every "https" in the
                                                // returned url with the app scheme; any other case
                                                // loads the url in WebViewActivity titled with the
                                                // ad title.
                                                if ((type.equals("3") && PackageUtils.isAppInstalled(activity, "com.xunmeng.pinduoduo"))) {
                                                    //打开拼多多
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.info.url.replace("https", "pinduoduo")));
                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(activity, WebViewActivity.class);
                                                    intent.putExtra("title", advertisementTitle);
                                                    intent.putExtra("url", response.info.url);
                                                    activity.startActivity(intent);
                                                }
                                            }

                                            @Override
                                            public void onError(String err) {
                                                LoadingDialog.dismiss();
                                                LoadingDialog.dismiss();
                                            }
                                        });
                            } else if (platform.equals("tb")) {
                                // 跳转淘宝
                                ShoppingService.getInstance().openTaobao(activity, goods.advertisement.url);
                            }

                        } else {
                            // Product cells pass itemId as a string plus the platform to the
                            // detail screen.
                            Intent intent = new Intent(activity, ProductDetailsActivity.class);
                            intent.putExtra("goodsID", String.valueOf(goods.itemId));
                            intent.putExtra("platform", platform);
                            startActivity(intent);
                        }
                    }
                });
            }
        };

        // With change animations off, the full notifyDataSetChanged in loadGoods rebinds cells
        // without the default change animation.
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // On every scroll state change the first visible position of the first span is posted as
        // "is_to_top"; the array is sized to the span count as findFirstVisibleItemPositions
        // requires.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int[] firstPositions = new int[layoutManager.getSpanCount()];

                layoutManager.findFirstVisibleItemPositions(firstPositions);
                EventBus.getDefault().post(new Payload(firstPositions[0], "is_to_top"));
            }

        });


        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // Shows the loading dialog that the loadGoods callbacks dismiss.
        LoadingDialog.dismiss();
        LoadingDialog.show(activity, "Loading...");
        loadGoods();
    }

    @Override
    public void handleEvent(Payload payload) {
        // The subtitle must equal "home_bottom_" + platform, e.g. "home_bottom_pdd", so fragments
        // for other platforms ignore the refresh; page is raised before fetching.
        if (payload.title.equals("home_bottom_refresh") && payload.subtitle.equals("home_bottom_" + platform)) {
            page++;
            loadGoods();
        }
        if (payload.title.equals("home_to_top")) {
            recyclerView.scrollToPosition(0);
        }

        // Rebuilds the grid with the new span count over the existing goodsList.
        if (payload.title.equals("recyclerview_item")) {
            spanCount = payload.type;
            initRecyclerView();
        }

    }


    /**
     * 加载精选商品
     */
    private void loadGoods() {
        // TreeMap hands the query to UrlBuilder sorted by key: pageId, pageSize, platform.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("platform", platform);
        map.put("pageSize", "30");
        map.put("pageId", String.valueOf(page));
        String url = UrlBuilder.buildUrl("https://mall.example/api/tbk/selectiveGoodsList", map);
        HttpUtils http = new HttpUtils();
        http.url = url;
        http.responseClass = CouponListResponse.class;
        http.readTimeout = 20000;
        http.get(new BaseCallback() {
            @Override
            public void onSuccess(Object obj) {
                CouponListResponse response = (CouponListResponse) obj;
                // Only statusCode 1 changes the list; page 1 clears first so a reload replaces,
                // later pages append up to 30 items.
                if (response.statusCode == 1) {
                    if (page == 1) goodsList.clear();


                    goodsList.addAll(response.data.list);
                    adapter.notifyDataSetChanged();
                }

                // Runs for any successful response, so an empty list shows the no-data view even
                // when statusCode is not 1.
                noDataView.setVisibility(goodsList.size() > 0 ? View.GONE : View.VISIBLE);
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(String err) {
                System.out.println("获取精选商品接口:" + err);
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here, before initView and any binding compare against it.
        platform = getArguments().getString("platform");
    }
}
