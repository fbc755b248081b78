/*
 * Shows the order-retrieval screen, or with a "type" extra its record view, which hides the scroll
 * content and the record button and shows the record list titled "找回记录". The record button opens a
 * new instance of this screen with type "jilu", and the check button shows the base class's dialog
 * with an order-check layout.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.model.NoticeResponse;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RetrieveOrderActivity extends BaseActivity {
    private TextView titleTv, titleRightTv;
    private RecyclerView recyclerView;
    private QuickAdapter<NoticeResponse.NoticeItem> adapter;
    private LinearLayout barLayout;
    private NestedScrollView scrollView;
    private List<NoticeResponse.NoticeItem> records;

    @Override
    public final void initView() {

        titleTv = findViewById(R.id.title_tv);
        titleRightTv = findViewById(R.id.title_right_tv);
        recyclerView = findViewById(R.id.jilu_recycler);
        barLayout = findViewById(R.id.jilu_bar_layout);
        scrollView = findViewById(R.id.jilu_ns);
        // Any non-null "type" value switches to the record view; the value itself is not read.
        if (getIntent().getStringExtra("type") != null) {
            scrollView.setVisibility(View.GONE);
            titleRightTv.setVisibility(View.GONE);
            titleTv.setText("找回记录");
            barLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        records = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is built over records, so rows can appear only through changes to that list.
        adapter = new QuickAdapter<NoticeResponse.NoticeItem>(records) {
            @Override
            public final int getLayoutId() {
                return R.layout.retrieve_order_item_layout;
            }

            @Override
            public final void convert(VH holder, NoticeResponse.NoticeItem data, int position) {
                holder.findView(R.id.pingtai_tv);
                holder.findView(R.id.order_tv);
                holder.findView(R.id.statue_tv);
                holder.findView(R.id.time_tv);
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_retrieve_order;
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.check_tv:
                // Reuses the base class's shareDialog by swapping in the check layout. The close
                // icon routes its click to the dialog itself, and outside touches don't dismiss
                // it.
                View dialogView = View.inflate(shareDialog.context, R.layout.order_check_dialog_layout, null);
                dialogView.findViewById(R.id.dialog_close_iv).setOnClickListener(shareDialog);
                shareDialog.setCanceledOnTouchOutside(false);
                shareDialog.setContentView(dialogView);
                shareDialog.show();
                break;
            case R.id.title_right_tv:
                // Opens this same activity again, and the "type" extra makes the new instance
                // start in record view.
                intent = new Intent(this, RetrieveOrderActivity.class);
                intent.putExtra("type", "jilu");
                break;
        }
        if (intent != null) startActivity(intent);
    }
}
