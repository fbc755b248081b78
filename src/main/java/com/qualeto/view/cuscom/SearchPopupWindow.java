/*
 * One PopupWindow serves several screens, and each screen uses its own constructor or method. The
 * category constructor drops a category grid under an anchor, and the goods constructor loads a
 * goods card by id. showGuessDialog offers platform choices for searching a keyword, and
 * showHaoJiaFilter shows a price or platform filter. Results leave through EventBus Payloads keyed
 * by a string the receiving screen listens for. The card and the search dialog lower the activity
 * window alpha to 0.6, and onDismiss sets it back to 1. That means the context must be an
 * Activity.
 */
package com.qualeto.view.cuscom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.CategoryResponse;
import com.qualeto.model.GoodsDetailResponse;
import com.qualeto.model.RankResponse;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.SearchGoodsActivity;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SearchPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private RecyclerView recyclerView;
    /**
     * The list shown by the category grid; only the category constructor sets it.
     */
    private List<CategoryResponse.Category> categories;
    private List<RankResponse.RankData.RankGoods> items = new ArrayList<>();

    private Context context;
    private View contentView;
    private View anchorView;
    /**
     * Set only by the two-argument constructor, and null in every other instance. When set, it
     * replaces "categroy_updata" as the key onDismiss posts the index under. When it equals
     * "HaoJiaFragment", onDismiss also posts an empty notice.
     */
    private String fragmentName;
    /**
     * Package-private so CategoryClickListener can write it. While it is -1, onDismiss posts no
     * category index.
     */
    int selectedIndex = -1;

    /**
     * The search term that showGuessDialog falls back to when a goods lookup fails.
     */
    private String keyword;

    /**
     * Builds an empty popup whose content is supplied later, e.g. by showHaoJiaFilter.
     * fragmentName picks the keys that onDismiss posts under.
     */
    public SearchPopupWindow(Context context, String fragmentName) {
        super(context);
        this.context = context;
        this.fragmentName = fragmentName;
    }

    /**
     * Builds and shows the category grid right away, full width and under anchorView. index is
     * both the highlighted cell and the starting selectedIndex, so dismissing without a tap still
     * posts index when it is not -1.
     */
    public SearchPopupWindow(final Context context, final View anchorView, List<CategoryResponse.Category> categories, final int index) {
        super(context);

        this.context = context;
        this.anchorView = anchorView;
        selectedIndex = index;

        this.categories = categories;

        // Inflated with a null root, so the layout's own root layout params are not applied; the
        // width is set explicitly below.
        contentView = LayoutInflater.from(context).inflate(R.layout.cat_popup_item_layout, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(true);

        contentView.findViewById(R.id.cancle_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the original index, not selectedIndex, keyed by fragmentName when there is
                // one. dismiss then runs onDismiss, which posts again under "categroy_updata"
                // if selectedIndex is not -1.
                EventBus.getDefault().post(new Payload(index+"",fragmentName!=null?fragmentName:"categroy_updata"));
                dismiss();
            }
        });

        recyclerView = contentView.findViewById(R.id.categorytype);
        // Lays out five category cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter gets this popup so that its click listeners can set selectedIndex and
        // dismiss.
        recyclerView.setAdapter(new CategoryAdapter(this, this.categories, index, context));

        // Registered after the grid is built; a dismiss then restores the window alpha and posts
        // selectedIndex.
        setOnDismissListener(this);

        // A style of 0 disables the show and dismiss animations.
        setAnimationStyle(0);
        showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Shows a centered goods card for goodsID. platform must be non-null. "supper" skips the
     * lookup and goes straight to the search dialog. "jd" is loaded through loadTbkGoodsDetail and
     * counts as found on code 1. Every other platform uses loadDataokeGoodsDetails, counts as
     * found on message "成功", and wires its buttons with "tb". A lookup that does not succeed shows
     * the search dialog with goodsID as the keyword, and onError shows nothing.
     */
    public SearchPopupWindow(Context context, String goodsID, String platform) {
        super(context);
        this.keyword = goodsID;
        this.context = context;
        // Inflated but never attached; it serves only as the parent view handed to showAtLocation.
        anchorView = LayoutInflater.from(context).inflate(R.layout.fragment_home_page, null);
        if (platform.equals("supper")) {
            showGuessDialog(goodsID);
            return;
        }
        if (platform.equals("jd")) {
            ShoppingService.getInstance().loadTbkGoodsDetail(platform, goodsID, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    final GoodsDetailResponse response = (GoodsDetailResponse) data;
                    // Posts the "tbbtss" task event whenever the stored flag is false. Nothing
                    // here sets the flag, so each load posts again while it stays false.
                    if (!KvStore.getBool("tbbtss"))
                        EventBus.getDefault().post(new Payload("tbbtss", "task"));
                    // Only code 1 builds the card; any other code falls through to the search
                    // dialog.
                    if (response.code == 1) {
                        contentView = LayoutInflater.from(context).inflate(R.layout.search_goods_msg_layout, null);
                        setContentView(contentView);
                        setTouchable(true);
                        setOutsideTouchable(false);
                        setBackgroundDrawable(null);

                        //标题
                        TextView title = contentView.findViewById(R.id.dtitle_tv);
                        // The span covers only the first of the two spaces (0 to length-1). The
                        // icon replaces that space and the second space separates it from the
                        // title.
                        String tag = "  ";
                        SpannableString ss = new SpannableString(tag + response.goods.title);
                        Drawable drawable = null;
                        // Only shopType 0, 1, 1001 and 1002 yield an icon; other goods show the
                        // title alone.
                        if (response.goods.shopType == 1) {
                            drawable = context.getResources().getDrawable(R.mipmap.tiaomao);
                        } else if (response.goods.shopType == 0) {
                            drawable = context.getResources().getDrawable(R.mipmap.type_taobao_pic);
                        } else if (response.goods.shopType == 1001){
                            drawable = context.getResources().getDrawable(R.mipmap.jd_icon);
                        }else if (response.goods.shopType == 1002){
                            drawable = context.getResources().getDrawable(R.mipmap.pdd_icon);
                        }
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            VerticalCenterImageSpan span = new VerticalCenterImageSpan(drawable);
                            ss.setSpan(span, 0, tag.length() - 1, 1);
                        }
                        title.setText(ss);

                        //优惠价格
                        TextView couponPrice = contentView.findViewById(R.id.couponPrice_tv);
                        // Negative coupon values become 0, e.g. -5 shows "0元券" and adds nothing to
                        // the savings line.
                        if (response.goods.couponPrice < 0) {
                            response.goods.couponPrice = 0.0;
                        }
                        couponPrice.setText(NumberFormat.getInstance().format(response.goods.couponPrice) + "元券");

                        //佣金  返
                        TextView commission = contentView.findViewById(R.id.commissionRate_tv);
                        // Rebate is price times commission percent times fanliRate, e.g. 100 * 20
                        // / 100 * 0.5 = 10. Locale.US forces '.' so Double.valueOf can parse the
                        // text later. Dropping the third decimal truncates, e.g. 1.2368 -> "1.237"
                        // -> "1.23".
                        double comm = response.goods.actualPrice * response.goods.commissionRate / 100 * MyApplication.getInstance().fanliRate;
                        String formatComm = String.format(Locale.US, "%.3f",comm);
                        String value = formatComm.substring(0,formatComm.length()-1);
                        commission.setText("返 " + value);

                        //实付
                        TextView actualPrice = contentView.findViewById(R.id.actualPrice_tv);
                        // Amount paid is the price minus the shown rebate text, e.g. 100 - 10.00 =
                        // 90 shows "90.00".
                        double actual = response.goods.actualPrice - Double.valueOf(value);
                        actualPrice.setText(String.format("%.2f", actual));

                        //立省
                        TextView save = contentView.findViewById(R.id.tobuy_tv);
                        // Savings are coupon plus rebate, e.g. 5 + 10.00 gives "下单立省15", since
                        // NumberFormat omits trailing zeros.
                        save.setText("下单立省" + NumberFormat.getInstance().format(response.goods.couponPrice + Double.valueOf(value)));

                        //主图
                        CircleShapeImageView mainPic = contentView.findViewById(R.id.mainPic);
                        String pic = response.goods.mainPic;
                        // Protocol-relative URLs ("//host/a.jpg") get "https:" prepended.
                        // RGB_565 drops alpha to halve bitmap memory.
                        Glide.with(context)
                                .load(pic.startsWith("http") ? pic : ("https:" + pic))
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .error(R.mipmap.goods_error_icon)
                                .into(mainPic);


                        // The buy, details and close buttons all get the card's platform and
                        // response. Each dismisses the popup, except the buy button when the user
                        // is not logged in.
                        save.setOnClickListener(new BuyClickListener(SearchPopupWindow.this, context, platform, response));
                        contentView.findViewById(R.id.to_goodsmessage_tv).setOnClickListener(new DetailClickListener(SearchPopupWindow.this, context, response, platform));
                        contentView.findViewById(R.id.dialog_close_iv).setOnClickListener(new CloseClickListener(SearchPopupWindow.this));

                        // Registered only once the card exists, so onDismiss restores the window
                        // alpha for this card.
                        setOnDismissListener(SearchPopupWindow.this);

                        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        // Lowers the host activity window's alpha to 0.6 while the card is up;
                        // onDismiss sets it back to 1.
                        Window window = ((Activity) context).getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();

                        lp.alpha = 0.6f;
                        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        ((Activity) context).getWindow().setAttributes(lp);
                    } else  {
                        // keyword already holds goodsID from the constructor.
                        showGuessDialog(keyword);
                    }
                }

                @Override
                public void onError(String err) {

                }
            });
        } else {
            // Every platform other than "jd" and "supper" takes this path.
            ShoppingService.getInstance().loadDataokeGoodsDetails(goodsID, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    final GoodsDetailResponse response = (GoodsDetailResponse) data;
                    if (!KvStore.getBool("tbbtss"))
                        EventBus.getDefault().post(new Payload("tbbtss", "task"));
                    // Success here depends on the exact message text; other messages show the
                    // search dialog.
                    if (response.message.equals("成功")) {
                        // Builds the same card as the jd branch, with the same title icon, price,
                        // rebate and savings steps.
                        contentView = LayoutInflater.from(context).inflate(R.layout.search_goods_msg_layout, null);
                        setContentView(contentView);
                        setTouchable(true);
                        setOutsideTouchable(false);
                        setBackgroundDrawable(null);

                        //标题
                        TextView title = contentView.findViewById(R.id.dtitle_tv);
                        String tag = "  ";
                        SpannableString ss = new SpannableString(tag + response.goods.title );
                        Drawable drawable = null;
                        if (response.goods.shopType == 1) {
                            drawable = context.getResources().getDrawable(R.mipmap.tiaomao);
                        } else if (response.goods.shopType == 0) {
                            drawable = context.getResources().getDrawable(R.mipmap.type_taobao_pic);
                        } else if (response.goods.shopType == 1001){
                            drawable = context.getResources().getDrawable(R.mipmap.jd_icon);
                        }else if (response.goods.shopType == 1002){
                            drawable = context.getResources().getDrawable(R.mipmap.pdd_icon);
                        }
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            VerticalCenterImageSpan span = new VerticalCenterImageSpan(drawable);
                            ss.setSpan(span, 0, tag.length() - 1, 1);
                        }
                        title.setText(ss);

                        //优惠价格
                        TextView couponPrice = contentView.findViewById(R.id.couponPrice_tv);
                        if (response.goods.couponPrice < 0) {
                            response.goods.couponPrice = 0.0;
                        }
                        couponPrice.setText(NumberFormat.getInstance().format(response.goods.couponPrice) + "元券");

                        //佣金  返
                        TextView commission = contentView.findViewById(R.id.commissionRate_tv);
                        double comm = response.goods.actualPrice * response.goods.commissionRate / 100 * MyApplication.getInstance().fanliRate;
                        String formatComm = String.format(Locale.US, "%.3f",comm);
                        String value = formatComm.substring(0,formatComm.length()-1);
                        commission.setText("返 " + value);

                        //实付
                        TextView actualPrice = contentView.findViewById(R.id.actualPrice_tv);
                        double actual = response.goods.actualPrice - Double.valueOf(value);
                        actualPrice.setText(String.format("%.2f", actual));

                        //立省
                        TextView save = contentView.findViewById(R.id.tobuy_tv);
                        save.setText("下单立省" + NumberFormat.getInstance().format(response.goods.couponPrice + Double.valueOf(value)));


                        //主图
                        CircleShapeImageView mainPic = contentView.findViewById(R.id.mainPic);
                        String pic = response.goods.mainPic;
                        Glide.with(context)
                                .load(pic.startsWith("http") ? pic : ("https:" + pic))
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .error(R.mipmap.goods_error_icon)
                                .into(mainPic);

                        // Hard-coding "tb" sends BuyClickListener down the coupon-link path and
                        // passes "tb" to the details screen, whatever platform was requested.
                        save.setOnClickListener(new BuyClickListener(SearchPopupWindow.this, context, "tb", response));
                        contentView.findViewById(R.id.to_goodsmessage_tv).setOnClickListener(new DetailClickListener(SearchPopupWindow.this, context, response, "tb"));
                        contentView.findViewById(R.id.dialog_close_iv).setOnClickListener(new CloseClickListener(SearchPopupWindow.this));

                        setOnDismissListener(SearchPopupWindow.this);
                        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        Window window = ((Activity) context).getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();

                        lp.alpha = 0.6f;
                        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        ((Activity) context).getWindow().setAttributes(lp);
                    } else  {
                        SearchPopupWindow.this.keyword = goodsID;
                        showGuessDialog(goodsID);
                    }
                }

                @Override
                public void onError(String err) {

                }
            });
        }
    }

    /**
     * Replaces the content with a dialog that shows goodsID and four platform buttons. Each button
     * calls startSearch with its index, 0 to 3, and then dismisses. The dialog is centered, and
     * the window is dimmed the same way as the card.
     */
    private void showGuessDialog(String goodsID) {
        contentView = LayoutInflater.from(context).inflate(R.layout.guess_search_dialog, null);
        setContentView(contentView);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);

        //搜索内容
        TextView title = contentView.findViewById(R.id.search_content_tv);
        title.setText(goodsID);

        contentView.findViewById(R.id.dialog_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.searchType_tb_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startSearch ignores an empty keyword, but the dialog still closes.
                startSearch(goodsID, 0);
                dismiss();
            }
        });
        contentView.findViewById(R.id.searchType_jd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch(goodsID, 1);
                dismiss();
            }
        });
        contentView.findViewById(R.id.searchType_pdd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 搜索关键词中不能带有http://，https://链接,拼多多专用判断搜索字符
                if (goodsID.contains("https://") || goodsID.contains("http://")) {
                    // Returning without dismiss keeps the dialog open so the user can pick another
                    // platform.
                    ToastUtil.showToast("拼多多禁止用链接搜索或带链接搜索");
                    return;
                }else {
                    startSearch(goodsID, 2);
                    dismiss();
                }
            }
        });
        contentView.findViewById(R.id.searchType_wph_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch(goodsID, 3);
                dismiss();
            }
        });

        // Ensures a close from any button, or from the close icon, sets the window alpha back to
        // 1.
        setOnDismissListener(SearchPopupWindow.this);

        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.alpha = 0.6f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Shows a full-width drop-down under parent. filterType "平台" shows the platform section and
     * "价格" shows the price section; any other value hides both. The current choice and bounds come
     * in as arguments and are filled into the controls.
     */
    public void showHaoJiaFilter(View parent, String filterType, String platformSelectedType, String min, String max) {

        contentView = LayoutInflater.from(context).inflate(R.layout.haojia_popup_layout, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(true);

        //平台
        contentView.findViewById(R.id.platform_layout).setVisibility(filterType.equals("平台") ? View.VISIBLE : View.GONE);
        //价格
        contentView.findViewById(R.id.price_layout).setVisibility(filterType.equals("价格") ? View.VISIBLE : View.GONE);

        //平台
        contentView.findViewById(R.id.rb_all).setOnClickListener(this);
        // Platform buttons are handled in onClick, which posts the choice under
        // "HaoJiaFragment_platform".
        contentView.findViewById(R.id.rb_tm).setOnClickListener(this);
        contentView.findViewById(R.id.rb_tb).setOnClickListener(this);
        contentView.findViewById(R.id.rb_jd).setOnClickListener(this);

        // The dimmed area also goes through onClick; it matches no case there, so a tap on it only
        // dismisses.
        contentView.findViewById(R.id.cancle_view).setOnClickListener(this);

        RadioGroup radioGroup = contentView.findViewById(R.id.radiogroup);
        // Each value maps to a child index in layout order, from "" at 0 to "jd" at 3. Any other
        // value leaves no button checked.
        if (platformSelectedType.equals("")) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        } else if (platformSelectedType.equals("tm")) {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        } else if (platformSelectedType.equals("tb")) {
            ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
        } else if (platformSelectedType.equals("jd")) {
            ((RadioButton) radioGroup.getChildAt(3)).setChecked(true);
        }
        //价格
        EditText min_price_et = contentView.findViewById(R.id.min_price_et);
        min_price_et.setText(min);
        EditText max_price_et = contentView.findViewById(R.id.max_price_et);
        max_price_et.setText(max);

        contentView.findViewById(R.id.reset_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                min_price_et.setText("");
                max_price_et.setText("");
            }
        });
        contentView.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String max_price = max_price_et.getText().toString();
                String min_price = min_price_et.getText().toString();

                // Empty fields become "0" only so they can be parsed. The posted Payload uses the
                // raw text, so empty bounds are sent as "".
                max_price = max_price.length() == 0 ? "0" : max_price;
                min_price = min_price.length() == 0 ? "0" : min_price;

                // The order check runs only when both fields are filled, e.g. min 50 and max 20
                // shows the toast and keeps the popup open. A single bound always passes.
                if (!TextUtils.isEmpty(max_price_et.getText().toString()) && !TextUtils.isEmpty(min_price_et.getText().toString()) && Double.valueOf(max_price) < Double.valueOf(min_price)) {
                    ToastUtil.showToast("亲，最高价值要比最低价值大哦！");
                    return;
                }

                EventBus.getDefault().post(new Payload(min_price_et.getText().toString(), max_price_et.getText().toString(), "HaoJiaFragment_price"));
                dismiss();
            }
        });

        // Registered so that closing the filter restores the window alpha and posts the
        // HaoJiaFragment notice when fragmentName asks for it.
        setOnDismissListener(this);
        showAsDropDown(parent, 0, 0);
    }

    /**
     * Does nothing for a null or empty keyword. Otherwise it opens SearchGoodsActivity with the
     * keyword and the platform index, then records the keyword in the search history.
     */
    public void startSearch(String keyword, int SearchType) {
        if (TextUtils.isEmpty(keyword)) return;

        Intent intent = new Intent(context, SearchGoodsActivity.class);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("platform", SearchType);
        context.startActivity(intent);

        CommonUtils.addSearchHistory(keyword);
    }

    @Override
    public void onClick(View v) {
        // Only the four platform buttons post here; any other view, such as the cancel area, falls
        // through to dismiss.
        switch (v.getId()) {
            case R.id.rb_all:
                EventBus.getDefault().post(new Payload("", "HaoJiaFragment_platform"));
                break;
            case R.id.rb_tm:
                EventBus.getDefault().post(new Payload("tm", "HaoJiaFragment_platform"));
                break;
            case R.id.rb_tb:
                EventBus.getDefault().post(new Payload("tb", "HaoJiaFragment_platform"));
                break;
            case R.id.rb_jd:
                EventBus.getDefault().post(new Payload("jd", "HaoJiaFragment_platform"));
                break;
        }

        // Every click routed here closes the popup, whichever view was tapped.
        dismiss();
    }

    @Override
    public void onDismiss() {
        // Runs on each dismiss of any popup that registered it, and sets the window alpha back to
        // 1 after the 0.6 dim.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.alpha = 1f;

        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);

        // A category tap or the category cancel view has already posted once. This second post
        // uses selectedIndex, under fragmentName or "categroy_updata".
        if (selectedIndex != -1) {
            EventBus.getDefault().post(new Payload(selectedIndex+"",fragmentName !=null? fragmentName :"categroy_updata"));
        }
        // Lets the screen registered as "HaoJiaFragment" learn that its filter closed, with an
        // empty value.
        if (fragmentName!=null&&fragmentName.equals("HaoJiaFragment")){
            EventBus.getDefault().post(new Payload("",fragmentName));
        }
    }
}
