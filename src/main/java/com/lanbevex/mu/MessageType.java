package com.lanbevex.mu;

/**
 * Events passed between the SDK layer and Unity. New values go at the end, because code may depend
 * on their order.
 */
public enum MessageType
{
	ON_NOTIFICATION,
	ON_CHANGE_NET_STATE,	//网络变化
	ON_LOGIN,			//登陆回来
	ON_GET_PHONE_INFO,	//获取手机的信息
	ON_LOGOUT,			//SDK退出
	ON_CLICK_RETRY,		//点击重试
	ON_CHANGE_USER,		//切换账号
	
	ON_WIFI_LVLCHANGE,
	ON_BATTERY_LVLCHANGE,
	ON_4G_LVLCHANGE
}
