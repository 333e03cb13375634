/*
 * Holds only public string constants with no logic, grouped by prefix such as AUTH, LOGIN, PAY,
 * SHARE, VEDIO, GET_DYNAMIC_UPDATE, GET_REAL_NAME and GET_WALLET_BALANCE.
 */
package com.ixnevio.gamecenter.net;

public class Message {

	public static final String GET_MAINTAINNOTICE = "get_maintainnotice";
	/**
	 * Outcome constants mostly come in success and failed pairs, and LOGIN and AUTH also have a
	 * CANCLE value.
	 */
	public static final String AUTH_STATUS = "auth_status";
	public static final String AUTH_LOGOUT = "auth_logout";
	public static final String LOGIN_SUCCESS = "login_success";
	public static final String LOGIN_FAILED = "login_failed";
	public static final String LOGIN_CANCLE = "login_cancle";
	public static final String AUTH_SUCCESS = "auth_success";
	public static final String AUTH_FAILED = "auth_failed";
	public static final String AUTH_CANCLE = "auth_cancle";
	/**
	 * Values are literals, not built from the names, and some differ from them: AUTH_CHANGE holds
	 * "auth_chage", SHARE_FAILED holds "share_fail" and VEDIO_SUCCESS holds "record_vedio_sucess",
	 * so anything matching raw text must use these exact spellings.
	 */
	public static final String AUTH_CHANGE = "auth_chage";
	public static final String USER_INFO = "user_info";
	public static final String USER_SESSION_ID = "user_session";
	public static final String PAY_SUCCESS = "pay_success";
	public static final String PAY_FAILED = "pay_failed";
	public static final String SHARE_SUCCESS = "share_success";
	public static final String SHARE_FAILED = "share_fail";
	public static final String PAY_GOODS_LIST = "pay_goods_list";
	/**
	 * PAY_GOODS_LIST_PRO has its own distinct value alongside PAY_GOODS_LIST.
	 */
	public static final String PAY_GOODS_LIST_PRO = "pay_goods_list_pro";
	public static final String GET_APP_INFO = "get_app_info";
	public static final String GET_PLATFORM_USERID_SUCCESS = "get_platform_userid_success";
	public static final String GET_PLATFORM_SUCCESS = "get_platform_success";
	public static final String USER_FRIENDS = "user_friends";
	public static final String USE_QUESTIONNAIRE = "use_questionnaire";
	public static final String VEDIO_SUCCESS = "record_vedio_sucess";
	public static final String VEDIO_FAILED = "record_vedio_failed";
	public static final String START_PLAYVEDIO = "start_playvedio";
	public static final String SHIELD_WORD = "shield_word";
	public static final String SHIELD_WORD_FAILED = "shield_word_failed";
	public static final String DATA_SUCCESS = "data_success";
	public static final String GET_SERVER_LIST_SUCCESS = "get_server_list_success";
	public static final String GET_SERVER_LIST_FAILED = "get_server_list_failed";
	/**
	 * Besides success and failed, the dynamic update group adds PER and TOTAL_SIZE keys.
	 */
	public static final String GET_DYNAMIC_UPDATE_SUCCESS = "get_dynamic_update_success";
	public static final String GET_DYNAMIC_UPDATE_FAILED = "get_dynamic_update_failed";
	public static final String GET_DYNAMIC_UPDATE_PER = "get_dynamic_update_per";
	public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE = "get_dynamic_update_total_size";
	public static final String GET_REAL_NAME_INFO = "get_real_name_info";
	public static final String SUBMIT_REAL_NAME_INFO = "submit_real_name_info";
	public static final String CHANNEL_REALNAME_INFO = "channel_realname_info";
	public static final String CHANNEL_REALNAME_COMPLETE="channel_realname_complete";
	public static final String GET_CHANGE_ORDER = "get_change_order";
	/**
	 * Wallet balance follows the same success and failed pairing.
	 */
	public static final String GET_WALLET_BALANCE_SUCCESS = "get_wallet_balance_success";
	public static final String GET_WALLET_BALANCE_FAILED = "get_wallet_balance_failed";
}
