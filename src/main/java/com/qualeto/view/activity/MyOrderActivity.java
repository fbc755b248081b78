/*
 * Shows the user's rebate orders in a tabbed, paged list. initView sets up four status tabs,
 * pull-to-refresh and load-more, and each of these resets or advances pageNo and then calls
 * loadOrders. initListeners builds the adapter over the shared orders list and starts the first
 * load. loadOrders asks for one page of 20 orders of the current orderType. On success it replaces
 * the list for page 1 or appends to it for later pages, then decides whether more pages exist.
 * Each row shows a shop icon, times, rebate and a status button that opens a shopping app only for
 * status "1".
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.OrderPageResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.AppDialog;
import com.qualeto.view.cuscom.CircleShapeImageView;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class MyOrderActivity extends BaseActivity {

    /**
     * 1-based page number sent as "pages". A tab switch or refresh sets it back to 1, load-more
     * raises it, and a failed load lowers it again.
     */
    int pageNo = 1;//当前页
    /**
     * Value sent as "type": the selected tab's index plus one, so the first tab sends 1 and the
     * fourth sends 4.
     */
    private int orderType =0;
    private LinearLayout noOrderLayout;//空布局
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private QuickAdapter<OrderPageResponse.OrderPage.OrderItem> adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list shared with the adapter. It is changed in place and never replaced, so the
     * adapter always sees the current rows.
     */
    private List<OrderPageResponse.OrderPage.OrderItem> orders;

    @Override
    public void onClickView(View view) {
        switch (view.getId()){
            case R.id.back_left_tv:
                finish();
                break;
        }
    }

    @Override
    public final void initView() {
        noOrderLayout=findViewById(R.id.no_order_layout);
        tabLayout=findViewById(R.id.order_tablayout);
        recyclerView=findViewById(R.id.order_recycleview);
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("入账中"));
        tabLayout.addTab(tabLayout.newTab().setText("已到账"));
        tabLayout.addTab(tabLayout.newTab().setText("无效订单"));
        // The "type" extra is a tab index, 0 when absent. The tab is selected before the listener
        // below is attached, so this select sends no request; the first request comes from
        // initListeners.
        orderType=getIntent().getIntExtra("type",0)+1;
        tabLayout.getTabAt(getIntent().getIntExtra("type",0)).select();
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(tabLayout,R.color.color_ffdfcc){
            @Override
            public final void onTabChanged(TabLayout.Tab tab) {
                super.onTabChanged(tab);
                // Page goes back to 1 so the response replaces the rows of the previous tab
                // instead of being appended to them.
                pageNo=1;
                orderType=tab.getPosition()+1;
                loadOrders();
            }
        });

        refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNo=1;
                loadOrders();
                // finishRefresh runs right after the request is started, not when the response
                // arrives, so the refresh indicator closes while the loading dialog may still be
                // showing.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request, so loadOrders asks for the next page and the success
                // handler appends instead of clearing, because pageNo is above 1.
                pageNo=pageNo+1;
                loadOrders();
                refreshLayout.finishLoadMore();
            }
        });
        // Created here because the adapter built in initListeners wraps this same list.
        orders=new ArrayList<>();
    }

    @Override
    public final void handleEvent(Payload event) {
        super.handleEvent(event);
        // Events titled "bingding_phone" open ZhangHaoBDActivity; every event is first passed to
        // the base class.
        if (event.title.equals("bingding_phone")){
            startActivity(new Intent(MyOrderActivity.this, ZhangHaoBDActivity.class));
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Row binder. Each branch sets every view it touches, because holders are recycled and
        // would otherwise keep values from an earlier row.
        adapter=new QuickAdapter<OrderPageResponse.OrderPage.OrderItem>(orders) {
            @Override
            public final int getLayoutId() {
                return R.layout.order_recyclerview_item;
            }

            @Override
            public final void convert(VH holder, OrderPageResponse.OrderPage.OrderItem item, int position) {
                TextView titleFirstTv=holder.findView(R.id.dtitle_first_tv);
                // Two leading spaces: the first is covered by the shop icon span below, and the
                // second leaves a gap before the title.
                SpannableString ss=new SpannableString("  "+item.itemTitle);
                Drawable drawable;
                // The shop type picks the icon. Any type not matched here gets the default icon.
                if (item.orderType.equals("天猫")){
                    drawable=getResources().getDrawable(R.mipmap.tiaomao);
                }else if (item.orderType.equals("京东")){
                    drawable=getResources().getDrawable(R.mipmap.jd_icon);
                }else if (item.orderType.equals("唯品会")){
                    drawable=getResources().getDrawable(R.mipmap.wph_icon);
                }else if (item.orderType.equals("拼多多")){
                    drawable=getResources().getDrawable(R.mipmap.pdd_icon);
                }else {
                    drawable=getResources().getDrawable(R.mipmap.type_taobao_pic);
                }
                // An ImageSpan draws its drawable inside the drawable's bounds, so without setting
                // them the icon would have no size.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                VerticalCenterImageSpan span=new VerticalCenterImageSpan(drawable);
                ss.setSpan(span,0,1, 1);
                titleFirstTv.setText(ss);
                TextView xiadanTimeTv=holder.findView(R.id.xiadan_time_tv);
                xiadanTimeTv.setText("下单时间："+item.tkCreateTime);
                TextView orderIdTv=holder.findView(R.id.order_id_tv);
                orderIdTv.setText("订单编号："+item.tradeId);
                TextView fanliTv=holder.findView(R.id.order_fanli_tv);
                fanliTv.setText(item.fanli);
                TextView hbTv=holder.findView(R.id.hb_tv);
                TextView hbTv2=holder.findView(R.id.hb_tv2);
                // Coins show only when above zero. For example, 5 shows "+5" with the second label
                // visible, while 0 clears the text and hides that label.
                if (item.rebateCoins>0){
                    hbTv.setText("+"+item.rebateCoins);
                    hbTv2.setVisibility(View.VISIBLE);
                }else {
                    hbTv.setText("");
                    hbTv2.setVisibility(View.GONE);
                }
                TextView msgTv=holder.findView(R.id.msg_tv);
                msgTv.setText(item.message);//提示语言
                CircleShapeImageView mainPic=holder.findView(R.id.mainPic);
                Glide.with(MyOrderActivity.this)
                        .load(item.itemImg.startsWith("http") ? item.itemImg : "https:" + item.itemImg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .error(R.mipmap.goods_error_icon)
                        .into(mainPic);
                View copyTv=holder.findView(R.id.copy_tv);
                copyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the order number shown in this row.
                        ClipboardUtil.copyToClipboard(item.tradeId);
                        ToastUtil.showToast("已复制");
                    }
                });
                TextView sureTv=holder.findView(R.id.sure_tv);
                // Text color and a plain white background are reset first, so a recycled row
                // doesn't keep the bordered style that status "1" applies.
                sureTv.setTextColor(getColor(R.color.color_999));
                sureTv.setBackgroundColor(getColor(R.color.white));
                // Statuses 3 and 4 also replace the order-time label with the receipt time. Any
                // status code not matched shows a fallback text.
                if (item.orderStatus.equals("1")){
                    sureTv.setText("确认收货");
                    sureTv.setTextColor(getColor(R.color.color_681));
                    sureTv.setBackground(getDrawable(R.drawable.shape_ff681c_kuang));
                }else if (item.orderStatus.equals("2")){
                    sureTv.setText("无效订单");
                    sureTv.setTextColor(getColor(R.color.color_333));
                }else if (item.orderStatus.equals("3")){
                    sureTv.setText("入账中");
                    xiadanTimeTv.setText("收货时间："+item.tkEarningTime);
                }else if (item.orderStatus.equals("4")){
                    sureTv.setText("已到账");
                    xiadanTimeTv.setText("收货时间："+item.tkEarningTime);
                }else {
                    sureTv.setText("未知状态");
                }
                sureTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only status "1" rows react. The shop type chooses the app package to
                        // launch; any other type uses the last package. A prompt text is passed
                        // along with it.
                        if (!item.orderStatus.equals("1")){
                            return;
                        }
                        if (item.orderType.equals("京东")){
                            PackageUtils.launchApp(MyOrderActivity.this,"com.jingdong.app.mall","请先安装京东客户端");
                        }else if (item.orderType.equals("唯品会")){
                            PackageUtils.launchApp(MyOrderActivity.this,"com.achievo.vipshop","请先安装唯品会客户端");
                        }else if (item.orderType.equals("拼多多")){
                            PackageUtils.launchApp(MyOrderActivity.this,"com.xunmeng.pinduoduo","请先安装拼多多客户端");
                        }else {
                            PackageUtils.launchApp(MyOrderActivity.this,"com.taobao.taobao","请先安装淘宝客户端");
                        }
                    }
                });
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // First load, for the tab chosen in initView. Later loads come from the tab, refresh and
        // load-more listeners.
        loadOrders();
    }

    public final void loadOrders(){
        // Without Taobao authorisation (specialId) no request is sent. Every tab switch, refresh or
        // load-more shows the dialog again.
        if (MyApplication.getInstance().userInfo.specialId==null||MyApplication.getInstance().userInfo.specialId.length()==0){
            new AppDialog(this,"nomal1","未授权淘宝是否前往授权").show();
            return;
        }
        // TreeMap keeps the parameters sorted by key before UrlBuilder builds the request URL from
        // them.
        TreeMap<String,String> params=new TreeMap<>();
        params.put("pages",String.valueOf(pageNo));
        params.put("limit","20");
        params.put("type",String.valueOf(orderType));
        params.put("token", MyApplication.getInstance().userInfo.token);
        LoadingDialog.dismiss();
        LoadingDialog.show(this,"Loading...");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.url=UrlBuilder.buildUrl("https://rebate.example/api/tbk/order",params);
        httpUtils.responseClass=OrderPageResponse.class;
        httpUtils.readTimeout=10000;
        httpUtils.get(new BaseCallback() {
                    @Override
                    public final void onSuccess(Object o) {
                        OrderPageResponse response=(OrderPageResponse) o;
                        LoadingDialog.dismiss();
                        // When code is not 1, the list and load-more state stay as they were, but
                        // the empty-state check below still runs.
                        if (response.code==1){
                            if (pageNo==1){
                                orders.clear();
                            }
                            orders.addAll(response.page.orders);
                            adapter.notifyDataSetChanged();
                            // total counts all matching orders; the 20 here is the page size sent as "limit".
                            if (response.page.total<=pageNo*20){
                                refreshLayout.setEnableLoadMore(false);
                            }else {
                                refreshLayout.setEnableLoadMore(true);
                            }
                        }
                        // The empty layout shows only when the list holds no rows at all,
                        // whichever tab or page was requested.
                        noOrderLayout.setVisibility(orders.size()>0?View.GONE:View.VISIBLE);
                    }

                    @Override
                    public final void onError(String msg) {
                        // The error path leaves the list, the empty layout and the load-more
                        // switch unchanged.
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(msg);
                        if (pageNo>1){
                            pageNo=pageNo-1;// the failed page is asked for again on the next load-more
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts a "refresh_redpack" event when the screen is destroyed, so any subscriber can
        // react after the user leaves the order list.
        EventBus.getDefault().post(new Payload("refresh_redpack","refresh_redpack"));
    }
}
