/*
 * Builds the shopping home screen and keeps its sections filled and animated. initView binds every
 * view, adapter and listener once; loadData, and the pull-to-refresh handler after it, fetch the
 * hot-entry grid, flash-sale sessions with their promo flippers, the top banner, the free-order
 * block and a video strip, and each callback writes into the lists and views that initView
 * created, so it must run first. handleEvent turns EventBus payloads into countdown digits,
 * app-bar moves and pager height changes. A shared Handler drives the flash-sale auto-slide, and
 * currentPage, flashSaleFragments and countDownTimer carry state between the loaders, the pager
 * and the countdown.
 */
package com.qualeto.view.frament;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.qualeto.R;
import com.qualeto.callback.ResultCallback;
import com.qualeto.callback.ScrollCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.ActivityResponse;
import com.qualeto.model.BannerResponse;
import com.qualeto.model.ChannelResponse;
import com.qualeto.model.FlashSaleResponse;
import com.qualeto.model.ListResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.EventCountdown;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.BackgroundTarget;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.ImageSizeListener;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.StringUtil;
import com.qualeto.view.activity.DhhListActivity;
import com.qualeto.view.activity.VideoActivity;
import com.qualeto.view.activity.WebViewActivity;
import com.qualeto.view.adapter.MyViewPagerAdapter;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.adapter.ViewPagerFragmentAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.Banner;
import com.qualeto.view.cuscom.ChildViewPager;
import com.qualeto.view.cuscom.ObservableScrollView;
import com.qualeto.view.cuscom.ProgressbarView;
import com.qualeto.view.cuscom.ShadowDrawable;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import org.greenrobot.eventbus.EventBus;

public class HomePageFragment extends BaseLazyLoadFragment
{
	/**
	 * Flash-sale page counter that autoSlideTask increments without bound; setFlashSalePage
	 * reduces it modulo the session count, and a page selection resets it to the real index.
	 */
	private int currentPage = 0;
	/**
	 * One XsqgFragment per flash-sale round, rebuilt on each successful loadFlashSale and shared
	 * with flashSaleAdapter.
	 */
	List<Fragment> flashSaleFragments = new ArrayList<>();

	/**
	 * Only one countdown is kept; loadFlashSale cancels the old one before starting another, and
	 * onDestroy cancels it.
	 */
	EventCountdown countDownTimer = null;

	ProgressbarView progressBar;
	ObservableScrollView scrollView;

	/**
	 * Runs autoSlideTask on the main thread; touches and reloads remove queued runs before posting
	 * a new one.
	 */
	Handler handler = new Handler();

	private TabLayout homeTabLayout;
	private ChildViewPager homeViewPager;
	private ViewPagerFragmentAdapter tabPagerAdapter;
	private ArrayList<Fragment> tabFragments = new ArrayList<>();

	Banner banner;

	private AppBarLayout appBarLayout;

	SmartRefreshLayout refreshLayout;

	private TextView dhhRightTv;

	private ImageView floatingButton;

	private SimpleDraweeView activityImage;

	private RecyclerView hotRecycler;
	QuickAdapter<ListResponse.ListData.ListEntry> hotAdapter;
	List<ListResponse.ListData.ListEntry> hotItems;

	private TextView hourTv, minuteTv, secondTv;

	private ViewPager flashSaleViewPager;
	MyViewPagerAdapter flashSaleAdapter;

	private SimpleDraweeView dhhLeftIv;

	private RecyclerView dhhRecycler;
	QuickAdapter<ChannelResponse.ChannelData.GoodsFeed.FeedItem> dhhAdapter;
	List<ChannelResponse.ChannelData.GoodsFeed.FeedItem> dhhItems;

	String flashSaleUrl;
	private RelativeLayout activityLayout;
	/**
	 * Last value given to setUserVisibleHint; the app-bar listener reads it before restarting
	 * banner auto-play.
	 */
	private boolean visibleToUser;

	TextView slot1TimeTv, slot1StateTv, slot2TimeTv, slot2StateTv, slot3TimeTv, slot3StateTv;

	private LinearLayout vflpLayout;

	LinearLayout homeLayout;

	LinearLayout slot1Layout, slot2Layout, slot3Layout;
	Banner pphhBanner;
	ViewFlipper zszFlipper1, zszFlipper2, jhsFlipper1, jhsFlipper2;

	private ActivityResponse.ActivityDetail freeOrder;

	private String[] tabTitles = {"淘宝精选", "京东精选", "拼多多精选", "唯品会精选"};
	/**
	 * Tag of the selected bottom tab, sent with the load-more event; it starts at the first tab
	 * and onPageSelected updates it.
	 */
	String currentTabTag = "home_bottom_tb";

	/**
	 * Unit sizes in seconds for splitting the countdown into hours, minutes and seconds in
	 * handleEvent.
	 */
	long hourUnit = 60 * 60;
	long minuteUnit = 60L;
	long secondUnit = 1L;

	/**
	 * Pads each countdown part to two digits, so 5 shows as "05" and 12 as "12".
	 */
	private DecimalFormat timeFormat = new DecimalFormat("00");
	private LinearLayout flashSaleLayout;

	private ViewFlipper activityFlipper;

	/**
	 * Background colours of the banner page last selected; the app-bar listener resends them when
	 * the banner is back on screen.
	 */
	List<String> topColors = new ArrayList<>();

	/**
	 * Starts every home-section request at once; the loading dialog shown here is dismissed only
	 * by the loadFlashSale callbacks.
	 */
	@Override
	public final void loadData() {
		LoadingDialog.getInstance();
		LoadingDialog.show(activity, "Loading...");

		// 获取热门列表
		loadHotList();

		// 加载限时抢购
		loadFlashSale();

		// 加载首页Banner
		loadBanners();

		// 加载首页视频好货
		ShoppingService.getInstance().loadTrillList("rank", "0", "3", 0, "10", new ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				ChannelResponse resp= (ChannelResponse) response;
				// Only a status code of 1 replaces the video strip, so a failed answer leaves the
				// old items on screen.
				if (resp.statusCode == 1)
				{
					dhhItems.clear();
					dhhItems.addAll(resp.data.goodsFeed.items);
					dhhAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String msg) {

			}
		});

		// 0元免单
		loadFreeOrder();
	}

	public final void setFlashSalePage(int item) {
		if (flashSaleFragments.isEmpty()) return; // no sessions loaded yet
		// Example: with three sessions, item 7 gives page 7 % 3 = 1, so only the second slot
		// layout is selected.
		flashSaleViewPager.setCurrentItem(item % flashSaleFragments.size());
		slot1Layout.setSelected(item % flashSaleFragments.size() == 0 ? true : false);
		slot2Layout.setSelected(item % flashSaleFragments.size() == 1 ? true : false);
		slot3Layout.setSelected(item % flashSaleFragments.size() == 2 ? true : false);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_home_page;
	}

	/**
	 * "top" sets the bar offset to 0, fully expanded, and any other value moves it up by its own
	 * height to collapse it; nothing happens unless the layout's behavior is an
	 * AppBarLayout.Behavior.
	 */
	private void scrollAppBar(String which)
	{
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
		CoordinatorLayout.Behavior behavior = lp.getBehavior();

		if (behavior instanceof AppBarLayout.Behavior)
		{
			AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
			if (which.equals("top"))
			{
				appBarLayoutBehavior.setTopAndBottomOffset(0);
				floatingButton.setVisibility(View.GONE);

				// Tells other listeners that the page jumped to the top, after the floating button
				// has been hidden.
				EventBus.getDefault().post(new Payload("home_to_top", "home_to_top"));
			}
			else
			{
				appBarLayoutBehavior.setTopAndBottomOffset(-appBarLayout.getHeight());
			}
		}
	}

	/**
	 * Ends the analytics page view under this class name, paired with onPageStart in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The slide loop and the flash-sale countdown would otherwise outlive the page.
		handler.removeCallbacks(autoSlideTask);
		if (countDownTimer != null) countDownTimer.cancelTimer();
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(getClass().getName());
	}

	/**
	 * May run before initView, when banner is still null, so the flag is stored first and the
	 * auto-play change is skipped.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		visibleToUser = isVisibleToUser;

		if (banner == null)
			return;

		if (isVisibleToUser)
		{
			banner.startAutoPlay();
		}
		else
		{
			banner.stopAutoPlay();
		}
	}

	public static HomePageFragment newInstance()
	{
		return new HomePageFragment();
	}

	/**
	 * Sets up the bottom tabs, the hot grid, the flash-sale pager, the app bar, the banners and
	 * the video strip, then the refresh handlers; the loaders fill these later.
	 */
	@Override
	public final void initView(View rootView) {
		// Cleared first so a second call does not leave duplicate tab fragments.
		tabFragments.clear();
		tabFragments.add(HomeBottomFragment.newInstance("tb"));
		tabFragments.add(HomeBottomFragment.newInstance("jd"));
		tabFragments.add(HomeBottomFragment.newInstance("pdd"));
		tabFragments.add(HomeBottomFragment.newInstance("wph"));

		homeTabLayout = rootView.findViewById(R.id.home_bottom_tab);
		homeViewPager = rootView.findViewById(R.id.viewPager);
		tabPagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), tabFragments, tabTitles);
		// The limit equals the tab count, so all four bottom fragments stay alive while the user
		// switches tabs.
		homeViewPager.setOffscreenPageLimit(tabFragments.size());
		homeViewPager.setAdapter(tabPagerAdapter);
		homeTabLayout.setupWithViewPager(homeViewPager);
		homeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			// Maps the page index to the tag posted on load-more; an index outside 0 to 3 keeps
			// the old tag.
			@Override
			public void onPageSelected(int i) {
				switch (i)
				{
					case 0:
						currentTabTag = "home_bottom_tb";
						break;

					case 1:
						currentTabTag = "home_bottom_jd";
						break;

					case 2:
						currentTabTag = "home_bottom_pdd";
						break;

					case 3:
						currentTabTag = "home_bottom_wph";
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		hotRecycler = rootView.findViewById(R.id.hot_recycler);
		progressBar = rootView.findViewById(R.id.progressbar);
		scrollView = rootView.findViewById(R.id.scrollview);
		scrollView.setScrollViewListener(new ScrollCallback() {
			@Override
			public void onScroll(ObservableScrollView scrollView) {
				// Turns horizontal scroll into a start percent for the custom bar; scrollX 300 on
				// a 1500 px wide child gives 0.2, so 20.
				int scrollX = scrollView.getScrollX();
				float width= HomePageFragment.this.scrollView.getChildAt(0).getMeasuredWidth();
				float ratio = scrollX / width;
				int percent = (int) (ratio * 100);
				progressBar.setStartX(percent);
			}
		});

		hotItems = new ArrayList<>();

		// Eight-column grid with horizontal scrolling turned off for the layout manager.
		hotRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 8) {
			@Override
			public boolean canScrollHorizontally() {
				return false;
			}
		});

		hotAdapter = new QuickAdapter<ListResponse.ListData.ListEntry>(hotItems) {
			@Override
			public int getLayoutId() {
				return R.layout.hot_text_item;
			}

			@Override
			public void convert(VH holder, final ListResponse.ListData.ListEntry o, int position) {
				TextView hotTv = holder.findView(R.id.hot_tv);
				hotTv.setText(o.title);

				ImageView topIv = holder.findView(R.id.top_iv);
				// The badge sits a tenth of the screen width from the left, so 108 px on a 1080 px
				// screen.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(CommonUtils.getScreenSize(activity, "screenWidth") / 10, 0, 0, 0);
				topIv.setLayoutParams(params);
				// Hidden by default because holders are reused; only the four titles below show an
				// animated badge.
				topIv.setVisibility(View.GONE);

				if (o.title.equals("唯品会"))
				{
					topIv.setVisibility(View.VISIBLE);
					Glide.with(activity).load(Integer.valueOf(R.mipmap.wph_gif))
							.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(topIv);
				}
				else if (o.title.equals("实时线报"))
				{
					topIv.setVisibility(View.VISIBLE);
					Glide.with(activity).load(Integer.valueOf(R.mipmap.ssxb_gif))
							.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(topIv);
				}
				else if (o.title.equals("外卖"))
				{
					topIv.setVisibility(View.VISIBLE);
					Glide.with(activity).load(Integer.valueOf(R.mipmap.waimai_gif))
							.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(topIv);
				}
				else if (o.title.equals("签到"))
				{
					topIv.setVisibility(View.VISIBLE);
					Glide.with(activity).load(Integer.valueOf(R.mipmap.qiandao_gif))
							.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(topIv);
				}

				RelativeLayout layout = holder.findView(R.id.first_hot_rl);
				// Each entry is a fifth of the screen wide, 216 px on a 1080 px screen.
				LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(CommonUtils.getScreenSize(activity, "screenWidth") / 5,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(_params);

				ImageView hot_iv = holder.findView(R.id.hot_iv);
				// Icons ending in "webp" go to the Fresco view and all others to the ImageView
				// through Glide, and the unused view is hidden.
				hot_iv.setVisibility(o.iconUrl.endsWith("webp") ? View.GONE : View.VISIBLE);

				SimpleDraweeView hot_sv = holder.findView(R.id.hot_sv);
				hot_sv.setVisibility(o.iconUrl.endsWith("webp") ? View.VISIBLE : View.GONE);

				if (o.iconUrl.endsWith("webp"))
				{
					CommonUtils.loadDraweeImage(hot_sv, o.iconUrl);
				}
				else
				{
					Glide.with(activity).load(o.iconUrl).format(DecodeFormat.PREFER_RGB_565)
							.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
							.error(R.mipmap.goods_error_icon)
							.into(hot_iv);
				}

				// A click needs a login; if checkLogin fails the entry is not opened.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.checkLogin(activity, true))
							return;

						openItem(o.type, o.title, o.tags, o.linkUrl);
					}
				});
			}
		};
		// Change animations are turned off so that notifyDataSetChanged rebinds rows without a
		// cross-fade.
		hotAdapter.setHasStableIds(true);
		((SimpleItemAnimator) hotRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
		hotRecycler.setAdapter(hotAdapter);

		activityFlipper = rootView.findViewById(R.id.vflp_activity);
		vflpLayout = rootView.findViewById(R.id.vflp_layout);

		activityImage = rootView.findViewById(R.id.huodong);
		activityLayout = rootView.findViewById(R.id.activity_rl);

		slot1Layout = rootView.findViewById(R.id.xsqg_layout1);
		slot1TimeTv = rootView.findViewById(R.id.xsqg_time1_tv);
		slot2Layout = rootView.findViewById(R.id.xsqg_layout2);
		slot2TimeTv = rootView.findViewById(R.id.xsqg_time2_tv);
		slot3Layout = rootView.findViewById(R.id.xsqg_layout3);
		slot3TimeTv = rootView.findViewById(R.id.xsqg_time3_tv);

		hourTv = rootView.findViewById(R.id.xsqg_hour_tv);
		minuteTv = rootView.findViewById(R.id.xsqg_min_tv);
		secondTv = rootView.findViewById(R.id.xsqg_sec_tv);

		slot1StateTv = rootView.findViewById(R.id.xsqg1_tv);
		slot2StateTv = rootView.findViewById(R.id.xsqg2_tv);
		slot3StateTv = rootView.findViewById(R.id.xsqg3_tv);

		// The background image is loaded as an RGB_565 bitmap with 10 px rounded corners and set
		// on the layout through BackgroundTarget.
		flashSaleLayout = rootView.findViewById(R.id.xsqg_linear);
		Glide.with(activity)
				.asBitmap()
				.load(Integer.valueOf(R.mipmap.xsqg_bg))
				.format(DecodeFormat.PREFER_RGB_565)
				.apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
				.into(new BackgroundTarget(flashSaleLayout));

		flashSaleViewPager = rootView.findViewById(R.id.home_xsqg_viewpager);
		flashSaleAdapter = new MyViewPagerAdapter(getChildFragmentManager(), flashSaleFragments);
		flashSaleViewPager.setAdapter(flashSaleAdapter);
		// Dragging the pager pauses the auto-slide; on release it restarts after 3 s, and
		// returning false lets the pager still handle the touch.
		flashSaleViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(autoSlideTask);
						break;

					case MotionEvent.ACTION_MOVE:
						handler.removeCallbacks(autoSlideTask);
						break;

					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(autoSlideTask);
						handler.postDelayed(autoSlideTask, 3000);
						break;
				}

				return false;
			}
		});
		flashSaleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				// Keeping currentPage in step with the shown page makes the next auto-slide go on
				// from where the user left off.
				currentPage = i;
				setFlashSalePage(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		appBarLayout = rootView.findViewById(R.id.appbarlayout);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
				// An offset of 0 means the bar is fully expanded, so banner auto-play starts again
				// if it stopped and the fragment is visible.
				if (i == 0)
				{
					if (!banner.getIsRun())
					{
						if (visibleToUser)
							banner.startAutoPlay();
					}
				}

				// Once the bar has moved up 100 px or more, the top colours follow the banner:
				// fixed orange tones while no part of it is on screen, or the selected banner's
				// colours, if any, while it is.
				if (-i >= 100)
				{
					if (!banner.getGlobalVisibleRect(new Rect()))
					{
						List<String> colors = new ArrayList<>();
						colors.add("#FF6A4C");
						colors.add("#FFAC78");
						EventBus.getDefault().post(new Payload(colors, "homepage_top_bg"));
					}
					else
					{
						if (topColors.size() == 0)
							return;

						EventBus.getDefault().post(new Payload(topColors, "homepage_top_bg"));
					}
				}
			}
		});

		floatingButton = rootView.findViewById(R.id.floatingActionbt);

		banner = rootView.findViewById(R.id.banner);
		homeLayout = rootView.findViewById(R.id.home_ly);

		pphhBanner = rootView.findViewById(R.id.pphh_banner);
		ViewGroup.LayoutParams layoutParams = pphhBanner.getLayoutParams();
		// A square side from the screen width: with 1080 px and dp2px giving 126 for 42 and 30 for
		// 10, (1080 - 126) / 2 - 30 = 447 px.
		layoutParams.width = ((CommonUtils.getScreenSize(activity, "screenWidth")-ImageSaveUtil.dp2px(42))/2)-ImageSaveUtil.dp2px(10);
		layoutParams.height = layoutParams.width;
		pphhBanner.setLayoutParams(layoutParams);

		zszFlipper1 = rootView.findViewById(R.id.zsz_viewFlipper1);
		zszFlipper2 = rootView.findViewById(R.id.zsz_viewFlipper2);

		jhsFlipper1 = rootView.findViewById(R.id.jhs_viewFlipper1);
		jhsFlipper2 = rootView.findViewById(R.id.jhs_viewFlipper2);

		dhhRecycler = rootView.findViewById(R.id.dhh_recycler);
		dhhRightTv = rootView.findViewById(R.id.dhh_right_tv);

		dhhLeftIv = rootView.findViewById(R.id.dhh_left_iv);
		// The left image is a bundled mipmap, shown through Fresco with an android.resource URI
		// built from the package name.
		CommonUtils.loadDraweeImage(dhhLeftIv, "android.resource://" + activity.getPackageName() + "/" +
				R.mipmap.get_your_defects);

		dhhItems = new ArrayList<>();
		dhhRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

		// Binds a video card: a shop icon in front of the short title, a like count, the price,
		// the coupon and a rounded first-frame image.
		dhhAdapter = new QuickAdapter<ChannelResponse.ChannelData.GoodsFeed.FeedItem>(dhhItems) {
			@Override
			public int getLayoutId() {
				return R.layout.dhh_homepage_item;
			}

			@Override
			public void convert(VH holder, final ChannelResponse.ChannelData.GoodsFeed.FeedItem o, int position) {
				TextView titleTv = holder.findView(R.id.title_tv);

				// The two leading spaces give room for the image span, which replaces the first
				// character.
				SpannableString ss = new SpannableString("  " + o.shortTitle);

				Drawable drawable = null;
				// Shop type "B" chooses one icon and every other value the other; a null shopType
				// throws here.
				if (o.shopType.equals("B"))
				{
					drawable = activity.getDrawable(R.mipmap.tiaomao);
				}
				else
				{
					drawable = activity.getDrawable(R.mipmap.type_taobao_pic);
				}
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(drawable);
				ss.setSpan(imageSpan, 0, 1, 1);
				titleTv.setText(ss);

				TextView zanTv = holder.findView(R.id.dhh_zan_tv);

				// 点赞数不足5000时随机增加
				if (Integer.parseInt(dhhItems.get(position).videoLikeCount) < 5000)
				{
					dhhItems.get(position).videoLikeCount = String.valueOf(Integer.parseInt(dhhItems.get(position).videoLikeCount)
							+ StringUtil.randomInt());
				}

				// The raised count is written back into dhhItems, so each rebind of an entry under
				// 5000 raises it again until it reaches 5000; parseInt throws
				// NumberFormatException on a non-numeric count.
				zanTv.setText(StringUtil.formatWan(dhhItems.get(position).videoLikeCount));

				TextView priceTv = holder.findView(R.id.itemendprice_tv);
				priceTv.setText(StringUtil.formatNumber(o.endPrice));

				TextView couponTv = holder.findView(R.id.couponmoney_tv);
				couponTv.setText(String.format("券%s", o.couponMoney));

				ImageView iv = holder.findView(R.id.dhh_main_pic);
				Glide.with(activity)
						.load(o.firstFramePic)
						.format(DecodeFormat.PREFER_RGB_565)
						.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
						.error(R.mipmap.goods_error_icon)
						.apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
						.into(iv);

				holder.findView(R.id.dhh_item).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, VideoActivity.class);
						// The whole list goes to VideoActivity with the tapped index; cid "0" and
						// sort "3" match the values passed to loadTrillList in loadData.
						i.putExtra("videoList", (Serializable) dhhItems);
						i.putExtra("cid", "0");
						i.putExtra("sort", "3");
						i.putExtra("video_position", position);
						startActivity(i);
					}
				});
			}
		};
		dhhAdapter.setHasStableIds(true);
		((SimpleItemAnimator) dhhRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
		dhhRecycler.setAdapter(dhhAdapter);

		refreshLayout = rootView.findViewById(R.id.home_refreshLayout);
		// Refresh reloads four sections but not the video strip, and ends the refresh animation at
		// once instead of waiting for the responses.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// 重新加载
				loadHotList();
				loadFlashSale();
				loadBanners();
				loadFreeOrder();

				refreshLayout.finishRefresh();
			}
		});
		// Load-more is handled by the selected bottom tab, which the posted tag names.
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				EventBus.getDefault().post(new Payload(currentTabTag, "home_bottom_refresh"));

				refreshLayout.finishLoadMore();
			}
		});
	}

	/**
	 * Moves to the next session every 3 s and posts itself again, so it runs until a touch or
	 * onDestroy removes it.
	 */
	Runnable autoSlideTask = new Runnable() {
		@Override
		public void run() {
			currentPage++;
			setFlashSalePage(currentPage);
			handler.postDelayed(this, 3000);
		}
	};

	/**
	 * Each listed view sends its click to this fragment's onClick.
	 */
	@Override
	public final void initListeners(View rootView) {
		rootView.findViewById(R.id.xsqg_layout1).setOnClickListener(this);
		rootView.findViewById(R.id.xsqg_layout2).setOnClickListener(this);
		rootView.findViewById(R.id.xsqg_layout3).setOnClickListener(this);
		rootView.findViewById(R.id.dhh_right_tv).setOnClickListener(this);
		rootView.findViewById(R.id.floatingActionbt).setOnClickListener(this);
		rootView.findViewById(R.id.activity_rl).setOnClickListener(this);
	}

	@Override
	public final void handleEvent(Payload payload) {
		super.handleEvent(payload);

		// payload.type is seconds left. For example, 3725 gives 01:02:05 (3725/3600 = 1, 125/60 =
		// 2, 125%60 = 5). "over" carries no seconds (type -1) and reads 00:00:00.
		if (payload.title.equals("home_xsqg"))
		{
			long left = Math.max(payload.type, 0);
			hourTv.setText(timeFormat.format(left / hourUnit));
			minuteTv.setText(timeFormat.format(left % hourUnit / minuteUnit));
			secondTv.setText(timeFormat.format(left % hourUnit % minuteUnit / secondUnit));

			if (payload.subtitle.equals("over"))
			{
				loadFlashSale();
			}
		}
		else if (payload.subtitle.equals("useRedP"))
		{
			scrollAppBar("bottom");
		}
		else if (payload.title.equals("is_to_top"))
		{
			// The floating back-to-top button shows only when the payload's type is above 8.
			floatingButton.setVisibility(payload.type > 8 ? View.VISIBLE : View.GONE);
		}
		else if (payload.title.equals("TO_TOP"))
		{
			scrollAppBar("top");
		}
		else if (payload.title.equals("xsqg_viewpager"))
		{
			// The flash-sale pager takes its height from the payload's type, in pixels.
			ViewGroup.LayoutParams layoutParams = flashSaleViewPager.getLayoutParams();
			layoutParams.height = payload.type;
			flashSaleViewPager.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Opens an entry by its type code; a type not listed does nothing, and only some branches
	 * build an Intent, which is started at the end.
	 */
	public final void openItem(final String type, final String title, String tags, String url)
	{
		Intent i = null;

		if (type.equals("pdd"))
		{
			// tags must hold two comma-separated parts; fewer throws
			// ArrayIndexOutOfBoundsException.
			String[] tag=tags.split(",");
			ShoppingService.getInstance().openPddLink(activity, title, url, tag[0], tag[1]);
		}
		else if (type.equals("tb"))
		{
			ShoppingService.getInstance().openTaobao(activity, url);
		}
		else if (type.equals("jd") || type.equals("wph"))
		{
			ShoppingService.getInstance().convertChannelLink(activity, type, url);
		}
		else if (type.equals("h5page"))
		{
			i = new Intent(activity, WebViewActivity.class);
			i.putExtra("title", title);
			i.putExtra("url", url);
		}
		else if (type.equals("hrefwm"))
		{
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		else if (type.equals("signing"))
		{
			EventBus.getDefault().post(new Payload("toSecond", "finish"));
		}
		else if (type.equals("apppage"))
		{
			// url holds the class name of a screen in this app; the search screen also gets the
			// title as keyword and "apppage" as platform.
			i = new Intent();
			i.setClassName(activity, url);

			if (url.equals("com.qualeto.view.activity.SearchGoodsActivity"))
			{
				i.putExtra("keyWord", title);
				i.putExtra("platform", type);
			}
		}

		if (i != null)
			startActivity(i);
	}

	/**
	 * Fetches the flash-sale sessions and the promo sections in a single request; success and
	 * failure both dismiss the loading dialog opened by loadData.
	 */
	public final void loadFlashSale()
	{
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.url = "https://api.shop.example/api/index/airxjstatushalres";
		httpUtils.responseClass = FlashSaleResponse.class;
		httpUtils.readTimeout = 20 * 1000;

		httpUtils.get(new BaseCallback() {
			@Override
			public void onSuccess(Object response) {
				final FlashSaleResponse resp = (FlashSaleResponse) response;

				LoadingDialog.getInstance();
				LoadingDialog.dismiss();

				if (resp.statusCode == 1)
				{
					// Cleared on every successful answer so the fragments always match the rounds
					// just received.
					flashSaleFragments.clear();

					// Start time in seconds of the first round whose status is 2; it stays 0 if no
					// round has that status, and then no countdown starts.
					long fastDate = 0;

					// Only the first three rounds get a slot view, but every round gets a
					// fragment, so more than three rounds give pages without a slot.
					for (int i = 0; i < resp.data.xsqgSection.rounds.size(); i++)
					{
						int state = resp.data.xsqgSection.rounds.get(i).status;
						if (state == 2)
						{
							if (fastDate == 0)
								fastDate = CommonUtils.parseDateToSeconds(resp.data.xsqgSection.rounds.get(i).xsqgTime, "");
						}

						switch (i)
						{
							case 0:
								// Shows characters 11 to 15 of the round time, so that string
								// needs at least 16 characters.
								slot1TimeTv.setText(resp.data.xsqgSection.rounds.get(i).xsqgTime.substring(11, 16));
								slot1Layout.setVisibility(View.VISIBLE);

								if (state == 0)
								{
									slot1StateTv.setText("已开抢");
								}
								else if (state == 1)
								{
									slot1StateTv.setText("抢购中");
								}
								else
								{
									slot1StateTv.setText("准开抢");
								}

								break;

							case 1:
								slot2TimeTv.setText(resp.data.xsqgSection.rounds.get(i).xsqgTime.substring(11, 16));
								slot2Layout.setVisibility(View.VISIBLE);

								if (state == 0)
								{
									slot2StateTv.setText("已开抢");
								}
								else if (state == 1)
								{
									slot2StateTv.setText("抢购中");
								}
								else
								{
									slot2StateTv.setText("准开抢");
								}

								break;

							case 2:
								slot3TimeTv.setText(resp.data.xsqgSection.rounds.get(i).xsqgTime.substring(11, 16));
								slot3Layout.setVisibility(View.VISIBLE);

								if (state == 0)
								{
									slot3StateTv.setText("已开抢");
								}
								else if (state == 1)
								{
									slot3StateTv.setText("抢购中");
								}
								else
								{
									slot3StateTv.setText("准开抢");
								}

								break;
						}

						// goods is read at the same index as rounds, so it needs at least
						// as many entries.
						flashSaleFragments.add(XsqgFragment.newInstance(resp.data.xsqgSection.goods.get(i), resp.data.xsqgLink));
					}

					// Current time in seconds, in the same form as fastDate, so their difference
					// is the wait in seconds.
					long now = CommonUtils.parseDateToSeconds(CommonUtils.formatNow(""), "");

					flashSaleUrl = resp.data.xsqgLink;

					if (fastDate != 0)
					{
						if (fastDate - now > 0)
						{
							if (countDownTimer != null)
							{
								countDownTimer.cancelTimer();
								countDownTimer = null;
							}

							// Wait plus 5 s, in milliseconds: a start 120 s away gives 120 * 1000
							// + 5000 = 125000 ms.
							countDownTimer = new EventCountdown(((fastDate - now) * 1000) + (5 * 1000), "home_xsqg");
							countDownTimer.start();
						}
					}

					// Refreshes the pager after the fragment list has been rebuilt.
					flashSaleAdapter.notifyDataSetChanged();

					// A queued slide is replaced, so reloads do not stack extra 3 s loops.
					handler.removeCallbacks(autoSlideTask);
					handler.postDelayed(autoSlideTask, 3000);

					// The brand banner shows one item picture per entry, and any tap opens the
					// single brand link, whatever the position.
					List<String> pic_list = new ArrayList<>();
					for (int i = 0; i < resp.data.pphhItems.size(); i++)
					{
						pic_list.add(resp.data.pphhItems.get(i).itemPicUrl);
					}

					Banner pphhBanner1 = pphhBanner.setData(pic_list);
					pphhBanner1.scaleType = ImageView.ScaleType.FIT_XY;
					pphhBanner1.cornerRadius = 10;
					pphhBanner1.start();
					pphhBanner.setBannerClicklistener(new Banner.BannerClickListener() {
						@Override
						public void onItemClick(int position) {
							Intent i = new Intent(activity, WebViewActivity.class);
							i.putExtra("title", "品牌好货");
							i.putExtra("url", resp.data.pphhLink);
							startActivity(i);
						}
					});

					// Views are cleared before adding so a reload does not stack copies.
					zszFlipper1.removeAllViews();
					// The first flipper gets indices 0 to (n+1)/2 - 1 and the second those from
					// n/2 up; with six items that is 0 to 2 and 3 to 5.
					for (int i = 0; i < (resp.data.zszItems.size()+1) / 2; i++) {
						String item_url = resp.data.zszItems.get(i).mainPicUrl;
						ImageView iv = new ImageView(activity);
						iv.setImageResource(R.mipmap.logo);

						// A URL without "http" at the start gets the "https:" scheme added in
						// front; the logo shows until the image loads.
						Glide.with(activity)
								.load(!item_url.startsWith("http") ? "https:" + item_url : item_url)
								.error(R.mipmap.goods_error_icon)
								.centerCrop()
								.into(iv);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(activity, WebViewActivity.class);
								i.putExtra("title", "折上折");
								i.putExtra("url", resp.data.zszLink);
								startActivity(i);
							}
						});

						zszFlipper1.addView(iv);
						zszFlipper1.setAutoStart(true);
					}
					zszFlipper1.startFlipping();

					zszFlipper2.removeAllViews();
					for (int i = resp.data.zszItems.size() / 2; i < resp.data.zszItems.size(); i++) {
						String item_url = resp.data.zszItems.get(i).mainPicUrl;
						ImageView iv = new ImageView(activity);
						iv.setImageResource(R.mipmap.logo);

						Glide.with(activity)
								.load(!item_url.startsWith("http") ? "https:" + item_url : item_url)
								.error(R.mipmap.goods_error_icon)
								.centerCrop()
								.into(iv);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(activity, WebViewActivity.class);
								i.putExtra("title", "折上折");
								i.putExtra("url", resp.data.zszLink);
								startActivity(i);
							}
						});

						zszFlipper2.addView(iv);
						zszFlipper2.setAutoStart(true);
					}
					zszFlipper2.startFlipping();

					// The first flipper takes every item but the last three and the second every
					// item from index 3; six items give 0 to 2 and 3 to 5.
					jhsFlipper1.removeAllViews();
					for (int i = 0; i < resp.data.jhsItems.size() - 3; i++)
					{
						String item_url = resp.data.jhsItems.get(i).itemPicUrl;
						ImageView iv = new ImageView(activity);
						iv.setImageResource(R.mipmap.logo);

						Glide.with(activity)
								.load(!item_url.startsWith("http") ? "https:" + item_url : item_url)
								.error(R.mipmap.goods_error_icon)
								.centerCrop()
								.into(iv);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(activity, WebViewActivity.class);
								i.putExtra("title", "聚划算");
								i.putExtra("url", resp.data.jhsLink);
								startActivity(i);
							}
						});

						jhsFlipper1.addView(iv);
						jhsFlipper1.setAutoStart(true);
					}
					jhsFlipper1.startFlipping();

					jhsFlipper2.removeAllViews();
					for (int i = 3; i < resp.data.jhsItems.size(); i++)
					{
						String item_url = resp.data.jhsItems.get(i).itemPicUrl;
						ImageView iv = new ImageView(activity);
						iv.setImageResource(R.mipmap.logo);

						Glide.with(activity)
								.load(!item_url.startsWith("http") ? "https:" + item_url : item_url)
								.error(R.mipmap.goods_error_icon)
								.centerCrop()
								.into(iv);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(activity, WebViewActivity.class);
								i.putExtra("title", "聚划算");
								i.putExtra("url", resp.data.jhsLink);
								startActivity(i);
							}
						});

						jhsFlipper2.addView(iv);
						jhsFlipper2.setAutoStart(true);
					}
					jhsFlipper2.startFlipping();

				}
			}

			@Override
			public void onError(String msg) {
				LoadingDialog.getInstance();
				LoadingDialog.dismiss();

				System.out.println("限时抢购:" + msg);
			}
		});
	}

	/**
	 * Fetches the hot entries; only a successful and non-empty list replaces the grid, so an empty
	 * answer keeps the current entries.
	 */
	public final void loadHotList()
	{
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.url = "https://api.shop.example/api/index/ajaxstatushclist";
		httpUtils.responseClass = ListResponse.class;
		httpUtils.readTimeout = 20 * 1000;

		httpUtils.get(new BaseCallback() {
			@Override
			public void onSuccess(Object response) {
				ListResponse resp = (ListResponse) response;
				if (resp.statusCode == 1 && resp.data.list.size() > 0)
				{
					hotItems.clear();
					hotItems.addAll(resp.data.list);
					hotAdapter.notifyDataSetChanged();

					// The width is read only after layout: the listener runs once before the next
					// draw and then removes itself.
					final ViewTreeObserver vto = scrollView.getViewTreeObserver();
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// The bar's length is the visible share of the content: 1080 px of
							// screen over a 2160 px child gives 50.
							float width=scrollView.getChildAt(0).getMeasuredWidth();
							int screenWidth = CommonUtils.getScreenSize(activity, "screenWidth");
							float ratio = screenWidth / width;
							int percent = (int) (ratio * 100);
							progressBar.setProgress(percent);
							scrollView.getViewTreeObserver().removeOnPreDrawListener(this);

							// Returning false cancels this one drawing pass, so the frame is drawn
							// again with the new progress.
							return false;
						}
					});
				}
			}

			@Override
			public void onError(String msg) {
				System.out.println("获取热门列表:" + msg);
			}
		});
	}

	/**
	 * Fetches the free-order campaign; an error leaves the block as it was.
	 */
	public final void loadFreeOrder()
	{
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.url = "https://api.shop.example/api/v2/zeroshoping/newNumanszerofreeorder";
		httpUtils.responseClass = ActivityResponse.class;
		httpUtils.readTimeout = 20 * 1000;

		httpUtils.get(new BaseCallback() {
			@Override
			public void onSuccess(Object response) {
				final ActivityResponse resp = (ActivityResponse) response;

				// The block shows only for a successful answer with goods, when freeOrder is set. The
				// flipper stays hidden here.
				activityLayout.setVisibility(resp.code == 1 && resp.detail.goods.size() > 0 ? View.VISIBLE : View.GONE);
				activityFlipper.setVisibility(View.GONE);

				if (resp.code == 1)
				{
					if (resp.detail.goods.size() > 0)
					{
						freeOrder = resp.detail;
						// Target width for the campaign image, the screen width minus 32 dp,
						// handed to ImageSizeListener with the image view and the flipper.
						int width = CommonUtils.getScreenSize(activity, "screenWidth")-ImageSaveUtil.dp2px(32);
						ImageSizeListener listener = new ImageSizeListener(activityImage.getLayoutParams(),
								width,
								activityImage,
								activityFlipper);
						// Fresco loads the campaign picture, plays it if it is animated, and
						// reports to the size listener.
						PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
						builder.setControllerListener(listener);
						PipelineDraweeControllerBuilder uriBuilder = builder
								.setUri(Uri.parse(resp.detail.picture));
						uriBuilder.setAutoPlayAnimations(true);
						activityImage.setController(uriBuilder.build());

						// One inflated card per goods entry, with a struck-through original price
						// and a rounded main picture.
						activityFlipper.removeAllViews();
						for (ActivityResponse.ActivityDetail.ActivityGoods goods : resp.detail.goods)
						{
							View itemLayout = LayoutInflater.from(activity).inflate(R.layout.page_help_one, null);
							TextView originPriceTv = itemLayout.findViewById(R.id.original_price_tv);
							originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
							originPriceTv.setText("¥" + StringUtil.formatNumber(goods.originalPrice));

							ImageView iv = itemLayout.findViewById(R.id.mainpic_iv);
							Glide.with(activity)
									.load(goods.mainPic)
									.format(DecodeFormat.PREFER_RGB_565)
									.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
									.error(R.mipmap.goods_error_icon)
									.apply(RequestOptions.bitmapTransform(new RoundedCorners(40)))
									.into(iv);
							activityFlipper.addView(itemLayout);
						}
						activityFlipper.startFlipping();

						// Gives the flipper's container a two-colour shadow background.
						ShadowDrawable.setShadowBackground(vflpLayout,
								new int[]{Color.parseColor("#FFC400"), Color.parseColor("#FF7F00")},
								Color.parseColor("#D14600"));
					}
				}
			}

			@Override
			public void onError(String msg) {

			}
		});
	}

	/**
	 * Fetches the top banner; its click and page-change handlers read this response's list by
	 * position.
	 */
	public final void loadBanners()
	{
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.url = "https://api.shop.example/api/index/getHomeSlideshow?bannerGroup=home";
		httpUtils.responseClass = BannerResponse.class;
		httpUtils.readTimeout = 20 * 1000;

		httpUtils.get(new BaseCallback() {
			@Override
			public void onSuccess(Object response) {
				final BannerResponse resp = (BannerResponse) response;
				if (resp.statusCode == 1)
				{
					List<String> pic_list = new ArrayList<>();
					for (BannerResponse.Banner2 item : resp.banners)
					{
						pic_list.add(item.picUrl);
					}

					// Sets the pictures, shown FIT_XY with 10 px corners, then starts the banner.
					Banner banner1 = banner.setData(pic_list);
					banner1.scaleType = ImageView.ScaleType.FIT_XY;
					banner1.cornerRadius = 10;
					banner1.start();

					// A tap needs a login, then the banner's tips value picks how its link opens;
					// other tips values do nothing.
					banner.setBannerClicklistener(new Banner.BannerClickListener() {
						@Override
						public void onItemClick(int position) {
							if (!CommonUtils.checkLogin(activity, true))
								return;

							if (resp.banners.get(position).tips.equals("apppage"))
							{
								Intent i = new Intent();
								i.setClassName(activity, resp.banners.get(position).linkUrl);
								startActivity(i);
							}
							else if (resp.banners.get(position).tips.equals("tb"))
							{
								ShoppingService.getInstance().openTaobao(activity, resp.banners.get(position).linkUrl);
							}
							else if (resp.banners.get(position).tips.equals("jd") || resp.banners.get(position).tips.equals("wph"))
							{
								ShoppingService.getInstance().convertChannelLink(activity, resp.banners.get(position).tips, resp.banners.get(position).linkUrl);
							}
							else if (resp.banners.get(position).tips.equals("pdd"))
							{
								// Tags need two comma-separated parts, passed to loadLink as its
								// type and id.
								final String[] tags = resp.banners.get(position).tags.split(",");
								final String title = resp.banners.get(position).title;
								loadLink(tags[0], tags[1], title);
							}
						}
					});

					banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int i, float v, int i1) {

						}

						@Override
						public void onPageSelected(int position) {
							// A banner without colours leaves the current top colours and
							// backgrounds as they are.
							if (resp.banners.get(position).bgColors.size() == 0)
								return;

							topColors.clear();
							topColors.addAll(resp.banners.get(position).bgColors);

							EventBus.getDefault().post(new Payload(topColors, "homepage_top_bg"));

							// The page background fades from the banner's second colour to white
							// and then to a light grey, so bgColors needs at least two entries.
							int[] colors = new int[] {Color.parseColor(resp.banners.get(position).bgColors.get(1)), Color.rgb(255, 255, 255), Color.rgb(249, 249, 249)};
							GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
							homeLayout.setBackground(gradientDrawable);

							refreshLayout.setBackgroundColor(Color.parseColor(resp.banners.get(position).bgColors.get(1)));
						}

						@Override
						public void onPageScrollStateChanged(int i) {

						}
					});
				}
			}

			@Override
			public void onError(String msg) {
				System.out.println("获取聚合链接接口:" + msg);
			}
		});
	}

	/**
	 * Asks ShoppingService for a share link for the given type and id and opens it; the loading
	 * dialog covers the wait and is dismissed on both outcomes.
	 */
	private void loadLink(final String type, final String gId, final String title)
	{
		LoadingDialog.getInstance();
		LoadingDialog.show(activity, "Loading...");

		ShoppingService.getInstance().convertPddLink(activity, "pdd", null, type, gId, new ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				final ShareInfoResponse resp = (ShareInfoResponse) response;

				LoadingDialog.getInstance();
				LoadingDialog.dismiss();

				// Type "3" opens the link in Pinduoduo, when installed, with every "https" in the URL
				// replaced. Otherwise it opens in WebViewActivity.
				if (type.equals("3") && PackageUtils.isAppInstalled(activity, "com.xunmeng.pinduoduo"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resp.info.url.replace("https", "pinduoduo")));
					startActivity(intent);
				}
				else
				{
					Intent i = new Intent(activity, WebViewActivity.class);
					i.putExtra("title", title);
					i.putExtra("url", resp.info.url);
					activity.startActivity(i);
				}
			}

			@Override
			public void onError(String msg) {
				LoadingDialog.getInstance();
				LoadingDialog.dismiss();
			}
		});
	}

	/**
	 * Clicks on a session slot select that page and also open the flash-sale web page, which uses
	 * flashSaleUrl, still null until a load has succeeded.
	 */
	@Override
	public void onClick(View v) {
		Intent i = null;

		switch (v.getId())
		{
			case R.id.xsqg_layout1:
				setFlashSalePage(0);
				i = new Intent(activity, WebViewActivity.class);
				i.putExtra("title", "限时抢购");
				i.putExtra("url", flashSaleUrl);
				break;

			case R.id.xsqg_layout2:
				setFlashSalePage(1);
				i = new Intent(activity, WebViewActivity.class);
				i.putExtra("title", "限时抢购");
				i.putExtra("url", flashSaleUrl);
				break;

			case R.id.xsqg_layout3:
				setFlashSalePage(2);
				i = new Intent(activity, WebViewActivity.class);
				i.putExtra("title", "限时抢购");
				i.putExtra("url", flashSaleUrl);
				break;

			case R.id.dhh_right_tv:
				i = new Intent(activity, DhhListActivity.class);
				break;

			case R.id.floatingActionbt:
				scrollAppBar("top");
				break;

			// Opens the stored free-order entry through openItem after a login check; freeOrder is
			// set only by a successful loadFreeOrder with goods.
			case R.id.activity_rl:
				if (!CommonUtils.checkLogin(activity, true))
					return;

				openItem(freeOrder.tips, freeOrder.title, freeOrder.tags, freeOrder.url);
				break;
		}

		if (i != null)
			startActivity(i);
	}
}
