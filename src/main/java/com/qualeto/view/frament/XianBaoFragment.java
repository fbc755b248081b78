/*
 * Shows a paged feed of deal messages, turning each message's matched tokens and links into
 * tappable 马上抢 labels, and gives every row image preview, save-and-share, copy and share-dialog
 * actions. loadData fills the type labels and fetches page one; onRefresh and onLoadMore reset or
 * advance the shared page counter before calling loadXianBaoList, whose callback replaces or
 * appends to items and ends the refresh indicators. The adapter's convert rewrites the text and
 * wires each row's listeners; tapping a label resolves the matched content over the network and
 * opens the result through ShoppingService. The share button copies the row's loaded bitmaps into
 * the bitmaps field, which handleEvent reads when a payload titled xian_bao arrives.
 */
package com.qualeto.view.frament;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.constant.Colors;
import com.qualeto.model.MessageListResponse;
import com.qualeto.model.ShortUrlResponse;
import com.qualeto.http.ShoppingService;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.BitmapUtil;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.FileUtils;
import com.qualeto.callback.BitmapCallback;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.PermissionHelper;
import com.qualeto.util.Payload;
import com.qualeto.util.ShareUtils;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.AppDialog;
import com.qualeto.view.cuscom.LineBreakLayout;
import com.qualeto.view.cuscom.RoundBackgroundSpan;
import com.qualeto.view.cuscom.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 最新线报
 */
public class XianBaoFragment extends BaseLazyLoadFragment implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Bound to items, so items must only be changed together with a notify call on this adapter.
     */
    private QuickAdapter<MessageListResponse.MessageItem> adapter;
    /**
     * Backing list for the feed; page 1 responses clear it and later pages append to it.
     */
    private List<MessageListResponse.MessageItem> items = new ArrayList<>();
    private LineBreakLayout typeLayout;
    private TextView noDataText;
    LinearLayout barLayout;
    /**
     * bigImageView, xianBaoLayout and barLayout are toggled together: preview mode shows
     * bigImageView on a black bar and hides the list, and tapping the image restores both.
     */
    ImageView bigImageView;
    LinearLayout xianBaoLayout;
    /**
     * Created at the end of initView and reused for every row's share action.
     */
    ShareDialog shareDialog;
    /**
     * Holds the bitmaps of the row whose share button was tapped last; handleEvent shares from it,
     * and an empty list makes it just launch the target app.
     */
    List<Bitmap> bitmaps = new ArrayList<>();

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call in onResume, both keyed by the class name, so page time
        // covers only the span between them.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public final void loadData() {
        // The labels are added in a fixed order; selecting one raises the list_type event handled
        // in handleEvent, and the list request itself carries only page and limit.
        List<String> list = new ArrayList<>();
        list.clear();
        list.add("全部");
        list.add("淘宝线报");
        list.add("京东线报");
        list.add("优惠券");
        list.add("天猫凑单");
        list.add("天猫超市");
        list.add("整点抢购");
        typeLayout.setXBLables(list);
        loadXianBaoList();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_xian_bao;
    }

    @Override
    public final void initView(View view) {
        barLayout = view.findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(activity, false, barLayout);
        bigImageView = view.findViewById(R.id.big_imageview);
        noDataText = view.findViewById(R.id.no_data_tv);
        xianBaoLayout = view.findViewById(R.id.xiaobao_layout);
        typeLayout = view.findViewById(R.id.xianbao_type_ll);
        refreshLayout = view.findViewById(R.id.xian_bao_rs);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.xian_bao_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Each bind rebuilds the row's text spans and listeners from the MessageItem, so nothing
        // from a previously bound item carries over.
        adapter = new QuickAdapter<MessageListResponse.MessageItem>(items) {
            @Override
            public final int getLayoutId() {
                return R.layout.xian_bao_item;
            }

            @Override
            public final void convert(VH holder, final MessageListResponse.MessageItem data, final int position) {
                TextView typeTv = holder.findView(R.id.type_tv);
                // Any content containing jd.com gets the jd_xb icon; everything else gets tm_xb.
                typeTv.setCompoundDrawablesWithIntrinsicBounds(data.strContent.contains("jd.com") ? R.mipmap.jd_xb : R.mipmap.tm_xb, 0, 0, 0);
                ((TextView) holder.findView(R.id.time_tv)).setText(data.createTime);
                // matchContent may arrive as an escaped JSON-style array; e.g. ["(abc)","L1"]
                // becomes (abc),L1 once the backslashes go, the outer brackets are cut and the
                // quotes are removed, and the split below gives the entries (abc) and L1.
                String matchContent = data.matchContent.replace("\\", "");
                if (matchContent.contains("[")) {
                    matchContent = matchContent.substring(1, matchContent.length() - 1).replace("\"", "");
                }
                String text = data.strContent;
                Log.i("淘享惠", text.length()+"原文案==》》" + text);
                List<Integer> textIndex = new ArrayList<>();
                // textIndex and textContents are parallel lists: entry i of each is added
                // together, so a label's start position finds its original match entry by index.
                final List<String> textContents = new ArrayList<>(); // the match each span in textIndex opens
                final String contents[] = matchContent.split(",");
                for (String matchStr : contents) {
                    // Keeps the entry as received, parentheses included, because that is what the
                    // click handler sends as content.
                    final String content = matchStr;
                    int textStart = -1;
                    //口令或链接
                    if (matchStr.contains("(")) {
                        // Takes the text between the first "(" and the first ")", so (abc) gives
                        // abc.
                        matchStr = matchStr.substring(matchStr.indexOf("(") + 1, matchStr.indexOf(")"));
                        textStart = text.indexOf(matchStr);
                        Log.i("淘享惠", textStart+"====纯口令==>>" + matchStr);
                        if (textStart == -1) {
                            continue;
                        }
                        // Last newline at or before the token; it decides whether the cut starts
                        // at that line break or two characters before the token.
                        int newlineIndex = text.lastIndexOf("\n", textStart);
                        String next = null;
                        // Number of characters after the token, e.g. with text length 11, token
                        // start 5 and token length 4 it is 2.
                        int indexDistance = text.length()- textStart - matchStr.length();
                        next = text.substring(textStart+ matchStr.length());
                        Log.i("淘享惠", next);
                        // Matches any run of characters in the basic CJK range in the text after
                        // the token.
                        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");   //正则表达式
                        Matcher matcher = pattern.matcher(next);
                        boolean hasChinese = matcher.find();
                        // Cut up to two characters after the token when Chinese text follows, otherwise to the end
                        int end = text.length();
                        if (hasChinese) {
                            indexDistance = Math.min(indexDistance, 2);
                            end = matchStr.length()+textStart+indexDistance;
                        }
                        // A newline within three characters before the token starts the cut there.
                        // Example: text "hi\n12abcd好物", token abcd at 5, newline at 2, so 5-2=3;
                        // Chinese follows, distance is 2, end is 4+5+2=11; substring(2,11) becomes
                        // "\n\n马上抢\n\n" and the label starts at 2+2=4.
                        if (newlineIndex != -1 && textStart-newlineIndex < 4) {
                            Log.i("淘享惠", text.length()+"====111======" + newlineIndex);
                            // If another newline sits at most two characters earlier, e.g. two
                            // consecutive newlines, the cut moves back to it so the blank line is
                            // absorbed into the replacement.
                            int prevNewlineIndex = text.lastIndexOf("\n", newlineIndex-1);
                            Log.i("淘享惠", text.length()+"====还有一个======" + prevNewlineIndex);
                            if (prevNewlineIndex != -1 && newlineIndex-prevNewlineIndex <= 2) {
                                newlineIndex = prevNewlineIndex;
                            }
                            text = text.replace(text.substring(newlineIndex, end), (hasChinese ? "\n\n马上抢" + "\n\n" : "\n\n马上抢" + "\n"));
                            // The replacement always begins with two newlines, so the
                            // three-character label starts two past the cut start.
                            textStart = newlineIndex+2;
                        } else {
                            // A token at the very start has fewer than two characters before it.
                            int from = Math.max(textStart-2, 0);
                            text = text.replace(text.substring(from, end), (hasChinese ? "\n\n马上抢" + "\n\n" : "\n\n马上抢" + "\n"));
                            // from is where the replacement begins, and after its two leading
                            // newlines the label starts at from+2.
                            textStart = from+2;
                        }
                        textIndex.add(textStart);
                        textContents.add(content);
                        Log.i("淘享惠", "口令文案替换1==》》"+text);
                    } else {
                        // Plain link entries are replaced in place without touching surrounding
                        // characters.
                        textStart = text.indexOf(matchStr);
                        Log.i("淘享惠",matchStr.length()+"*********"+ matchStr+"*******"+(textStart));
                        // Empty entries are skipped because indexOf of an empty string is 0 and
                        // would place a label at the start of the text.
                        if (textStart == -1 || matchStr.isEmpty()) {
                            continue;
                        }
                        Log.i("淘享惠", text.substring(textStart, textStart+matchStr.length()));
                        int newlineIndex = text.lastIndexOf("\n", textStart);
                        //前面没有换行符直接在链接前面补加换行符
                        if (newlineIndex != -1 && textStart-newlineIndex < 2) {
                            text = text.replace(matchStr, "\n" + "马上抢" + "\n");
                            // The replacement starts at textStart with one newline, so the label
                            // begins one character later.
                            textStart = textStart+1;
                        } else {
                            text = text.replace(matchStr, "\n\n" + "马上抢" + "\n");
                            // Here the replacement starts with two newlines, so the label begins
                            // two characters later.
                            textStart = textStart+2;
                        }
                        textIndex.add(textStart);
                        textContents.add(content);
                    }
                }
                // Spans are applied only after all replacements so the recorded start positions
                // refer to the final text.
                SpannableString textSpan = new SpannableString(text);
                for (Integer startIndex : textIndex) {
                    final int start = startIndex;
                    textSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Looks up this span's start in textIndex to get the match entry
                            // recorded with it in textContents.
                            String url = textContents.get(textIndex.indexOf(start));
                            Log.i("淘享惠", "点击所对应的链接或口令==》》"+url);
                            // Entries containing jd.com are resolved as jd, all others as tb; the
                            // same value chooses how the result is opened.
                            final String mType = url.contains("jd.com") ? "jd" : "tb";
                            // TreeMap keeps the parameters in key order when passed to
                            // UrlBuilder.buildUrl.
                            TreeMap<String, String> params = new TreeMap<>();
                            params.put("token", MyApplication.getInstance().userInfo.token);
                            // The one-argument URLEncoder.encode leaves the ASCII letters jd and
                            // tb unchanged.
                            params.put("url_type", URLEncoder.encode(mType));
                            params.put("content", url);
                            String map_url = UrlBuilder.buildUrl("https://rebate.example/api/channel/magicLink", params);
                            LoadingDialog.getInstance();
                            LoadingDialog.show(activity, "Loading...");
                            HttpUtils httpUtils = new HttpUtils();
                            httpUtils.url = map_url;
                            httpUtils.responseClass = ShortUrlResponse.class;
                            httpUtils.readTimeout = 20 * 1000;
                            httpUtils.get(new BaseCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    ShortUrlResponse shortUrlResponse = (ShortUrlResponse) response;
                                    // Only code 1 opens anything; any other code or an error just
                                    // dismisses the loading dialog.
                                    if (shortUrlResponse.code == 1) {
                                        if (mType.equals("jd")) {
                                            ShoppingService.getInstance().openJdWebView(activity, shortUrlResponse.data.longUrl);
                                        } else {
                                            // For tb links, one specific manufacturer on Android
                                            // release 11 or later opens the coupon URL through
                                            // openTaobaoScheme; every other device uses
                                            // openTaobao.
                                            if ("Xiaomi".equals(Build.MANUFACTURER)  && CommonUtils.parseInt(Build.VERSION.RELEASE) >= 11){
                                                ShoppingService.getInstance();
                                                ShoppingService.openTaobaoScheme(activity, shortUrlResponse.data.couponData.couponClickUrl);
                                            }else {
                                                ShoppingService.getInstance().openTaobao(activity, shortUrlResponse.data.couponData.couponClickUrl);
                                            }
                                        }
                                    }
                                    LoadingDialog.getInstance();
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onError(String message) {
                                    LoadingDialog.getInstance();
                                    LoadingDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false); // 去掉下划线
                        }
                    }, start, start+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Draws the same three characters on an orange rounded background with white
                    // text.
                    textSpan.setSpan(new RoundBackgroundSpan(Color.parseColor("#FF681C"), Color.parseColor("#FFFFFF"), (byte) 0), start, start+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


                TextView contentTv = holder.findView(R.id.content_tv);
                contentTv.setText(textSpan);
                // 设置高亮背景色透明,不然会出现点击选中后的默认背景色(灰色或者黑色)
                contentTv.setHighlightColor(Color.TRANSPARENT);
                // 配置给TextView，此方法必须调用，否则点击事件不生效
                contentTv.setMovementMethod(LinkMovementMethod.getInstance());

                final ImageView picIv = holder.findView(R.id.pic_iv);
                // Per-row list captured by this row's share listener; it stays empty until the
                // image callback fills it.
                final List<Bitmap> bitmaps = new ArrayList<>();
                GlideUtils.loadBitmap(activity, data.imageUrl, new BitmapCallback() {
                    @Override
                    public void backBitmap(final Bitmap bitmap) {
                        // Keeps the unrounded bitmap for sharing, while the view shows a copy with
                        // 10dp rounded corners.
                        bitmaps.add(bitmap);
                        Bitmap result = BitmapUtil.roundCorners(bitmap, ImageSaveUtil.dp2px(10.0F), Colors.CORNER_BACKGROUND);
                        picIv.setImageBitmap(result);
                    }
                });
                // INVISIBLE keeps the image slot's space when there is no URL, while the save row
                // below is removed with GONE.
                picIv.setVisibility(data.imageUrl.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                picIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Preview mode: loads the full image at fit width, darkens the bar and
                        // hides the list until bigImageView is tapped.
                        GlideUtils.loadFitWidth(activity, data.imageUrl, bigImageView);
                        barLayout.setBackgroundColor(activity.getColor(R.color.black));
                        bigImageView.setVisibility(View.VISIBLE);
                        xianBaoLayout.setVisibility(View.GONE);
                    }
                });
                holder.findView(R.id.save_rl).setVisibility(data.imageUrl.length() > 0 ? View.VISIBLE : View.GONE);
                holder.findView(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without storage permission it only asks for it and returns, so the user
                        // has to tap save again after granting.
                        if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionHelper permissionHelper = new PermissionHelper(activity);
                            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            return;
                        }
                        LoadingDialog.getInstance();
                        LoadingDialog.show(activity, "Loading...");
                        // The text is copied first because the share intent later reads its
                        // description back from the clipboard.
                        ClipboardUtil.copyToClipboard(data.strContent);
                        HttpUtils httpUtils = new HttpUtils();
                        httpUtils.url = data.imageUrl;
                        httpUtils.saveDir = FileUtils.storageDir;
                        httpUtils.download(new BaseCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                                ToastUtil.showToast("素材下载成功");
                                // The saved file path is rebuilt from storageDir plus the URL's
                                // last path segment, e.g. a URL ending in /b.jpg gives storageDir
                                // + b.jpg.
                                String path = FileUtils.storageDir + data.imageUrl.substring(data.imageUrl.lastIndexOf("/")+1);
                                File file = new File(path);
                                List<Uri> uris = new ArrayList<>();
                                try {
                                    Uri uri;
                                    // When both the app's target and the device are Android N or
                                    // later, the image is inserted into MediaStore and that
                                    // content URI is shared, since file URIs cannot be passed to
                                    // other apps under those conditions; otherwise a file URI is
                                    // used.
                                    if ((activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                                        uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), null));
                                    } else {
                                        uri = Uri.fromFile(new File(file.getPath()));
                                    }
                                    uris.add(uri);
                                } catch (Exception e) {
                                }

                                // This check runs only after the download, so the image is saved
                                // even when the com.tencent.mm package is missing.
                                if (!PackageUtils.isAppInstalled(activity, "com.tencent.mm")) {
                                    ToastUtil.showToast("手机未安装微信APP客户端");
                                    return;
                                }
                                String description = ClipboardUtil.getClipboardText();

                                Intent intent = new Intent();
                                // Lets the receiving app read the content URI passed in
                                // EXTRA_STREAM.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                String shareWay = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                                ComponentName componentName = new ComponentName("com.tencent.mm", shareWay);
                                intent.setComponent(componentName);
                                intent.setType("image/*");
                                intent.putExtra("Kdescription", description);
                                intent.setAction(Intent.ACTION_SEND_MULTIPLE);

                                // uris is created as an ArrayList, so this cast holds.
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uris);

                                // Newer WeChat versions take a single image through ACTION_SEND
                                if (shareWay.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")
                                        && PackageUtils.getPackageInfo("com.tencent.mm").versionCode > 1380 && !uris.isEmpty()) {
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                                }

                                // uris holds at most one entry here, so this start always runs.
                                if (!(shareWay.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI") && uris.size() > 1)) {
                                    activity.startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(String errMessage) {
                                ToastUtil.showToast("素材下载失败");
                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                            }
                        });
                    }
                });
                holder.findView(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copying requires a logged-in user; otherwise the tap does nothing.
                        if (!CommonUtils.checkLogin(activity, false)) {
                            return;
                        }
                        ClipboardUtil.copyToClipboard(data.strContent);
                        final AppDialog appDialog = new AppDialog(activity);
                        // Shows a confirmation that the text was copied, tagged xian_bao like the
                        // events handleEvent filters on.
                        appDialog.showNormalDialog("提示", "文案已复制到剪切板", "取消", "去微信黏贴", "xian_bao");
                        appDialog.show();
                    }
                });
                holder.findView(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionHelper permissionHelper = new PermissionHelper(activity);
                            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            return;
                        }
                        // The copied text becomes the caption that handleEvent reads back from the
                        // clipboard for the QQ and moments shares.
                        ClipboardUtil.copyToClipboard(data.strContent);
                        shareDialog.showShareDialog(null, "xian_bao", null);
                        shareDialog.show();
                        // Replaces the fragment's list with this row's bitmaps; if the image has
                        // not loaded yet the list stays empty and handleEvent only launches the
                        // app.
                        XianBaoFragment.this.bitmaps.clear();
                        XianBaoFragment.this.bitmaps.addAll(bitmaps);
                    }
                });
            }
        };
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // Created after the adapter is set, which is fine because rows use it only when a share
        // button is tapped.
        shareDialog = new ShareDialog(activity);
    }

    private void loadXianBaoList() {
        TreeMap<String, String> params = new TreeMap<>();
        // Sends the current page with a page size of 20; page is set by onRefresh or onLoadMore
        // before this call.
        params.put("page", String.valueOf(page));
        params.put("limit", "20");
        String map_url = UrlBuilder.buildUrl("https://rebate.example/api/xianbao/getXianbao", params);
        Log.i("淘享惠", map_url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = map_url;
        httpUtils.responseClass = MessageListResponse.class;
        httpUtils.readTimeout = 20 * 1000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                MessageListResponse msgResponse = (MessageListResponse) response;
                if (msgResponse.code == 1) {
                    // Load-more is disabled only when the first page comes back empty.
                    refreshLayout.setEnableLoadMore(page != 1 || msgResponse.messages.size() != 0);
                    if (page == 1) {
                        // Page 1 replaces the list, while later pages append to it.
                        items.clear();
                    }
                    // An empty page after the first marks the end of data for the load-more
                    // footer.
                    if (page > 1 && msgResponse.messages.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    items.addAll(msgResponse.messages);
                    adapter.notifyDataSetChanged();
                    // The empty-state text shows only when no items remain after merging.
                    noDataText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                }
                // Both indicators are finished on every response, since either one may have
                // triggered the request.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(String message) {
                // On error the items and the page counter are left as they were; only the
                // indicators and loading dialog are closed.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Shared page counter, starting at 1; onRefresh resets it and onLoadMore advances it before
     * each request.
     */
    private int page = 1;

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadXianBaoList();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Increments before the request, so the first load-more asks for page 2.
        page++;
        loadXianBaoList();
    }

    @Override
    public final void initListeners(View view) {
        super.initListeners(view);
        // Routes taps on the full-size preview to this fragment's onClick, which leaves preview
        // mode.
        view.findViewById(R.id.big_imageview).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reverses preview mode: shows the list, hides the image and restores the bar's drawable
        // background.
        if (v.getId() == R.id.big_imageview) {
            xianBaoLayout.setVisibility(View.VISIBLE);
            bigImageView.setVisibility(View.GONE);
            barLayout.setBackground(activity.getDrawable(R.drawable.first_background));
        }
    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // Only payloads titled xian_bao, the tag used by this fragment's dialogs, are handled
        // here.
        if (payload.title.equals("xian_bao")) {
            // With no bitmaps to share, any _share subtitle just opens the app: wx_share and
            // friend_share launch com.tencent.mm, every other share subtitle launches
            // com.tencent.mobileqq.
            if (payload.subtitle.contains("_share") && bitmaps.size() == 0) {
                if (payload.subtitle.contains("wx_share")||payload.subtitle.contains("friend_share")) {
                    PackageUtils.launchActivity(activity, "com.tencent.mm", null);
                }else {
                    PackageUtils.launchActivity(activity, "com.tencent.mobileqq", null);
                }
            } else if (payload.subtitle.equals("wx_share")) {
                ShareUtils.shareToWeChat(activity, bitmaps, null);
            } else if (payload.subtitle.equals("friend_share")) {
                ShareUtils.shareToWeChatMoments(activity, bitmaps, null, ClipboardUtil.getClipboardText());
                // When more than one bitmap was shared to moments, a one-button dialog is also
                // shown.
                if (bitmaps.size() > 1) {
                    shareDialog.showOneButDialog("","","");
                    shareDialog.show();
                }
            } else if (payload.subtitle.equals("qq_share")) {
                ShareUtils.shareToMobileQQ(activity, bitmaps, null, ClipboardUtil.getClipboardText());
            } else if (payload.subtitle.equals("zone_share")) {
                ShareUtils.shareToQZone(activity, bitmaps, null, ClipboardUtil.getClipboardText());
            } else if (payload.subtitle.equals("list_type")) {
                // A type label selection triggers the refresh layout, which goes through onRefresh
                // and reloads page 1.
                refreshLayout.autoRefresh();
            }
        }
    }
}
