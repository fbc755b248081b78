/*
 * Shows either a summary of three message categories or the message list of one category, chosen
 * by whether the launching intent carries a "title" extra. Without a title, initView shows the
 * summary layout, and onResume posts the user token to a preview endpoint and fills each
 * category's latest text, time and count badge. Tapping a category row reopens this activity with
 * that category's title. With a title, initListeners builds a RecyclerView adapter over a shared
 * list, requests up to 100 items of the matching category code, then sends a mark-as-read request.
 * The title field set in initView is read later by initListeners, convert and onResume, so
 * initView must have run before them.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.GoldsResponse;
import com.qualeto.model.NoticeResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MessageActivity extends BaseActivity {

    private TextView titleTv;
    RecyclerView messageRecyclerView;
    /**
     * Passed to the adapter's constructor and later appended to in place by the list callback,
     * followed by notifyDataSetChanged; it is only created in list mode.
     */
    List<NoticeResponse.NoticeItem>  messages;
    QuickAdapter<NoticeResponse.NoticeItem> adapter;
    private LinearLayout messageListLayout;
    private FrameLayout totalMessageLayout;
    /**
     * Each category has a message, time and count view in the summary layout; they are looked up
     * in both modes but only filled by onResume when title is null.
     */
    TextView fanliMessageTv,fanliTimeTv,fanliCountTv;
    TextView tixianMessageTv,tixianTimeTv,tixianCountTv;
    TextView jinbiMessageTv,jinbiTimeTv,jinbiCountTv;
    TextView noMessageTv;
    /**
     * Acts as the mode flag: null means summary mode, non-null means list mode for that category.
     */
    String title;
    @Override
    public final void initView() {
        titleTv = findViewById(R.id.title_tv);
        messageRecyclerView = findViewById(R.id.message_recyclerview);
        messageListLayout = findViewById(R.id.msg_totle_layout);
        totalMessageLayout = findViewById(R.id.message_ry);
        // Any non-null value selects list mode, even one that is not among the three titles
        // compared against later.
        title = getIntent().getStringExtra("title");
        if(title != null){
            titleTv.setText(title);
        }
        // Exactly one of the two containers is visible: the summary when title is null, the list
        // container otherwise.
        messageListLayout.setVisibility(title != null ? View.GONE : View.VISIBLE);
        totalMessageLayout.setVisibility(title != null ? View.VISIBLE : View.GONE);
        fanliMessageTv = findViewById(R.id.fanli_message_tv);
        fanliTimeTv = findViewById(R.id.fanli_time_tv);
        fanliCountTv = findViewById(R.id.fanli_count_tv);
        tixianMessageTv = findViewById(R.id.tixian_message_tv);
        tixianTimeTv = findViewById(R.id.tixian_time_tv);
        tixianCountTv = findViewById(R.id.tixian_count_tv);
        jinbiMessageTv = findViewById(R.id.jinbi_message_tv);
        jinbiTimeTv = findViewById(R.id.jinbi_time_tv);
        jinbiCountTv = findViewById(R.id.jinbi_count_tv);
        noMessageTv = findViewById(R.id.nomessage_tv);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public final void initListeners() {

        super.initListeners();

        // In summary mode nothing beyond the base listeners is set up here.
        if(title != null){
            messages = new ArrayList<NoticeResponse.NoticeItem>();
            messageRecyclerView.setLayoutManager(new LinearLayoutManager(MessageActivity.this, RecyclerView.VERTICAL, false));
            adapter = new QuickAdapter<NoticeResponse.NoticeItem>(messages) {
                @Override
                public int getLayoutId() {
                    return R.layout.msg_item_layout;
                }

                @Override
                public void convert(VH holder, NoticeResponse.NoticeItem item, int position) {

                    TextView msg_content = holder.findView(R.id.msg_content_tv);
                    msg_content.setText(item.content);
                    TextView msg_type = holder.findView(R.id.msg_type_tv);
                    msg_type.setText(item.title);
                    Drawable drawable = null;
                    // The icon is chosen from the activity's title rather than from the item, so
                    // every row of one list shares the same icon.
                    if (title.equals("返利红包")) {
                        drawable = getResources().getDrawable(R.mipmap.shop_my_red);
                    }
                    else if (title.equals("提现")) {
                        drawable = getResources().getDrawable(R.mipmap.money_left_pic);
                    }
                    else if (title.equals("金币")) {
                        drawable = getResources().getDrawable(R.mipmap.coin_pic);
                        // For a "金币" item whose title contains "退单", the second space-separated
                        // word is wrapped in an orange font tag. For example, content "Order 120
                        // refunded" becomes "Order <font color='#FF681C'>120</font> refunded"
                        // before Html.fromHtml. The length check avoids reading words[1] when
                        // content has no space. String.replace changes every occurrence of that
                        // word, not just the second one.
                        String[] words = item.content.split(" ");
                        if (item.title.contains("退单") && words.length > 1) {
                            msg_content.setText(Html.fromHtml(item.content.replace(words[1],"<font color='#FF681C'>" + words[1] + "</font>")));
                        }
                    }
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    msg_type.setCompoundDrawables(drawable,null,null,null);
                    TextView msg_time = holder.findView(R.id.msg_time_tv);
                    msg_time.setText(item.createTime);
                    // This runs after the earlier setText, so in "提现" mode the row shows content
                    // followed by failure, replacing the plain content set above.
                    if (title.equals("提现")) {
                        msg_content.setText(item.content + item.failure);
                    }
                }
            };
            messageRecyclerView.setHasFixedSize(true);
            messageRecyclerView.setAdapter(adapter);
            // TreeMap hands the parameters to UrlBuilder.buildUrl in sorted key order.
            TreeMap<String,String> params = new TreeMap<>();
            params.put("token", MyApplication.getInstance().userInfo.token);
            // Category codes: "返利红包" is 3, "提现" is 2 and "金币" is 1. The same mapping is repeated
            // for informType below, and the two must stay in step.
            if(title.equals("返利红包")){
                params.put("inform", "3");
            }
            else if (title.equals("提现")){
                params.put("inform", "2");
            }
            else if (title.equals("金币")){
                params.put("inform", "1");
            }
            // Only the first page of at most 100 items is requested; nothing here loads further
            // pages.
            params.put("pages", "1");
            params.put("limit", "100");
            String url = UrlBuilder.buildUrl("https://api.example/api/informs/cashAccount", params);
            // The same dialog singleton is dismissed by both callbacks of both requests, so
            // whichever request completes first hides it.
            LoadingDialog.getInstance().show(this,"Loading...");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.url = url;
            httpUtils.responseClass = NoticeResponse.class;
            httpUtils.readTimeout = 20000;
            httpUtils.get(new BaseCallback() {
                @Override
                public void onSuccess(Object response) {
                    NoticeResponse noticeResponse = (NoticeResponse) response;
                    LoadingDialog.getInstance().dismiss();
                    // A status other than 1 leaves the list and the empty-state text untouched.
                    // addAll appends, so a second delivery into the same list would show items
                    // twice.
                    if(noticeResponse.statusCode == 1){
                        messages.addAll(noticeResponse.items);
                        adapter.notifyDataSetChanged();
                        // With zero items the RecyclerView is hidden and the no-message text is
                        // shown instead.
                        messageRecyclerView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
                        noMessageTv.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                }
                @Override
                public void onError(String message) {
                    LoadingDialog.getInstance().dismiss();
                }
            });

            // marks the messages of this type as read
            String readedUrl  = null;
            TreeMap<String,String> readParams = new TreeMap<>();
            readParams.put("token", MyApplication.getInstance().userInfo.token);
            if(title.equals("返利红包")){
                readParams.put("informType", "3");
            }
            else if (title.equals("提现")){
                readParams.put("informType", "2");
            }
            else if (title.equals("金币")){
                readParams.put("informType", "1");
            }
            readedUrl = UrlBuilder.buildUrl("https://api.example/api/informs/isReadMsg", readParams);
            HttpUtils readRequest = new HttpUtils();
            readRequest.url = readedUrl;
            readRequest.responseClass = NoticeResponse.class;
            readRequest.readTimeout = 1000 * 20;
            // This request is started right after the list request rather than from its callback,
            // so this code does not order it against the list response. Its body is not read; both
            // outcomes only dismiss the dialog.
            readRequest.get(new BaseCallback() {
                @Override
                public void onSuccess(Object response) {
                    LoadingDialog.getInstance().dismiss();

                }

                @Override
                public void onError(String message) {
                    LoadingDialog.getInstance().dismiss();

                }
            });
        }
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        Intent intent = null;
        // Category rows reopen this activity in list mode with the matching title. kefu_layout
        // opens AddFragmentActivity with a "type" extra instead. Any other id starts nothing.
        switch (v.getId()){
            case R.id.fanli_msg_layout:
                intent = new Intent(this,MessageActivity.class);
                intent.putExtra("title","返利红包");

                break;
            case R.id.jinbi_msg_layout:
                intent = new Intent(this,MessageActivity.class);
                intent.putExtra("title","金币");

                break;
            case R.id.tixian_msg_layout:
                intent = new Intent(this,MessageActivity.class);
                intent.putExtra("title","提现");

                break;
            case R.id.kefu_layout:
                intent = new Intent(this,AddFragmentActivity.class);
                intent.putExtra("type","客服");
                break;
            default:
                break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only summary mode fetches here, and on every resume, so the counts refresh after the
        // user returns from a category list.
        if(title != null){
            return;
        }
        // This request sends its parameters as a POST body map, unlike the list-mode GET URLs
        // built through UrlBuilder.
        Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstance().userInfo.token);

        LoadingDialog.getInstance().show(this,"Loading...");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = "https://api.example/api/informs/notificationPreview";
        httpUtils.params = params;
        httpUtils.responseClass = GoldsResponse.class;
        httpUtils.readTimeout = 1000 * 20;
        httpUtils.post(new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                GoldsResponse goldsResponse = (GoldsResponse) response;
                LoadingDialog.getInstance().dismiss();
                if (goldsResponse.statusCode == 1) {
                    // Each of the three blocks follows one pattern. The badge shows only for a
                    // positive count. The time shows only when the latest content is non-empty.
                    // Empty content is replaced by placeholder text.
                    int fanli = goldsResponse.data.redbag.count;
                    fanliCountTv.setVisibility(fanli > 0 ? View.VISIBLE : View.GONE);
                    fanliCountTv.setText(String.valueOf(fanli));
                    fanliTimeTv.setVisibility(goldsResponse.data.redbag.content.content.length() > 0 ? View.VISIBLE : View.GONE);
                    if (goldsResponse.data.redbag.content.content.length() > 0) {
                        fanliTimeTv.setText(goldsResponse.data.redbag.content.createTime);
                    }
                    // When content is empty the time view keeps its previous text but is hidden by
                    // the visibility line above.
                    fanliMessageTv.setText(goldsResponse.data.redbag.content.content.length() > 0 ? goldsResponse.data.redbag.content.content : "暂无消息");

                    int tixian = goldsResponse.data.withdraw.count;
                    tixianCountTv.setVisibility(tixian > 0 ? View.VISIBLE : View.GONE);
                    tixianCountTv.setText(String.valueOf(tixian));
                    tixianTimeTv.setVisibility(goldsResponse.data.withdraw.content.content.length() > 0 ? View.VISIBLE : View.GONE);
                    if (goldsResponse.data.withdraw.content.content.length() > 0) {
                        // A non-null, non-empty failure string is appended to the withdraw
                        // content, matching how "提现" list rows show content plus failure.
                        tixianMessageTv.setText(goldsResponse.data.withdraw.content.failure != null && goldsResponse.data.withdraw.content.failure.length() > 0 ? goldsResponse.data.withdraw.content.content + goldsResponse.data.withdraw.content.failure : goldsResponse.data.withdraw.content.content);
                        tixianTimeTv.setText(goldsResponse.data.withdraw.content.createTime);
                    }
                    else { tixianMessageTv.setText("暂无消息"); }

                    int jinbi = goldsResponse.data.golds.count;
                    jinbiCountTv.setVisibility(jinbi > 0 ? View.VISIBLE : View.GONE);
                    jinbiCountTv.setText(String.valueOf(jinbi));
                    jinbiTimeTv.setVisibility(goldsResponse.data.golds.content.content.length() > 0 ? View.VISIBLE : View.GONE);
                    if(goldsResponse.data.golds.content.content.length() > 0) {
                        jinbiMessageTv.setText(goldsResponse.data.golds.content.content);
                        jinbiTimeTv.setText(goldsResponse.data.golds.content.createTime);
                    }
                    else {
                        jinbiMessageTv.setText("暂无消息");
                    }
                }
            }

            @Override
            public void onError(String message) {
                // On error the summary keeps whatever it showed before; only the dialog is hidden.
                LoadingDialog.getInstance().dismiss();
            }
        });
    }
}
