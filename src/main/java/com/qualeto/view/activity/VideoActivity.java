/*
 * Shows a full-screen vertical feed of product videos, opening at the index passed in the intent
 * and playing one page at a time. MyLayoutManager reports page changes through its listener. The
 * activity then plays child 0 of the RecyclerView and stops the child being released, so playItem
 * and pauseItem address attached children, not adapter positions. A separate request fills
 * productList, and on every page change a five-entry window of it is fed to the TextSwitcher
 * ticker. Pull-to-refresh and load-more fetch pages through ShoppingService into videoList,
 * setting pendingPlay on the layout manager before the adapter is notified.
 */
package com.qualeto.view.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.qualeto.R;
import com.qualeto.animation.TextSwitcherAnimator;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.ChannelResponse;
import com.qualeto.model.NameResponse;
import com.qualeto.model.TextSwitcherItem;
import com.qualeto.model.ChannelResponse.ChannelData.GoodsFeed.FeedItem;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.StringUtil;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.ArrowTextView;
import com.qualeto.view.cuscom.CircleShapeImageView;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;
import com.qualeto.view.video.LoveLayout;
import com.qualeto.view.video.MyLayoutManager;
import com.qualeto.view.video.VideoPageListener;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener{

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter mAdapter;
    /**
     * Adapter index to open at, from the "video_position" extra; it also decides the second
     * MyLayoutManager argument, which is true whenever the index is not 0.
     */
    private int position;
    private String categoryId;
    private String sortType;

    List<FeedItem> videoList = new ArrayList<>();
    private List<TextSwitcherItem> textList = new ArrayList<>();
    List<NameResponse.NameItem> productList = new ArrayList<>();

    private TextSwitcherAnimator animation;
    private TextSwitcher textSwitcher;

    //防止滑动后播放或暂停先前条目视频
    private int currentPosition = 0;

    MyLayoutManager layoutManager;

    /**
     * Paging cursor sent to loadTrillList, starting at 2 for the first load-more. onRefresh sets
     * it to 1, which also makes the next success clear videoList, and every successful load
     * overwrites it with goodsFeed.minId instead of incrementing it.
     */
    private int pageIndex = 2;

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarTransparent(this, false, null);
        position = getIntent().getIntExtra("video_position",0);
        categoryId = getIntent().getStringExtra("cid");
        sortType = getIntent().getStringExtra("sort");
        // The caller must put a serializable List of FeedItem under "videoList"; if the extra is
        // missing, addAll receives null and throws.
        videoList.addAll((List<FeedItem>) getIntent().getSerializableExtra("videoList"));
        recyclerView = findViewById(R.id.recycler);

        layoutManager = new MyLayoutManager(this,position != 0);
        mAdapter = new MyAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        layoutManager.listener = new VideoPageListener() {
            @Override
            public void onVideoPlay(int pos,boolean toBottom) {
                Log.e("douyin","选择位置:"+pos+" 下一页:"+toBottom);
                // Ticker window start derived from the page: page 3 gives 3*5%200 = 15, so entries
                // 15..19 (modulo the product count) are shown; page 40 wraps back to 0.
                refreshTextSwitcher(pos*5%200);
               // Always plays child 0, so after a page change the visible page must be the first
               // attached child; playItem records 0 in currentPosition.
               playItem(0);
            }

            @Override
            public void onVideoRelease(boolean isNext,int pos) {
                Log.e("douyin","释放位置:"+pos+" 下一页:"+isNext);
                // Picks which attached child to stop: 1 when scrolling back (isNext false) from a
                // pos other than 0, otherwise 0. E.g. isNext=false, pos=3 gives 1; isNext=false,
                // pos=0 gives 0; isNext=true always gives 0.
                int childPosition = !isNext && pos == 0 ? 0 : !isNext ? 1 : 0;
                pauseItem(childPosition);
            }
        };
        recyclerView.scrollToPosition(position);

        textSwitcher = findViewById(R.id.dhh_textswitcher);
        // Factory for the views the TextSwitcher alternates between: white 11sp text, vertically
        // centred, with padding and a drawable gap, on the shape_black_10 background.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView dataView = new TextView(VideoActivity.this);
                dataView.setTextColor(getResources().getColor(R.color.white));
                dataView.setTextSize(11);
                dataView.setCompoundDrawablePadding(10);
                dataView.setPadding(8, 6, 10, 6);
                dataView.setGravity(Gravity.CENTER_VERTICAL);
                dataView.setBackground(getDrawable(R.drawable.shape_black_10));
                return dataView;
            }
        });
        refreshLayout = findViewById(R.id.video_refreshLayout);
        // The activity itself handles both load-more and refresh callbacks.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Builds a five-entry window of productList starting at pos and wrapping with modulo; e.g.
     * with 7 products and pos 5 the entries are indices 5, 6, 0, 1, 2. Returns early until the
     * product request has delivered items. The first call creates and starts the animator; later
     * calls hand it the refilled list and rebuild its animations.
     */
    public void refreshTextSwitcher(int pos){
        if (productList.size() == 0)
            return;

        // textList is the same list object the animator was given, so it is cleared and refilled
        // in place instead of replaced.
        textList.clear();
        for (int i = pos; i < pos + 5; i++) {
            textList.add(new TextSwitcherItem(productList.get(i % productList.size()).name,productList.get(i % productList.size()).imgUrl));
        }
        if (animation == null) {
            animation = new TextSwitcherAnimator(this, textSwitcher, textList);
            animation.startScrolling();
        } else {
            if (textList == null) {
                Log.w("TextSwitcherAnimation", "texts is null");
                return;
            }
            animation.items = textList;
            animation.setupAnimations();
        }
    }

    @Override
    public void handleEvent(Payload payload) {
        // Closes this screen on the "finish"/"toFirst" event; payload.title and payload.subtitle
        // must be non-null or equals throws.
        super.handleEvent(payload);
        // 跳转至首页时关闭当前页面
        if (payload.title.equals("finish") && payload.subtitle.equals("toFirst")) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        
        // Fetches the ticker's product list once, when listeners are set up.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = "https://shop.example/api/informs/isSimulatePurchaseList";
        httpUtils.responseClass = NameResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                NameResponse nameResponse = (NameResponse) o;
                // Only statusCode 1 with a non-empty list is used: items are appended and the
                // ticker starts at window 0.
                if (nameResponse.statusCode == 1) {
                    if (nameResponse.items.size() > 0) {
                        //产品列表
                        productList.addAll(nameResponse.items);
                        refreshTextSwitcher(0);
                    }
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes loadRankList treat the next success as page one and clear
        // videoList.
        pageIndex = 1;
        loadRankList();
        // finishRefresh runs right after the request is started, not when its result arrives, so
        // the indicator stops before new data appears.
        this.refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Uses the current pageIndex, last set from the server's minId; finishLoadMore likewise
        // runs before the response.
        loadRankList();
        this.refreshLayout.finishLoadMore();
    }

    private void loadRankList() {
        // Requests 20 items of the "rank" feed for the category and sort this screen was opened
        // with, at the current pageIndex.
        ShoppingService.getInstance().loadTrillList("rank", categoryId, sortType, pageIndex, "20", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ChannelResponse channelResponse = (ChannelResponse) result;
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
                if (channelResponse.statusCode == 1) {
                    if (channelResponse.data.goodsFeed != null) {
                        // Page 1 replaces the list; any other page appends to it.
                        if (pageIndex == 1) {
                            videoList.clear();
                        }

                        // The next request continues from the server-supplied minId, not from
                        // pageIndex + 1.
                        pageIndex = channelResponse.data.goodsFeed.minId;
                        videoList.addAll(channelResponse.data.goodsFeed.items);
                        // Raised before notifyDataSetChanged so the flag is already set when the
                        // resulting layout pass runs.
                        layoutManager.pendingPlay = true;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String error) {
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
                System.out.println("获取热推商品列表接口请求异常==>>"+error);
            }
        });
    }

    /**
     *暂停
     * @param position
     */
    final void pauseItem(int position) {
        // position indexes currently attached children via getChildAt; if no child exists there,
        // itemView is null and findViewById throws.
        View itemView = recyclerView.getChildAt(position);
        final VideoView videoView = itemView.findViewById(R.id.video_view);
        final ImageView thumbImage = itemView.findViewById(R.id.img_thumb);
        final ImageView playIcon = itemView.findViewById(R.id.img_play);

        // stopPlayback ends the session instead of pausing; the thumbnail is faded back to full
        // opacity to cover the view and the play icon is hidden.
        videoView.stopPlayback();
        thumbImage.animate().alpha(1).start();
        playIcon.animate().alpha(0f).start();

    }

    /**
     * 播放
     * @param position
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void playItem(int position) {
        // Recorded so onPause and onRestart stop and restart the same child.
        currentPosition = position;
        final View itemView = recyclerView.getChildAt(position);
        final VideoView videoView = itemView.findViewById(R.id.video_view);
        final ImageView playIcon = itemView.findViewById(R.id.img_play);
        playIcon.animate().alpha(0f).start();
        final ImageView thumbImage = itemView.findViewById(R.id.img_thumb);
        RelativeLayout rootView = itemView.findViewById(R.id.root_view);
        // One-slot array so the anonymous listener can store the MediaPlayer it receives.
        final MediaPlayer[] mMediaPlayer = new MediaPlayer[1];

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        // Any info event from the player turns on looping and fades the thumbnail out over 200 ms,
        // so the cover image stays until the player reports something.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                System.out.println("playVideo22====="+position);
                mMediaPlayer[0] = mp;
                mp.setLooping(true);
                thumbImage.animate().alpha(0).setDuration(200).start();
                return false;
            }
        });
        // Starts the path set in onBindViewHolder; nothing here sets the path again.
        videoView.start();

        // A tap pauses when playing and shows the play icon, otherwise resumes and hides it; the
        // play icon gets the same toggle.
        videoView.setOnClickListener(new View.OnClickListener() {
            boolean selected = true;

            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playIcon.animate().alpha(1f).start();
                    videoView.pause();
                    selected = false;
                } else {
                    playIcon.animate().alpha(0f).start();
                    videoView.start();
                    selected = true;
                }
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            boolean selected = true;

            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playIcon.animate().alpha(1f).start();
                    videoView.pause();
                    selected = false;
                } else {
                    playIcon.animate().alpha(0f).start();
                    videoView.start();
                    selected = true;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // animation stays null if the product request never delivered items, hence the check.
        if (animation != null) {
            animation.stopScrolling();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Calls playItem again on the recorded child, because onPause stopped it with stopPlayback
        // rather than pausing it.
        playItem(currentPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the current child whenever the screen leaves the foreground.
        pauseItem(currentPosition);
    }

    /**
     * Binds one FeedItem per full-screen page from the activity's videoList. Item count reads
     * videoList directly, so every change to that list must be followed by a notify call.
     */
    final class MyAdapter extends RecyclerView.Adapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Only the path is set; playback begins later in playItem when this page is child 0.
            viewHolder.videoView.setVideoPath(videoList.get(position).videoUrl);

            // 标题
            SpannableString content = new SpannableString("  " + videoList.get(position).shortTitle);
            Drawable d;
            // shopType "B" selects one badge and any other value the other; a null shopType
            // throws.
            if (videoList.get(position).shopType.equals("B")) {
                d = context.getDrawable(R.mipmap.tiaomao);
            } else {
                d = context.getDrawable(R.mipmap.type_taobao_pic);
            }
            // An ImageSpan drawable needs bounds to be drawn, so the drawable's minimum size is
            // used.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(d);
            // The span covers character 0, the first of the two leading spaces, so the badge
            // appears in place of that space.
            content.setSpan(imageSpan, 0, 1, 1);
            viewHolder.titleText.setText(content);

            // 原价
            viewHolder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // setFlags replaces every paint flag with strike-through plus anti-alias; it is
            // reapplied on each bind because holders are recycled.
            viewHolder.priceText.setText(String.format("¥%s", StringUtil.formatNumber(videoList.get(position).itemPrice)));

            // 券后
            viewHolder.couponText.setText(String.format(getString(R.string.couponPrice), videoList.get(position).couponMoney));
            // 赚
            String rebate = StringUtil.formatDecimal(Double.parseDouble(videoList.get(position).tkMoney) * MyApplication.getInstance().fanliRate, 2);
            // rebate is tkMoney times the app-wide fanliRate, formatted to 2 decimals; e.g. 3.5 at
            // rate 0.6 gives 2.1. The rebate string is parsed back for the final price endPrice
            // minus rebate, e.g. 19.9 − 2.1 = 17.8, shown in both the price and buy labels.
            // tkMoney and endPrice must parse as doubles or the bind throws.
            viewHolder.rebateText.setText(String.format("返%1$s", rebate));
            // 赚渐变背景
            LinearGradient linearGradient = new LinearGradient(0, 0, viewHolder.rebateText.getPaint().getTextSize() * viewHolder.rebateText.getText().length(), 0, Color.parseColor("#FF66E5"), Color.parseColor("#A64CFF"), Shader.TileMode.CLAMP);
            viewHolder.rebateText.getPaint().setShader(linearGradient);
            // Redraws so the new shader takes effect.
            viewHolder.rebateText.invalidate();
             // 分享赚
            viewHolder.shareText.setText(String.format("分享赚¥%1$s", rebate));
            // 到手价
            viewHolder.endPriceText.setText(StringUtil.formatNumber(Double.parseDouble(videoList.get(position).endPrice) - Double.parseDouble(rebate)));
            // 立即购买
            viewHolder.buyText.setText(String.format("立即抢购¥%s", StringUtil.formatNumber(Double.parseDouble(videoList.get(position).endPrice) - Double.parseDouble(rebate))));

            // Counts under 5000 get StringUtil.randomInt added and written back into the item, so
            // the raised value persists; each later bind while still under 5000 adds again.
            if (Integer.parseInt(videoList.get(position).videoLikeCount) < 5000){
                videoList.get(position).videoLikeCount = String.valueOf(Integer.parseInt(videoList.get(position).videoLikeCount) + StringUtil.randomInt());
            }
            viewHolder.likeCountText.setText(StringUtil.formatWan(videoList.get(position).videoLikeCount));
            // 图片
            GlideUtils.loadRounded(context,videoList.get(position).itemPicUrl, 1, viewHolder.goodsPic);
            // The cover image is loaded from videoUrl, the same source the VideoView plays.
            GlideUtils.loadFitWidth(context, videoList.get(position).videoUrl, viewHolder.thumbImage);

            // Listeners capture the bind-time position: buy goes through buyItem, share opens the
            // detail screen.
            viewHolder.buyText.setOnClickListener(v -> buyItem(position, v));
            viewHolder.shareText.setOnClickListener(v -> openDetail(position, v));
            // Liked state is kept on the FeedItem, so a recycled holder shows the item's own
            // state.
            viewHolder.likeIcon.setSelected(videoList.get(position).liked);
            viewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles, mirrors the new state into the item, and moves its count by one;
                    // liking also restarts the heart animation from heartIndex 0 on the
                    // LoveLayout's handler.
                    viewHolder.likeIcon.setSelected(!viewHolder.likeIcon.isSelected());
                    videoList.get(position).liked = viewHolder.likeIcon.isSelected();
                    if (viewHolder.likeIcon.isSelected()) {
                        LoveLayout loveLayout = viewHolder.loveLayout;
                        loveLayout.heartIndex = 0;
                        loveLayout.handler.post(loveLayout.heartRunnable);
                        videoList.get(position).videoLikeCount = String.valueOf(Integer.parseInt(videoList.get(position).videoLikeCount) + 1);
                    } else {
                        videoList.get(position).videoLikeCount = String.valueOf(Integer.parseInt(videoList.get(position).videoLikeCount) - 1);
                    }
                    // Writes the updated count string straight into the label.
                    viewHolder.likeCountText.setText(videoList.get(position).videoLikeCount);
                }
            });

        }

        /**
         * Opens ProductDetailsActivity with the item id as a string and platform "tb".
         */
        private void openDetail(int position, View view) {
            Intent intent = new Intent(VideoActivity.this, ProductDetailsActivity.class);
            intent.putExtra("goodsID",String.valueOf(videoList.get(position).itemId));
            intent.putExtra("platform","tb");
            startActivity(intent);
        }

        /**
         * Returns unless CommonUtils.checkLogin passes. activityId is the text after the first
         * "activityId=" up to the next "&", or empty if absent; e.g. "x?activityId=abc&y=1" gives
         * "abc".
         */
        private void buyItem(int position, View view) {
            if (!CommonUtils.checkLogin(VideoActivity.this, true)) {
                return;
            }

            String couponUrl = videoList.get(position).couponUrl;
            String activityID = couponUrl.contains("activityId=") ? couponUrl.split("activityId=")[1] : "";
            if (activityID.contains("&")) {
                activityID = activityID.split("&")[0];
            }

            ShoppingService.getInstance().buyTaobaoItem(VideoActivity.this,videoList.get(position).itemId,activityID);
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        /**
         * Looks up the item_view_pager views once per holder; playItem and pauseItem find the same
         * ids again on the attached child.
         */
        public  class ViewHolder extends RecyclerView.ViewHolder {
            ImageView likeIcon,thumbImage;
            VideoView videoView;
            ImageView playIcon;
            CircleShapeImageView goodsPic;
            TextView titleText, endPriceText, priceText, rebateText, shareText, buyText, likeCountText;
            ArrowTextView couponText;
            LoveLayout loveLayout;
            RelativeLayout rootView;

            public ViewHolder(View itemView) {
                super(itemView);
                likeIcon = itemView.findViewById(R.id.zan_iv);
                thumbImage = itemView.findViewById(R.id.img_thumb);
                videoView = itemView.findViewById(R.id.video_view);
                playIcon = itemView.findViewById(R.id.img_play);
                goodsPic = itemView.findViewById(R.id.goods_pic_iv);
                titleText = itemView.findViewById(R.id.goods_title_tv);
                rebateText = itemView.findViewById(R.id.fan_tv);
                endPriceText = itemView.findViewById(R.id.itemendprice_tv);
                priceText = itemView.findViewById(R.id.itemprice_tv);
                couponText = itemView.findViewById(R.id.couponmoney_tv);
                shareText = itemView.findViewById(R.id.share_tv);
                buyText = itemView.findViewById(R.id.goto_buy_tv);
                loveLayout = itemView.findViewById(R.id.id_love_layout);
                rootView = itemView.findViewById(R.id.root_view);
                likeCountText = itemView.findViewById(R.id.dhh_zan_tv);
            }
        }
    }


}
