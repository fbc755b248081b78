/*
 * Builds the app's popups on one Dialog. Each show method inflates its own layout, routes its
 * buttons to this class's onClick, places the window (full width at the bottom, or wrapped in the
 * center) and sets the content view; none of them calls show(), so the caller must. Some show
 * methods record a type in shareType, and onClick branches on the clicked view id and that type. A
 * click either shares directly through ShareUtils, posts a Payload on the default EventBus for
 * another screen to act on, or builds an Intent that is started after the dialog is cancelled.
 * selectedList and selectedPosition are shared with SharePicAdapter and its click listener.
 */
package com.qualeto.view.cuscom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.util.ShareUtils;
import com.qualeto.view.activity.InviteFriendActivity;

import java.util.ArrayList;
import java.util.List;

public final class ShareDialog extends Dialog implements View.OnClickListener {

  /**
   * Default share title; showH5ShareDialog overwrites it, and it stays changed for later shares
   * from this dialog.
   */
  public String shareTitle = "快来和我一起省钱吧～";

  /**
   * Body text for WeChat chat, QZone and text shares; several other share paths send their own
   * fixed copy of this text instead.
   */
  public String shareContent = "领券下单立减，下单后还能拿现金返利，可提现至支付宝账号";

  //邀请活动规则
  public String inviteRules = "1、乐购优选用户邀请好友首次注册乐购优选账号，且好友下单购买5元以上非虚拟商品订单状态为已到账时，邀请人则可领取200金币。\n\n2、该活动的被邀请人仅限未在乐购优选APP登录注册过得新用户。\n\n3、邀请关系绑定：被邀请人必须通过邀请人发送的链接/二维码进行乐购优选APP的账号登录注册，才会形成邀请关系绑定。如未绑定邀请关系，邀请人无法获得邀请奖励。\n\n4、邀请进度查询：活动页面【我的邀请战绩】中，可以查看形成绑定好友的邀请进度。\n\n5、奖励有效性判断：活动中邀请人与被邀请人需求真实用户，且不得为同一人；对于任何以不正当方式参与活动的用户乐购优选有权取消其参与资格并追回奖励。\n\n6、如有疑问，可联系乐购优选客服。";

  public ShareDialog(@NonNull Context context){
    super(context, R.style.Dialog);
    this.context = context;
  }

  /**
   * Url passed to showShareDialog, used as the image of WeChat and QQ link shares.
   */
  private String shareImage;
  /**
   * View captured to a bitmap for poster shares and album saves; only the haibao, invite and
   * goodsshare types update it, and other types keep whatever an earlier call left (null at
   * first).
   */
  private View shareView;
  /**
   * Set by showShareDialog, showHomeDialog and showOneButDialog; the other show methods leave the
   * previous value, which onClick still reads.
   */
  private String shareType = "";

  public Context context;

  /**
   * Preview image set by showSaveErweima from the passed bitmap.
   */
  public ImageView picView;
  /**
   * One flag per picture in showSaveErweima, with at most one true; the adapter reads it and the
   * click listener rewrites it.
   */
  public List<Boolean> selectedList;

  /**
   * Index posted when the save button is tapped; the click listener sets it to the last tapped
   * picture even when that tap clears its flag.
   */
  public int selectedPosition = 0;

  //分享面板
  public final void showShareDialog(View shareView, String type, String url) {
    shareType = type;
    shareImage = url;
    View view = View.inflate(this.context, R.layout.invite_share_layout, null);
    view.findViewById(R.id.wx_share_tv).setOnClickListener(this);
    view.findViewById(R.id.wx_friend_tv).setOnClickListener(this);
    view.findViewById(R.id.qq_share_tv).setOnClickListener(this);
    view.findViewById(R.id.qq_zone_tv).setOnClickListener(this);
    view.findViewById(R.id.create_hb_tv).setOnClickListener(this);
    view.findViewById(R.id.save_xiangce_tv).setOnClickListener(this);
    view.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    //如果是海报/邀请分享
    if (type.equals("haibao") || type.equals("invite")) {
      if (type.equals("haibao")) {
        this.shareView = shareView;
      } else {
        this.shareView = null;
      }
      //海报不显示生成海报，邀请显示生成海报
      view.findViewById(R.id.create_hb_tv).setVisibility(type.equals("haibao") ? View.GONE : View.VISIBLE);
      //邀请隐藏保存相册
      view.findViewById(R.id.save_xiangce_tv).setVisibility(type.equals("invite") ? View.GONE : View.VISIBLE);
      //隐藏 qq/qq空间分享
      view.findViewById(R.id.qq_share_tv).setVisibility(View.GONE);
      view.findViewById(R.id.qq_zone_tv).setVisibility(View.GONE);
      //如果是h5，文字分享，隐藏生成海报
    } else if (type.equals("h5share") || type.equals("textshare")) {
      //隐藏生成海报
      view.findViewById(R.id.create_hb_tv).setVisibility(View.GONE);
      //隐藏保存相册
      view.findViewById(R.id.save_xiangce_tv).setVisibility(View.GONE);
      //如果是商品分享
    } else if (type.equals("goodsshare")) {
      // Goods shares keep the view, but their album button posts an event instead of capturing it.
      this.shareView = shareView;
      //隐藏创建海报
      view.findViewById(R.id.create_hb_tv).setVisibility(View.GONE);
    } else if (type.equals("xian_bao")) {
      //隐藏创建海报
      view.findViewById(R.id.create_hb_tv).setVisibility(View.GONE);
      //隐藏保存相册
      view.findViewById(R.id.save_xiangce_tv).setVisibility(View.GONE);
      //隐藏QQ空间分享
      view.findViewById(R.id.qq_zone_tv).setVisibility(View.GONE);
    } else {
      //其他类型显示创建海报
      view.findViewById(R.id.create_hb_tv).setVisibility(View.VISIBLE);
      //隐藏保存相册
      view.findViewById(R.id.save_xiangce_tv).setVisibility(View.GONE);
    }
    // Anchor the dialog to the bottom edge at full screen width; the decor padding is removed so
    // the layout reaches the edges.
    Window dialogWindow = getWindow();
    dialogWindow.setGravity(Gravity.BOTTOM);
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    dialogWindow.setAttributes(layoutParams);
    // Outside taps do not close it; only the close icon and action buttons do, through cancel().
    setCanceledOnTouchOutside(false);
    setContentView(view);
  }


  //主页弹窗
  public final void showHomeDialog(String type) {
    // Type yyg gets the buy button and artwork, and any other type gets the invite ones; only
    // invite makes the button open the invite screen in onClick.
    shareType = type;
    View homeView = View.inflate(context, R.layout.home_dialog_layout, null);
    homeView.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    homeView.findViewById(R.id.home_dialog_but).setOnClickListener(this);

    //设置按钮
    TextView button = homeView.findViewById(R.id.home_dialog_but);
    button.setText(type.equals("yyg")?"立即购买":"立即邀请");
    button.setTextColor(context.getColor(type.equals("yyg")?R.color.color_681:R.color.white));
    button.setBackgroundResource(type.equals("yyg")?R.mipmap.yyg_dialog_but_bg:R.mipmap.invite_dialog_but_bg);
    ImageView imageView = homeView.findViewById(R.id.home_dialog_iv);
    imageView.setBackgroundResource(type.equals("yyg")?R.mipmap.yyg_dialog_bg:R.mipmap.invite_dialog_bg);


    Window dialogWindow = getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    // Centered, with the size wrapped to the content.
    layoutParams.gravity = Gravity.CENTER;
    setCanceledOnTouchOutside(false);
    setContentView(homeView);
  }

  //打开签到成功页面
  public final void showSignSuccessDialog(String rewardText, String messageText) {
    View homeView = View.inflate(context, R.layout.dialog_sign_sucess, null);
    // Does not set shareType, so the close button acts on the type left by any earlier call.
    homeView.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    ImageView iv = homeView.findViewById(R.id.top_pic_iv);
    iv.setImageResource(R.mipmap.jiangli_sucess_icon);
    ((TextView)homeView.findViewById(R.id.dialog_add_tv)).setText(rewardText);
    ((TextView)homeView.findViewById(R.id.lxqd_tv)).setText(messageText);
    Window dialogWindow = getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    setCanceledOnTouchOutside(false);
    setContentView(homeView);
  }

  /**
   * The title and content are stored before delegating because the h5share branches of onClick
   * read these fields, not parameters.
   */
  public final void showH5ShareDialog(String shareTitle, String shareContent, String inviteLink) {
    this.shareTitle = shareTitle;
    this.shareContent = shareContent;
    showShareDialog(null, "h5share", inviteLink);
  }

  public final void showOneButDialog(String type, String title, String content) {
    shareType = type;
    View one_but_view = View.inflate(this.context, R.layout.one_but_dialog, null);
    one_but_view.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    one_but_view.findViewById(R.id.open_wx_but).setOnClickListener(this);
    TextView title_tv = one_but_view.findViewById(R.id.one_but_title_tv);
    TextView content_tv = one_but_view.findViewById(R.id.one_but_content_tv);
    TextView but_tv = one_but_view.findViewById(R.id.open_wx_but);
    // An empty title or content keeps the text already in the layout.
    if (title.length() > 0) {
      title_tv.setText(title);
    }
    if (content.length() > 0) {
      content_tv.setText(content);
    }
    // Other types keep the layout's button text, and in onClick they post the spfx event and try
    // to open WeChat.
    if (type.equals("hhyx_download")) {
      but_tv.setText("立即下载");
    } else if (type.equals("delete_search")) {
      but_tv.setText("确定");
    }

    Window dialogWindow = getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    setCanceledOnTouchOutside(false);
    setContentView(one_but_view);
  }

  //选择图片：相册或拍照
  public final void showPhotoDialog() {
    View photoView = View.inflate(context, R.layout.photo_dialog_layout, null);
    // Both choices only post an event; whoever listens opens the picker or the camera.
    photoView.findViewById(R.id.chose_photo_tv).setOnClickListener(this);
    photoView.findViewById(R.id.carame_tv).setOnClickListener(this);
    photoView.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    Window dialogWindow = getWindow();
    dialogWindow.setGravity(Gravity.BOTTOM);
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    dialogWindow.setAttributes(layoutParams);
    setCanceledOnTouchOutside(false);
    setContentView(photoView);
  }

  //更换二维码图片：预览当前海报，选一张商品图
  public final void showSaveErweima(Bitmap bitmap, List<String> pics) {
    View ewmView = View.inflate(context, R.layout.save_erweima_layout, null);
    ewmView.findViewById(R.id.save_ewm_tv).setOnClickListener(this);
    ewmView.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    picView = ewmView.findViewById(R.id.ewm_pic_iv);
    picView.setImageBitmap(bitmap);
    // The poster opens with the first picture, so that one starts selected.
    selectedPosition = 0;
    selectedList = new ArrayList<>();
    // Builds one flag per picture with only index 0 set, so selectedList lines up with the
    // adapter's positions.
    for (int i = 0; i < pics.size(); i++) {
      selectedList.add(i == 0);
    }
    RecyclerView picList = ewmView.findViewById(R.id.ewm_pic_rv);
    picList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    // The adapter gets this dialog so rows and their listener can reach selectedList and
    // selectedPosition.
    picList.setAdapter(new SharePicAdapter(this, pics));
    Window dialogWindow = getWindow();
    dialogWindow.setGravity(Gravity.BOTTOM);
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    dialogWindow.setAttributes(layoutParams);
    setCanceledOnTouchOutside(false);
    setContentView(ewmView);
  }

  //邀请活动规则
  public final void showRuleDialog() {
    View ruleView = View.inflate(context, R.layout.rule_dialog_layout, null);
    ruleView.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    ((TextView) ruleView.findViewById(R.id.rule_content_tv)).setText(inviteRules);
    Window dialogWindow = getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    setCanceledOnTouchOutside(false);
    setContentView(ruleView);
  }

  //有未领取的邀请奖励
  public final void showFirstJiangliDialog(int count) {
    View jiangliView = View.inflate(context, R.layout.first_jiangli_dialog, null);
    // The claim button opens the invite screen with type jiangli.
    jiangliView.findViewById(R.id.to_get_tv).setOnClickListener(this);
    jiangliView.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
    ((TextView) jiangliView.findViewById(R.id.jiangli_count_tv)).setText("您有" + count + "个邀请奖励待领取");
    Window dialogWindow = getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    setCanceledOnTouchOutside(false);
    setContentView(jiangliView);
  }


  @Override
  public void onClick(View v) {
    // Cases that navigate only build the Intent; it is started once after the switch, when the
    // dialog is already cancelled.
    Intent intent = null;
    switch (v.getId()) {
      case R.id.wx_share_tv:
        // haibao shares a bitmap captured from shareView; goodsshare and xian_bao only post an
        // event so the screen that owns the data builds the share; other types send a link message
        // with the title, image url and content.
        if (shareType.equals("haibao")) {
          ShareUtils.shareToWeChat(context, null, ImageSaveUtil.captureView(shareView, false));
        } else if (shareType.equals("goodsshare")) {
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("wx_share", "goodsshare"));
        } else if(shareType.equals("xian_bao")){
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("wx_share", "xian_bao"));
        } else{
          ShareUtils.sendWeChatMessage(shareTitle, shareImage, shareContent,"wx");
        }
        cancel();
        break;
      case R.id.wx_friend_tv:
        if (shareType.equals("haibao")) {
          // The moments caption is fixed text, not shareTitle or shareContent.
          ShareUtils.shareToWeChatMoments(context, null,
                  ImageSaveUtil.captureView(shareView, false),
                  "快来和我一起省钱吧～\n领券下单立减，下单后还能拿现金返利，可提现至支付宝账号");
          cancel();
        } else if (shareType.equals("goodsshare")) {
          cancel();
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("friend_share", "goodsshare"));
        }else if(shareType.equals("xian_bao")){
          cancel();
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("friend_share", "xian_bao"));
        } else {
          ShareUtils.sendWeChatMessage(shareTitle, shareImage, "领券下单立减，下单后还能拿现金返利，可提现至支付宝账号","friend");
          cancel();
        }
        break;
      case R.id.qq_share_tv:
        if (shareType.equals("haibao")) {
          // For QQ, a poster sends the captured image with empty text, and textshare sends
          // shareContent with no image.
          ShareUtils.shareToMobileQQ(context, null,
                  ImageSaveUtil.captureView(shareView, false), "");
        } else if (shareType.equals("textshare")) {
          ShareUtils.shareToMobileQQ(context, null,
                  null, shareContent);
        } else if (shareType.equals("goodsshare")) {
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("qq_share", "goodsshare"));
        } else if(shareType.equals("xian_bao")){
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("qq_share", "xian_bao"));
        } else {
          ShareUtils.shareToQQ(context, shareTitle,
                  shareImage, "领券下单立减，下单后还能拿现金返利，可提现至支付宝账号","qq");
        }
        // Every QQ branch, the event posts included, ends with cancel.
        cancel();
        break;
      case R.id.qq_zone_tv:
        if (shareType.equals("haibao")) {
          // The QZone poster caption joins shareTitle with the fixed body line.
          ShareUtils.shareToQZone(context, null, ImageSaveUtil.captureView(shareView, false),
                  shareTitle + "\n领券下单立减，下单后还能拿现金返利，可提现至支付宝账号");
        } else if (shareType.equals("textshare")) {
          ShareUtils.shareToQZone(context, null, null, shareContent);
        } else if (shareType.equals("goodsshare")) {
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("zone_share", "goodsshare"));
        } else if(shareType.equals("xian_bao")){
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("zone_share", "xian_bao"));
        } else {
          ShareUtils.shareToQQ(context,  shareTitle,
                  shareImage, shareContent,"zone");
        }
        cancel();
        break;
      case R.id.create_hb_tv:
        // Opens the invite screen in poster-creation mode through the type extra.
        intent = new Intent(context, InviteFriendActivity.class);
        intent.putExtra("type", "createHb");
        cancel();
        break;
      case R.id.chose_photo_tv:
        cancel();
        org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("chose_photo", "open_xiangce"));
        break;
      case R.id.carame_tv:
        cancel();
        org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("camera_photo", "open_camera"));
        break;
      case R.id.save_xiangce_tv:
        if (shareType.equals("goodsshare")) {
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("xiangce", "goodsshare"));
        } else {
          // Non-goods types save by capturing shareView with the flag true, while the WeChat chat
          // path passes false.
          ImageSaveUtil.captureView(shareView, true);
        }
        cancel();
        break;
      case R.id.dialog_close_iv:
         cancel();
         // For invite dialogs, closing stores false under today's date formatted yyyy-MM-dd, so
         // the value is per day. shareType can be left from an earlier invite call, so dialogs
         // shown afterwards that do not set it also write this value.
         if(shareType.equals("invite")){
           KvStore.putBool(CommonUtils.formatNow("yyyy-MM-dd"),false);
         }
        break;
      case R.id.save_ewm_tv:
        // Posts the picked index with the save_ewmzt tag, which is 0 if no picture was tapped.
        org.greenrobot.eventbus.EventBus.getDefault().post(new Payload(selectedPosition, "save_ewmzt"));
        cancel();
        break;
      case R.id.home_dialog_but:
        if (shareType.equals("invite")) {
          // When checkLogin returns false, this returns before cancel, so the dialog stays open
          // and nothing is started.
          if (!CommonUtils.checkLogin(context, false)) {
            return;
          }
          //首页立即邀请
          intent = new Intent(this.context, InviteFriendActivity.class);
        }
        cancel();
        break;
      case R.id.open_wx_but:
        // These two types only post events; the listening screen does the work.
        if (shareType.equals("delete_search")) {
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("delete_search", "search_activity"));
        } else if (shareType.equals("hhyx_download")) {
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("download", "hhyx_message_fragment"));
        } else {
          org.greenrobot.eventbus.EventBus.getDefault().post(new Payload("spfx", "task"));
          // getLaunchIntentForPackage returns null when no launchable app has that package, and
          // then nothing is started below.
          intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        }
        cancel();
        break;
      case R.id.to_get_tv:
        //去领取
        intent = new Intent(this.context, InviteFriendActivity.class);
        intent.putExtra("type", "jiangli");
        cancel();
        break;
    }
    if(intent!=null){
      context.startActivity(intent);
    }
  }

}
