/*
 * Holds the server endpoint paths as string constants, together with two base addresses. URL is
 * the base that can be overridden by a system property, while LOGIN_URL is a second, fixed base.
 * Each path starts with a slash. Several paths share a prefix per resource, such as /user,
 * /useraccount, /artisan, /order and /userworks.
 */
package com.privaza.craftsman.util;

public class MethodConst {

	/**
	 * Read once when the class is initialised, so setting the ymh.url system property after that
	 * has no effect; the literal default applies only when the property is absent.
	 */
	public static final String URL = System.getProperty("ymh.url", "https://203.0.113.1:8080/ymh");

	public static final String ADD_INVITATION = "/invitation/add.do";

	public static final String LOGIN = "/user/dologin.do";

	//注册
    public static final String REGISTER = "/user/register.do";

    //检查是否开启过
    public static final String CHECK_ACTIVE = "/user/checkactive.do";

	/**
	 * Unlike URL, this base cannot be overridden through a system property and uses plain http.
	 */
	public static final String LOGIN_URL = "http://login.example:4000";

	public static final String FORGET_PASSWORD = "/user/changepwd.do";

	public static final String CRAFTSMAN_LIST = "/user/list.do";

	/**
	 * Resolves to the same path as USER_INFO, so a change to one of the two does not change the
	 * other.
	 */
	public static final String CRAFTSMAN_DETAILS = "/user/info.do";

	public static final String FAVORITE_CRAFTSMAN = "/favoritecraftsman/add.do";

	public static final String FAVORITE_CRAFTSMAN_LIST = "/favoritecraftsman/list.do";

    public static final String FAVORITE_CRAFTSMAN_OTHER_LIST = "/favoritecraftsman/otherlistlist.do";

	public static final String DELETE_CRAFTSMAN = "/favoritecraftsman/del.do";

	/**
	 * Shares its path with CRAFTSMAN_DETAILS.
	 */
	public static final String USER_INFO = "/user/info.do";

	public static final String UPDATE_USER_INFO = "/user/update.do";

	//关闭工匠模式
	public static final String SET_CLOSE = "/user/setClose.do";

	//开启工匠模式
	public static final String SET_OPEN = "/user/setOpen.do";

	//更改用户状态
	public static final String SET_STATUS = "/user/setStatus.do";

	//服务类型模式
	public static final  String ADD_TYPE = "/user/addType.do";

	public static final String USER_ACCOUNT = "/useraccount/info.do";

    //充值记录
	public static final String USER_ACCOUNT_RECHARGE = "/useraccount/recharge.do";

	public static final String SIGN = "/useraccount/sign.do";

	//增减积分
	public static final String USER_ACCOUNT_UPDPOINTS = "/useraccount/updpoints.do";

	public static final String ORDER_COUNT = "/artisan/doneordercount.do";

	public static final String CUSTOMER_COUNT = "/artisan/customercount.do";

	public static final String FAVORITED = "/artisan/favoritecount.do";

	/**
	 * Together with ADD_HOURS and UPDATE_HOURS, this gives separate get, add and update paths
	 * under the same /artisan prefix.
	 */
	public static final String GET_HOURS = "/artisan/gethours.do";

	public static final String ADD_HOURS = "/artisan/addhours.do";

	public static final String UPDATE_HOURS = "/artisan/updhours.do";

	/**
	 * The add, update and delete paths for user cards differ only in their last segment.
	 */
	public static final String ADD_USERCARDS = "/usercards/add.do";

	public static final String UPDATE_USERCARDS = "/usercards/upd.do";

	public static final String DELETE_USERCARDS = "/usercards/del.do";
	
	//订单
	public static final String ORDER_LIST = "/order/list.do";
	
	public static final String ORDER_RECEIVE = "/order/receive.do";

	/**
	 * 上传图片
	 */
	public static final String UPLOAD_FILE = "/upload/uploadFile.do";
	
	public static final String SHOP_LIST = "/shop/list.do";
	
	/**
	 * Most paths end in .do. The verification-code send and check paths further down have no
	 * suffix, and the registration code path ends in .json.
	 */
	public static final String SHOP_INFO = "/shop/info.do";	

	//判断是否忙碌
	public static final String IS_BUSY = "/order/isbusy.do";
	
	//是否开始服务
	public static final String TO_SERVICE = "/order/toserve.do";

	//服务信息，
	public static final String ORDER_SERVE = "/order/serve.do";

	//订单完成
	public static final String ORDER_END = "/order/end.do";

	//获取订单详情
	public static final String ORDER_INFO = "/order/info.do";

	//初次登陆首次使用
	public static final String INIT_ACTIVE = "/user/initactive.do";

	//返回登陆获取验证码
	public static final String LOGIN_GET_VERIFICATION_CODE = "/service/vcode/send";

	//返回注册获取验证码
	public static final String GET_VERIFICATION_CODE = "/mobile/vcode.json";

	//验证这证码是否正确
	public static final String LOGIN_CHECK_VERIFICATION_CODE = "/service/vcode/check";

	//获取隶属机构关系列表
	public static final String SYSORG_SON_LIST = "/sysorg/sonlist.do";

	//工匠关注商家
	public static final String FAVORITE_SHOP = "/favoriteshop/add.do";

	//用户作品发布
	public static final String USER_WORKS_ADD = "/userworks/add.do";

	//获取作品详情
	public static final String USER_WORKS_INFO = "/userworks/info.do";

	//删除作品
	public static final String USER_WORKS_DELETE = "/userworks/del.do";

	//作品列表
	public static final String USER_WORKS_LIST = "/userworks/list.do";
}
