/*
 * Shows the user's coin balance and a history of coin changes for the current month and the two
 * before it. The lists are fetched one request at a time. initListeners builds the adapter over a
 * shared logs list and fires the first load. Each successful response appends to that list and
 * then requests the next earlier month, until three months have been loaded.
 */
package com.qualeto.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.ChangeLogResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CoinDetailsActivity extends BaseActivity {

    private TextView coinCountView;
    private RecyclerView logList;

    private List<ChangeLogResponse.GoldsChange> logs;
    private QuickAdapter<ChangeLogResponse.GoldsChange> logAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_coin_details;
    }

    @Override
    public void initView() {
        coinCountView=findViewById(R.id.my_coin_tv);
        logList=findViewById(R.id.mingxi_recycle);
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()){
            case R.id.back_left_tv:
                this.finish();
                break;
        }
    }


    @Override
    public void initListeners() {
        super.initListeners();
        logs=new ArrayList<>();
        logList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        logAdapter=new QuickAdapter<ChangeLogResponse.GoldsChange>(logs) {
            @Override
            public int getLayoutId() {
                return R.layout.coin_log_item;
            }

            @Override
            public void convert(QuickAdapter.VH holder, final ChangeLogResponse.GoldsChange entry, final int position) {
                // The icon is chosen by the first keyword the explain text contains, in this
                // branch order; text with no matching keyword keeps the default qiandao_pic.
                TextView coinCountView=holder.findView(R.id.mingxi_item_coin_tv);

                TextView logTitleView=holder.findView(R.id.coin_type_tv);
                logTitleView.setText(entry.explain);

                TextView logTimeView=holder.findView(R.id.time_tv);
                logTimeView.setText(entry.createTime);

                ImageView typePic=holder.findView(R.id.type_pic);

                // The amount colour is reset on every bind because holders are reused, and one
                // branch below switches it to color_999.
                coinCountView.setTextColor(getColor(R.color.color_681));
                int id=R.mipmap.qiandao_pic;
                if(entry.explain.contains("签到")){
                    id=R.mipmap.qiandao_pic;
                }else if(entry.explain.contains("兑换")){
                    id=R.mipmap.duihuan_pic;
                }else if(entry.explain.contains("登陆")){
                    id=R.mipmap.first_login_pic;
                }else if(entry.explain.contains("淘宝标题搜索") ){
                    id=R.mipmap.tb_title_pic;
                }else if(entry.explain.contains("商品分享") ){
                    id=R.mipmap.spfx_pic;
                } else if(entry.explain.contains("浏览商品") ){
                    id=R.mipmap.llsp_pic;
                }else if(entry.explain.contains("首次授权淘宝账号") ){
                    id=R.mipmap.tbsq_pic;
                }else if(entry.explain.contains("首次绑定手机号") ){
                    id=R.mipmap.bdsj_pic;
                }else if(entry.explain.contains("退单") ){
                    id=R.mipmap.tuidan_icon;
                    coinCountView.setTextColor(getColor(R.color.color_999));
                }else if(entry.explain.contains("首次下单") || entry.explain.contains("每日首购")){
                    id=R.mipmap.mrsg_pic;
                }else if(entry.explain.contains("首次提现")){
                    id=R.mipmap.tixian_icon;
                }else if(entry.explain.contains("邀请好友")){
                    id=R.mipmap.invite_pic;
                }
                typePic.setBackgroundResource(id);
                // The sign depends only on whether change equals "expend"; any other value is
                // shown with a plus sign, so 20 golds spent displays as "-20".
                coinCountView.setText((entry.change.equals("expend")?"-":"+")+entry.golds);
            }
        };
        logList.setHasFixedSize(true);
        logList.setAdapter(logAdapter);
        // The balance comes from the cached user info, not from the log response.
        coinCountView.setText(String.valueOf(MyApplication.getInstance().userInfo.golds));
        // Year and month are captured once here; later months are derived from these by monthParam
        // rather than from a fresh clock read.
        currentYear=new SimpleDateFormat("yyyy").format(new Date());
        currentMonth=new SimpleDateFormat("MM").format(new Date());
        loadLogs(monthParam());
    }

    private String currentYear,currentMonth;
    private int monthOffset=0;

    //往前推monthOffset个月,跨年时年份减一
    private String monthParam(){
        int year=Integer.valueOf(currentYear);
        // Crossing into the previous year: with month "02" and monthOffset 2, month becomes 0 and
        // is rolled to 12 with the year reduced by one. The month is not zero-padded, so "05"
        // yields 5.
        int month=Integer.valueOf(currentMonth)-monthOffset;
        if(month<=0){
            year--;
            month+=12;
        }
        return year+"-"+month;
    }

    public void loadLogs( String month){

        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",String.valueOf(MyApplication.getInstance().userInfo.userId));
        // Only page 1 with up to 100 entries is fetched per month.
        map.put("pages","1");
        map.put("limit","100");
        map.put("month",month);
        map.put("token",MyApplication.getInstance().userInfo.token);
        LoadingDialog.getInstance();
        LoadingDialog.show(this,"Loading...");

        HttpUtils request=new HttpUtils();
        request.url="https://shop.example/api/Goldsshop/goldsLog";
        request.params=map;
        request.responseClass=ChangeLogResponse.class;
        request.readTimeout=10000;
        request.post(new BaseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        ChangeLogResponse response=(ChangeLogResponse)obj;
                        LoadingDialog.getInstance();
                        LoadingDialog.dismiss();
                        if(response.message.equals("请求成功")){
                            logs.addAll(response.changes);
                            logAdapter.notifyDataSetChanged();
                            // The offset advances only on a success message, so each call requests
                            // the month before the previous one. With offsets 0, 1 and 2 that
                            // makes three requests; a failure, an error or any other message ends
                            // the chain early and keeps what was already appended.
                            monthOffset++;
                            if(monthOffset<3){
                                loadLogs(monthParam());
                            }
                        }
                    }

                    @Override
                    public void onError(String jsonStr) {
                        LoadingDialog.getInstance();
                        LoadingDialog.dismiss();
                    }
                });
    }
}
