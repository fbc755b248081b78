package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户基本信息实体
 */
public class UserInfo {
    //TOKEN
    @SerializedName("token")
    public String token;
    //用户id
    @SerializedName("user_id")
    public Integer userId;
    //otoid
    @SerializedName("otoid")
    public String otoId;
    //unionid
    @SerializedName("unionid")
    public String unionId;
    //special_id
    @SerializedName("special_id")
    public String specialId;
    //numans_status
    @SerializedName("numans_status")
    public String numansStatus;
    //签到的信息
    @SerializedName("signin")
    public Integer signIn;
    //昵称
    @SerializedName("nickname")
    public String nickname;
    //头像
    @SerializedName("avatar")
    public String avatar;
    //红包积分
    @SerializedName("golds")
    public Integer golds;
    //手机号
    @SerializedName("mobile")
    public String mobile;
    //淘宝名称
    @SerializedName("tb_name")
    public String tbName;
    //支付宝名称
    @SerializedName("zfb_name")
    public String alipayName;
    //支付宝账号
    @SerializedName("zfb")
    public String alipayAccount;
    //登录状态，新注册的用户为 logon
    @SerializedName("login_status")
    public String loginStatus;
    //余额（元），提现页读作数字
    @SerializedName("money")
    public String money;
}
