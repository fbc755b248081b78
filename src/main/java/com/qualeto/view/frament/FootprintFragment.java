/*
 * Shows the signed-in user's footprint or favourites list, chosen by the "type" argument, as day
 * groups of goods that the user can select and delete. initView stores the type and binds the
 * shared `days` list to a FootprintAdapter. loadData fetches that list and replaces `days` in
 * place, so the adapter keeps seeing the same list object. handleEvent keeps `selectedCount` in
 * step with the adapter's selection events. The delete button gathers the selected items, posts
 * them, and then calls loadData again, which rebuilds the list and resets the count.
 */
package com.qualeto.view.frament;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.DocsResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.FootprintAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 我的足迹 / 我的收藏：按天分组的商品，可多选删除
 */
public class FootprintFragment extends BaseLazyLoadFragment {
    private String type;
    private ExpandableListView listView;
    private TextView emptyView;
    private TextView deleteView;
    /**
     * Owned by this fragment and shared by reference with the adapter, so it is cleared and
     * refilled in place and never reassigned.
     */
    private final ArrayList<DocsResponse.DocsDay> days = new ArrayList<>();
    /**
     * Number of selected goods shown on the delete button. It only changes through handleEvent and
     * is reset to 0 on every successful load.
     */
    private int selectedCount;

    public static FootprintFragment newInstance(String type) {
        FootprintFragment fragment = new FootprintFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 足迹与收藏各自的接口
     */
    private String path(String footprint, String collection) {
        // Only the exact type "我的足迹" picks the footprint endpoint. Any other type, including null,
        // falls through to the collection endpoint.
        return "https://api.shop.example/api/v2/pastrecords/" + ("我的足迹".equals(type) ? footprint : collection);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_footprint;
    }

    @Override
    public void initView(View rootView) {
        type = getArguments().getString("type");
        ((TextView) rootView.findViewById(R.id.title_tv)).setText(type);
        listView = rootView.findViewById(R.id.footprint_elv);
        emptyView = rootView.findViewById(R.id.empty_tv);
        deleteView = rootView.findViewById(R.id.delete_tv);
        listView.setAdapter(new FootprintAdapter(activity, days));
        // 日期分组不收起
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.back_left_tv).setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", MyApplication.getInstance().userInfo.token);
        HttpUtils httpUtils = new HttpUtils();
        // Reading sends the token through UrlBuilder.buildUrl as URL parameters, while the delete
        // request below passes its params through httpUtils.params with a plain path.
        httpUtils.url = UrlBuilder.buildUrl(path("inquiryusermefootprintgoods", "inquirygathergoodslog"), params);
        httpUtils.responseClass = DocsResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                DocsResponse response = (DocsResponse) o;
                // Any status other than 1 leaves the current list, count and empty view unchanged,
                // and shows no message.
                if (response.statusCode == 1) {
                    days.clear();
                    days.addAll(response.days);
                    // The reloaded list replaces every previously selected item, so the counter
                    // starts again from zero to match it.
                    selectedCount = 0;
                    deleteView.setText("删除(0)");
                    ((FootprintAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
                    // Every group is expanded after each load because the group-click listener in
                    // initView returns true, so the user cannot expand or collapse a day.
                    for (int i = 0; i < days.size(); i++) {
                        listView.expandGroup(i);
                    }
                    emptyView.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(message);
            }
        });
    }

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        if (payload.title.equals("footprint_is_all_select")) {
            // payload.type is added as it stands, so the sender decides the sign. A select sending
            // 1 and a deselect sending -1 keep the count at the number of checked goods.
            selectedCount += payload.type;
            deleteView.setText("删除(" + selectedCount + ")");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_left_tv) {
            activity.finish();
        } else if (v.getId() == R.id.delete_tv && selectedCount > 0) {
            StringBuilder items = new StringBuilder();
            for (DocsResponse.DocsDay day : days) {
                for (DocsResponse.DocsDay.DocsGoods goods : day.goods) {
                    if (goods.selected) {
                        // A comma is added before every item except the first. Selected items a, b
                        // and c give "a,b,c".
                        items.append(items.length() > 0 ? "," : "").append(goods.item);
                    }
                }
            }
            TreeMap<String, String> params = new TreeMap<>();
            params.put("items", items.toString());
            params.put("token", MyApplication.getInstance().userInfo.token);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.url = path("delusermefootprintgoods", "delgathergoodslog");
            httpUtils.params = params;
            httpUtils.responseClass = DocsResponse.class;
            httpUtils.readTimeout = 20000;
            httpUtils.post(new BaseCallback() {
                @Override
                public void onSuccess(Object o) {
                    ToastUtil.showToast(((DocsResponse) o).message);
                    // The list is reloaded after the server answers, even if its message reports a
                    // failure. This also resets the selection count to zero.
                    loadData();
                }

                @Override
                public void onError(String message) {
                    ToastUtil.showToast(message);
                }
            });
        }
    }
}
