/*
 * Shows browsing-history goods grouped by day in an expandable list. Each DocsDay group becomes a
 * header with its day text, and each of its goods becomes a child row whose fields are parsed from
 * a JSON string. Both row types keep a holder in the view tag, so recycled views skip inflation
 * and view lookup. Tapping a child's select control flips that item's selected flag in the shared
 * groups list. It then posts a +1 or -1 Payload on the default EventBus so listeners can keep the
 * select-all state in step.
 */
package com.qualeto.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qualeto.R;
import com.qualeto.model.DocsResponse.DocsDay;
import com.qualeto.util.Payload;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public final class FootprintAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Stored as passed in, and the select toggle writes into its items; the count and lookup
     * methods treat a null list as empty.
     */
    private ArrayList<DocsDay> groups;

    public FootprintAdapter(Context context, ArrayList<DocsDay> groups) {
        super();
        this.context = context;
        this.groups = groups;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ChildHolder holder;
        // A fresh view is inflated against parent for layout params but not attached; all eleven
        // child views are looked up once and kept in the holder tag.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footprint_item_child, parent, false);
            holder = new ChildHolder();
            holder.titleView = view.findViewById(R.id.title_tv);
            holder.bottomLine = view.findViewById(R.id.bottom_line);
            holder.childLayout = view.findViewById(R.id.child_item_rl);
            holder.mainPicView = view.findViewById(R.id.mainPic);
            holder.shopNameView = view.findViewById(R.id.shopName_tv);
            holder.couponPriceView = view.findViewById(R.id.couponPrice_tv);
            holder.fanliView = view.findViewById(R.id.fanli_tv);
            holder.actualPriceView = view.findViewById(R.id.actualPrice_tv);
            holder.originalPriceView = view.findViewById(R.id.originalPrice_tv);
            holder.monthSalesView = view.findViewById(R.id.monthSales_tv);
            holder.selectView = view.findViewById(R.id.select_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChildHolder) view.getTag();
        }
        // Selection is taken from the model, not from the recycled view, so a reused row shows the
        // state of the item now bound to it.
        holder.selectView.setSelected(groups.get(groupPosition).goods.get(childPosition).selected);
        // The listener is replaced on every bind and captures this row's positions, so a tap
        // always writes to the item currently shown. The view is flipped first, then its new state
        // is copied to the model and announced: 1 after selecting, -1 after deselecting.
        holder.selectView.setOnClickListener(view1 -> {
            holder.selectView.setSelected(!holder.selectView.isSelected());
            groups.get(groupPosition).goods.get(childPosition).selected = holder.selectView.isSelected();
            EventBus.getDefault().post(new Payload(!holder.selectView.isSelected() ? -1 : 1, "footprint_is_all_select"));
        });
        // Only the last child of a group shows the bottom line; for a group of 3 goods that is
        // childPosition 2.
        holder.bottomLine.setVisibility(childPosition == groups.get(groupPosition).goods.size() - 1 ? View.VISIBLE : View.GONE);
        // Both branches set a background so a recycled row never keeps the last-row shape after
        // moving to a middle position.
        if (childPosition == groups.get(groupPosition).goods.size() - 1){//每组最后一条Item设置圆角白色背景
            holder.childLayout.setBackground(context.getDrawable(R.drawable.shape_white_bottom10));
        }else {
            holder.childLayout.setBackgroundColor(context.getColor(R.color.white));
        }
        try {
            // docsText holds the item as JSON. getString throws JSONException for a missing key,
            // which stops binding at that field, so the fields after it keep whatever the reused
            // row showed before.
            final JSONObject jsonObject = new JSONObject(groups.get(groupPosition).goods.get(childPosition).docsText);
            // The shop icon covers the first character of the title; an empty title shows none.
            SpannableString spannableString = new SpannableString(jsonObject.getString("title"));
            Drawable drawable;
            // Four known shop_type strings each pick their own icon, and any other value falls
            // back to the default icon.
            if(jsonObject.getString("shop_type").equals("天猫")){
                drawable = context.getResources().getDrawable(R.mipmap.tiaomao);
            }else if(jsonObject.getString("shop_type").equals("京东")){
                drawable = context.getResources().getDrawable(R.mipmap.jd_icon);
            }else if(jsonObject.getString("shop_type").equals("拼多多")){
                drawable = context.getResources().getDrawable(R.mipmap.pdd_icon);
            }else if(jsonObject.getString("shop_type").equals("唯品会")){
                drawable = context.getResources().getDrawable(R.mipmap.wph_icon);
            }else {
                drawable = context.getResources().getDrawable(R.mipmap.type_taobao_pic);
            }
            // An image span draws its drawable within its bounds, so the bounds are set to the
            // icon's own minimum size before it is wrapped.
            drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            VerticalCenterImageSpan verticalCenterImageSpan = new VerticalCenterImageSpan(drawable);
            if (spannableString.length() > 0) spannableString.setSpan(verticalCenterImageSpan, 0, 1, 1);
            holder.titleView.setText(spannableString);
            holder.shopNameView.setText(jsonObject.getString("shop_name"));
            holder.couponPriceView.setText(jsonObject.getString("couponPrice") + "元券");
            holder.fanliView.setText(jsonObject.getString("fanli"));
            holder.actualPriceView.setText(jsonObject.getString("butiePrice"));
            // setFlags replaces the paint's flags with just these two, giving struck-through,
            // anti-aliased text for the original price.
            holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            holder.originalPriceView.setText("¥"+jsonObject.getString("originalPrice"));
            holder.monthSalesView.setText(jsonObject.getString("monthSales"));
            // Loads the main picture at its source size in RGB_565, which uses 2 bytes per pixel
            // instead of 4. It rounds the corners with a 20-pixel radius and shows the error icon
            // if loading fails.
            Glide.with(context)
                    .load(jsonObject.getString("mainpic"))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                    .error(R.mipmap.goods_error_icon)
                    .into(holder.mainPicView);
        } catch (JSONException e) {
            // A parse failure is only logged; the row is still returned, bound up to the failing
            // field.
            e.printStackTrace();
            Log.i("淘享惠", "我的收藏、足迹数据列表解析异常");
        }
        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // A null list counts as no children; a groupPosition out of range throws from the list.
        return groups != null ? groups.get(groupPosition).goods.size() : 0;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        if (groups != null) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        if (groups != null) {
            return groups.get(groupPosition).goods.get(childPosition);
        }
        return null;
    }

    @Override
    public final int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // The group id is its index, so it moves when groups are inserted or removed before it.
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // This is only the index within the group, so children at the same index in different
        // groups share an id.
        return childPosition;
    }
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        GroupHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footprint_item_group, parent, false);
            holder = new GroupHolder();
            holder.dateView = view.findViewById(R.id.date_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupHolder) view.getTag();
        }
        // The header has a single field and no click handling; isExpanded is not read, so expanded
        // and collapsed headers look the same.
        holder.dateView.setText(groups.get(groupPosition).day);
        return view;
    }

    static final class GroupHolder {
        TextView dateView;
    }

    /**
     * Keeps the child row's views after the first lookup, so rebinding a recycled row costs no
     * findViewById calls.
     */
    static final class ChildHolder {
        RelativeLayout childLayout;
        View bottomLine;
        TextView titleView;
        TextView shopNameView;
        TextView couponPriceView;
        TextView fanliView;
        TextView actualPriceView;
        TextView originalPriceView;
        TextView monthSalesView;
        ImageView mainPicView;
        TextView selectView;
    }

}
