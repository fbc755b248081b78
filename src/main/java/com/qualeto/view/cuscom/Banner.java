/*
 * A FrameLayout carousel that inflates banner_layout, pages images or fragment_xsqg views through
 * an inner PagerAdapter, and shows either a position counter or a row of dots beneath. Callers
 * hand over a list with setData and then call start, which builds the adapter from the items
 * field, resets the indicator and queues autoplay on a Handler. Pager indexes can run past the
 * list size, and toRealPosition folds them back, so the indicator, the click callback and the
 * relayed page listener all see indexes inside the list. Touches and window detachment pause and
 * resume the autoplay chain.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qualeto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    //布局相关
    private Context context;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view, and autoplay steps run on that thread.
     */
    private Handler handler;
    /**
     * Image items are Integer resource ids or String URLs or file paths; setData replaces this
     * list without copying it.
     */
    private List<?> items;
    private ViewPager viewPager;
    private BannerPagerAdapter adapter;
    private TextView marginView;
    private LinearLayout numLayout, dotLayout;
    private TextView numText;
    /**
     * One ImageView per item, in list order, rebuilt by initDots and indexed by real position in
     * onPageSelected.
     */
    private List<ImageView> dotViews;

    //相关控制标识符
    private int currentPosition, pageCount;
    /**
     * True from startAutoPlay until stopAutoPlay; onDetachedFromWindow saves it to decide whether
     * autoplay resumes on reattach.
     */
    private boolean isRunning = false;
    private final int intervalMillis = 3000;//切换时间间隔

    //自定义属性：此处仅定义数字轮播与点轮播
    private int itemType = 1;//1-Image,其他-fragment_xsqg布局
    private boolean autoPlay = true;//自动轮播
    private boolean isLoop = false;//是否无限轮播
    private boolean isNumberIndicator;//数字指示器
    private int dotWidth, dotHeight;//点的宽高
    private int dotMargin;//点间距
    private int indicatorPaddingBottom;//底部距离
    /**
     * Read each time a page is instantiated, so a change only affects pages created afterwards.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private static final ImageView.ScaleType[] scaleTypes = new ImageView.ScaleType[]{
            ImageView.ScaleType.MATRIX,//1
            ImageView.ScaleType.FIT_XY,//2
            ImageView.ScaleType.FIT_START,//3
            ImageView.ScaleType.FIT_CENTER,//4
            ImageView.ScaleType.FIT_END,//5
            ImageView.ScaleType.CENTER,//6
            ImageView.ScaleType.CENTER_CROP,//7
            ImageView.ScaleType.CENTER_INSIDE};//8
    @DrawableRes
    private int dotNormalRes;                       //点指示器资源
    @DrawableRes
    private int dotSelectedRes;
    @DrawableRes
    private int numBackgroundRes;                   //数字指示器背景
    private int numTextColor, numTextSize;          //数字指示器文字颜色及大小
    private int marginHeight;                       //margin高度
    /**
     * Passed to RoundedCorners as a pixel radius for every image load.
     */
    public int cornerRadius = 1;                    //圆角
    /**
     * Receives real list positions rather than pager indexes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private BannerClickListener bannerClickListener;


    public Banner(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Banner(@NonNull Context context,
                  @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Defaults are raw pixels, e.g. 7x7 px dots with 3 px on each side.
     */
    private void init(Context context, AttributeSet set) {
        this.context = context;
        handler = new Handler();
        items = new ArrayList<>();
        dotViews = new ArrayList<>();
        //获取布局中的属性值
        TypedArray typedArray = context.obtainStyledAttributes(set, R.styleable.app);
        // Unset attributes fall back to the defaults given here: autoplay on, no looping, dot
        // indicator.
        autoPlay = typedArray.getBoolean(R.styleable.app_autoPlay, true);
        isLoop = typedArray.getBoolean(R.styleable.app_isLoop, false);
        isNumberIndicator = typedArray.getBoolean(R.styleable.app_isNumberIndicator, false);
        dotWidth = typedArray.getDimensionPixelSize(R.styleable.app_dotWidth, 7);
        dotHeight = typedArray.getDimensionPixelSize(R.styleable.app_dotHeight, 7);
        dotMargin = typedArray.getDimensionPixelSize(R.styleable.app_dotMargin, 3);
        // Applied as bottom padding to whichever indicator layout is in use.
        indicatorPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.app_indicatorPaddingBottom, 10);
        marginHeight = typedArray.getDimensionPixelSize(R.styleable.app_marginHeight, 0);
        dotNormalRes = typedArray.getResourceId(R.styleable.app_dotNormal, R.drawable.shape_noraml);
        dotSelectedRes = typedArray.getResourceId(R.styleable.app_dotSelected, R.drawable.shape_selected);
        numBackgroundRes = typedArray.getResourceId(R.styleable.app_numBackground, R.drawable.shape_black_10);
        numTextColor = typedArray.getColor(R.styleable.app_numTextColor, Color.WHITE);
        // Read as pixels and later applied in pixel units, so the default 10 means 10 px rather
        // than 10 sp.
        numTextSize = typedArray.getDimensionPixelSize(R.styleable.app_numTextSize, 10);
        // Every attribute has been read by this point; the array must not be used after recycling.
        typedArray.recycle();

        // attachToRoot is true, so the layout's children are added to this Banner and the returned
        // view is this Banner itself.
        View view = LayoutInflater.from(context).inflate(R.layout.banner_layout, this, true);
        viewPager = view.findViewById(R.id.viewpager);
        marginView = view.findViewById(R.id.margin_tv);

        //此处设置margin视图高度
        if (marginHeight > 0) {
            ViewGroup.LayoutParams layoutParams = marginView.getLayoutParams();
            layoutParams.height = marginHeight;
            marginView.setLayoutParams(layoutParams);
        }

        //是否使用数字指示器
        if (isNumberIndicator) {
            // Only the chosen indicator is looked up, so numLayout and numText stay null in dot
            // mode and dotLayout stays null in number mode; later methods branch on
            // isNumberIndicator to reach the one that exists.
            numLayout = view.findViewById(R.id.layout_num);
            numText = view.findViewById(R.id.layout_num_tv);
            numText.setTextColor(numTextColor);
            numText.setTextSize(TypedValue.COMPLEX_UNIT_PX, numTextSize);
            numText.setBackgroundResource(numBackgroundRes);
            numText.setVisibility(VISIBLE);
            numLayout.setPadding(0, 0, 0, indicatorPaddingBottom);
        } else {
            dotLayout = view.findViewById(R.id.layout_dot);
            dotLayout.setPadding(0, 0, 0, indicatorPaddingBottom);
        }
        // Lets the Banner update the indicator and relay real positions for every page change.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Expects a 1-based position: real position 2 with 5 items shows "3/5".
     */
    private void updateNumText(int position) {
        numText.setText(position + "/" + pageCount);
    }

    /**
     * Modulo by the list size, e.g. 3 items and pager index 7 give 7 % 3 = 1; with an empty list
     * there is no valid divisor, which is why onPageScrolled checks the size first.
     */
    private int toRealPosition(int position) {
        return (position) % items.size();
    }

    /**
     * Clears both the list and the layout before adding, so the two stay in step when start runs
     * again; the first dot starts selected.
     */
    private void initDots() {
        dotViews.clear();
        dotLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            params.leftMargin = dotMargin;
            params.rightMargin = dotMargin;
            imageView.setLayoutParams(params);
            dotViews.add(imageView);
            imageView.setImageResource(i == 0 ? dotSelectedRes : dotNormalRes);
            dotLayout.addView(imageView);
        }
    }

    /**
     * Creates one view per pager index on demand and returns that view as the page key.
     */
    final class BannerPagerAdapter extends PagerAdapter {

        /**
         * A single item yields one page. Otherwise autoplay or isLoop yields 800 pages for
         * toRealPosition to fold, e.g. 3 items and page 799 show item 799 % 3 = 1; with both off
         * the pager has exactly one page per item.
         */
        @Override
        public int getCount() {
            if (items.size() == 1) {
                return 1;
            } else if (autoPlay) {
                return 800;
            } else if (isLoop) {
                return 800;
            } else {
                return items.size();
            }
        }

        /**
         * instantiateItem returns the page view itself as the key, so an identity check suffices.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            if (itemType == 1) {
                // Inflated without attaching so the container can add it explicitly further down.
                final ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.banner_item, container, false);
                imageView.setScaleType(scaleType);
                // The listener captures the pager index and reports it folded to a real list
                // position.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerClickListener != null) {
                            bannerClickListener.onItemClick(toRealPosition(position));
                        }
                    }
                });
                //其中的图片可以是本地图片，也可以是网络图片
                if (items.get(toRealPosition(position)) instanceof Integer) {
                    // Integer items load as drawable resource ids, at original size with RGB_565
                    // decoding and corners rounded by cornerRadius pixels.
                    Glide.with(context).load(items.get(toRealPosition(position)))
                            .format(DecodeFormat.PREFER_RGB_565)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)))
                            .into(imageView);
                } else if (items.get(toRealPosition(position)) instanceof String) {
                    // A String containing "http" loads as a URL; any other String is treated as a
                    // file path and wrapped in a file Uri. Both are cached on disk with
                    // DiskCacheStrategy.ALL.
                    Glide.with(context).load(((String) items.get(toRealPosition(position)))
                            .contains("http") ? items.get(toRealPosition(position))
                            : Uri.fromFile(new File((String) items.get(toRealPosition(position))))
                            )
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)))
                            .into(imageView);
                }
                // An item that is neither Integer nor String still gets its ImageView added, with
                // no image loaded.
                container.addView(imageView);
                return imageView;
            } else {
                // These pages receive neither the item data nor the click listener.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_xsqg, container, false);
                container.addView(view);
                return view;
            }
        }

        /**
         * The object is the view returned by instantiateItem, so it can be removed directly.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
        }
    }

    /**
     * Takes a pager index, not a list index, and stores it so autoplay continues from there.
     */
    public final Banner setCurrentPosition(int position) {
        this.currentPosition = position;
        viewPager.setCurrentItem(position);
        return this;
    }

    /**
     * Call before start, because the adapter and indicator read items and pageCount.
     * currentPosition starts at the list size, which toRealPosition maps to item 0 (n % n = 0).
     */
    public final Banner setData(List<?> items) {
        this.items = items;
        pageCount = items.size();
        currentPosition = this.items.size();
        return this;
    }

    /**
     * An empty list removes the adapter. Otherwise the pager would keep 800 pages and
     * toRealPosition would divide by zero.
     */
    private void initAdapter() {
        if (items.size() > 0) {
            // A fresh adapter on each call, so every page is rebuilt from the current items.
            adapter = new BannerPagerAdapter();
            viewPager.setAdapter(adapter);
        } else {
            viewPager.setAdapter(null);
        }
    }

    /**
     * Resets the indicator to the first item, as "1/n" or with the first dot selected, and
     * restarts the autoplay interval.
     */
    public final void start() {
        initAdapter();
        if (isNumberIndicator) {
            updateNumText(1);
        } else {
            initDots();
        }
        startAutoPlay();
    }

    /**
     * Moves one pager index forward and reposts itself every intervalMillis. The chain ends when
     * autoPlay is false or the list is empty, or when stopAutoPlay removes it.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && items.size() != 0) {
                viewPager.setCurrentItem(++currentPosition);
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    /**
     * A queued move is replaced, so a second chain never advances the pager twice per interval.
     */
    public final void startAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
        handler.postDelayed(autoPlayRunnable, intervalMillis);
        isRunning = true;
    }

    public final void stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
        isRunning = false;
    }

    /**
     * Pauses autoplay while a finger is down or moving and restarts the full interval on release,
     * so no automatic page change lands mid-drag; the event still reaches the pager.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // a parent took the gesture over
                startAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Autoplay that was running stops while the banner is off the window, and comes back with it. */
    private boolean playingWhenDetached;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Captured before stopAutoPlay clears isRunning.
        playingWhenDetached = isRunning;
        stopAutoPlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playingWhenDetached) startAutoPlay();
    }

    /**
     * Counts list items, not pager pages; 0 when items is null.
     */
    public int getBannerSize() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public boolean getIsRun() {
        return isRunning;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Positions are folded to real indexes, and nothing is relayed while the list is empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            if (items.size() != 0) {
                pageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }
    }

    /**
     * Records the pager index so autoplay continues from the page the user landed on, then moves
     * the indicator. For example, 4 items and pager index 9 give real index 1, so the counter
     * shows "2/4" or the second dot is selected. The dotViews size check skips the loop body
     * before initDots has run.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        if (isNumberIndicator) {
            updateNumText(toRealPosition(position) + 1);
        } else {
            for (int i = 0; i < pageCount; i++) {
                if (dotViews.size() > 0) {
                    dotViews.get(i).setImageResource((i == (toRealPosition(position))) ? dotSelectedRes : dotNormalRes);
                }
            }
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(toRealPosition(position));
        }
    }

    /**
     * Receives the real list position of the clicked image.
     */
    public interface BannerClickListener {
        void onItemClick(int position);
    }

    /**
     * Read at click time, so it can be set before or after the pages exist.
     */
    public void setBannerClicklistener(BannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    /**
     * A later call replaces the earlier listener; it receives real positions, not pager indexes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}
