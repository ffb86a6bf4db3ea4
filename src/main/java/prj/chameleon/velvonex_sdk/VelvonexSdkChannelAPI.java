/*
 * Adapts the Velvonex ChannelApi singleton to the SingleSDK contract. Each entry point forwards to
 * ChannelApi and turns that SDK's listener callbacks into IDispatcherCb.onFinished codes: 0 for
 * success and 4 for failure, with other codes for logout, exit and player info. The activity saved
 * by init is the one onLoginRsp later passes back to the SDK. login builds a session ID that
 * onLoginRsp returns to the SDK as an access token once the base class accepts the server reply.
 * uploadUserData caches the latest role data so buy can fill in the server name.
 */
package prj.chameleon.velvonex_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.velvonex.base.utils.Log;
import com.velvonex.api.ChannelApi;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.SingleSDK;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.JsonMaker;

public class VelvonexSdkChannelAPI extends SingleSDK {
	/**
	 * Holds the callback of the most recent login call; the login listener reports through this
	 * field, so a newer login replaces it.
	 */
	private IDispatcherCb loginCb;
	private Activity mActivity;
	/**
	 * Last parameters given to uploadUserData; it stays null until the first upload, and buy falls
	 * back to an empty server name while it is null.
	 */
	private UserUploadParam uploadParams;

	@Override
	public void init(final Activity context, boolean isdebug,
			final IDispatcherCb cb) {
		Log.d("velvonex init");
		ChannelApi.getInstance().init(context, new InitListener() {
			@Override
			public void initSuccess() {
				Log.d("velvonex init success");
				Log.d("velvonex setLogoutCallback");
				// The logout listener is registered only after the SDK reports init success, so
				// account logouts are not forwarded if init fails.
				ChannelApi.getInstance().setLogoutListener(new LogoutListener() {
					@Override
					public void onLogoutSuccess() {
						Log.d("velvonex setLogoutCallback success");
						// accountActionListener is inherited and null-checked because an SDK
						// logout can arrive before it has been set.
						if (accountActionListener != null) {
							accountActionListener.onAccountLogout();
						}
					}

					@Override
					public void onLogoutFail() {
						Log.d("velvonex setLogoutCallback fail");
					}
				});
				// Success is reported only after the logout listener is in place; the failure
				// branch drops errorCode and msg and sends code 4.
				cb.onFinished(0, null);
			}

			@Override
			public void initFail(int errorCode, String msg) {
				Log.d("shjunhai init fail");
				cb.onFinished(4, null);
			}
		});
		mActivity = context;
	}

	@Override
	public void login(final Activity context, final IDispatcherCb cb,
			IAccountActionListener accountActionListener) {
		// The base class handles its own login bookkeeping before the channel login starts.
		super.login(context, cb, accountActionListener);
		Log.d("velvonex login");
		loginCb = cb;
		ChannelApi.getInstance().login(context, new LoginListener() {
			@Override
			public void onLoginSuccess(String authorizeCode) {
				Log.d("velvonex login success");
				userInfo = new UserInfo();
				// uid and name are fixed literal strings; only sessionID changes from one login to
				// the next.
				userInfo.uid = "uid";
				userInfo.name = "name";
				// channelId#packageId#authorizeCode, sent Base64 encoded
				userInfo.sessionID = ChannelApi.getInstance().getChannelId(
						context)
						+ "#"
						+ ChannelApi.getInstance().getPackageId(context)
						+ "#" + authorizeCode;
				// Example: channel id "10", package id "20" and code "abc" give "10#20#abc", which
				// encodes to "MTAjMjAjYWJj". URL_SAFE avoids '+' and '/', and NO_WRAP avoids line
				// breaks. getBytes uses the platform default charset.
				userInfo.sessionID = Base64.encodeToString(
						userInfo.sessionID.getBytes(), Base64.URL_SAFE
								| Base64.NO_WRAP);

				final JSONObject param;
				param = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name,
						userInfo.sessionID, mChannelId, Boolean.valueOf(false),
						"");
				Log.d("velvonex userInfo: " + userInfo);
				// The response JSON carries the inherited mChannelId alongside the encoded
				// session.
				loginCb.onFinished(0, param);
			}

			@Override
			public void onLoginFail(int errorCode, String msg) {
				Log.d("velvonex login fail");
				loginCb.onFinished(4, null);
			}
		});
	}

	@Override
	public boolean onLoginRsp(String result) {
		// The base class decides whether the server reply is a success; only then is the session
		// handed back to the SDK.
		boolean isLoginOk = super.onLoginRsp(result);
		if (isLoginOk) {
			Log.d("velvonex loginback");
			com.velvonex.base.bean.UserInfo ui = new com.velvonex.base.bean.UserInfo();
			// Uses the userInfo built in onLoginSuccess, so a login must have succeeded before
			// this runs; the token is the Base64 sessionID, not the raw authorize code.
			ui.setAccessToken(userInfo.sessionID);
			ui.setUserId(userInfo.uid);
			ui.setExtraData("");
			ChannelApi.getInstance().onLoginResponse(mActivity, ui);
		}
		return isLoginOk;
	}

	@Override
	public void logout(Activity context, final IDispatcherCb cb) {
		Log.d("velvonex logout");
		ChannelApi.getInstance().logout(context, new LogoutListener() {
			@Override
			public void onLogoutSuccess() {
				Log.d("velvonex logout success");
				// Logout uses its own result codes, 22 for success and 23 for failure, unlike the
				// 0/4 pair of init, login and buy.
				cb.onFinished(22, null);
			}

			@Override
			public void onLogoutFail() {
				Log.d("velvonex logout fail");
				cb.onFinished(23, null);
			}
		});
	}

	@Override
	public void buy(Activity context, PayParam jhPayParam,
			final IDispatcherCb cb) {
		Log.d("velvonex buy");
		
		Order order = new Order();
		order.setMoney(jhPayParam.getRealPayMoney());
		order.setNotifyUrl(jhPayParam.getNotifyUrl());// 渠道服务器的支付回调地址
		order.setOrderId(jhPayParam.getOrderId());
		order.setProductId(jhPayParam.getProductID());
		order.setProductName(jhPayParam.getProductName());
		order.setProductCount(jhPayParam.getProductCount());
		order.setPayInfo(jhPayParam.getPayInfo());// 渠道透传值
		
	
		Role role = new Role();
		role.setRoleName(jhPayParam.getRoleName());
		role.setRoleId(jhPayParam.getRoleId());
		// PayParam supplies the server id, but the server name comes from the last uploadUserData
		// call, or "" if none has happened.
		role.setServerName(uploadParams == null ? "" : uploadParams
				.getServerName());
		role.setServerId(jhPayParam.getServerId());

		ChannelApi.getInstance().pay(context, order, role, new PayListener() {
			@Override
			public void paySuccess(String orderId) {
				Log.d("velvonex buy success");
				// The orderId the SDK returns is ignored; the caller only gets code 0.
				cb.onFinished(0, null);
			}

			@Override
			public void payFail() {
				Log.d("velvonex buy fail");
				cb.onFinished(4, null);
			}
		});
	}

	@Override
	public void getPlayerInfo(final Activity context, final IDispatcherCb cb) {
		ChannelApi.getInstance().getCertificationInfo(context,
				new CertificationInfoListener() {
					@Override
					public void onResult(int code,
							CertificationInfo certificationInfo) {
						// Code 106 (never authenticated, per the log text) defers to the base
						// class implementation of getPlayerInfo.
						if (code == 106) {
							Log.d("getPlayerInfo result is Constants.ErrorCode.AUTHENTICATION_NEVER");
							VelvonexSdkChannelAPI.super.getPlayerInfo(context, cb);
						} else if (code == 104) {
							try {
								int age = certificationInfo.getAge();
								JSONObject data = new JSONObject();
								data.put("age", age);
								// Flags are stored as the strings "true"/"false", not JSON
								// booleans; for example, an adult aged 20 gives
								// {"age":20,"is_adult":"true",...}, sent with code 41.
								data.put("is_adult",
										certificationInfo.isAdult() == true ? "true"
												: "false");
								data.put("real_name_authentication",
										certificationInfo
												.isRealNameAuthentication() == true ? "true"
												: "false");
								Log.d("getPlayerInfo result is Constants.ErrorCode.AUTHENTICATION_OK");
								cb.onFinished(41, data);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	@Override
	public void uploadUserData(Activity context, UserUploadParam jhUserParam) {
		// The base class sees the data first; the params are then cached for later buy calls.
		super.uploadUserData(context, jhUserParam);
		Log.d("velvonex uploadUserData");
		uploadParams = jhUserParam;

		Role role = new Role();
		role.setServerId(jhUserParam.getServerId());// 服务器程序id
		role.setServerName(jhUserParam.getServerName());// 服务器名称
		role.setRoleId(jhUserParam.getRoleId());
		role.setRoleName(jhUserParam.getRoleName());// 角色名称
		role.setPartyName(jhUserParam.getPartyName());// 公会名称
		role.setRoleLevel(jhUserParam.getRoleLevel());// 等级,整型
		role.setVipLevel(jhUserParam.getVipLevel());// vip级别
		// 余额,整型
		role.setBalance(jhUserParam.getBalance());
		role.setCareerLevel(jhUserParam.getCareer_level());
		if (jhUserParam.getRolePower() != null) {
			// Role power arrives as a string and is parsed to an int; null skips it, and
			// non-numeric text throws NumberFormatException before any upload happens.
			role.setPower(Integer.parseInt(jhUserParam.getRolePower()));// 战斗力,整型
		}
		// Only action types 1, 2 and 3 are forwarded, each with its numeric value unchanged; any
		// other type uploads nothing, though the params were already cached above.
		if (jhUserParam.getActionType() == 1) {
			ChannelApi.getInstance().uploadRoleInfo(context, 1,
					role);
		} else if (jhUserParam.getActionType() == 3) {
			ChannelApi.getInstance().uploadRoleInfo(context, 3,
					role);
		} else if (jhUserParam.getActionType() == 2) {
			ChannelApi.getInstance().uploadRoleInfo(context, 2,
					role);
		}

	}

	@Override
	public void exit(Activity context, final IDispatcherCb cb) {
		Log.d("velvonex exit");
		ChannelApi.getInstance().exit(context, new ExitListener() {
			@Override
			public void exitSuccess() {
				Log.d("velvonex onExitDialogSuccess");
				try {
					// Both exit outcomes report code 25; the content field tells them apart, with
					// 32 for exiting the game ("退出游戏") and 33 for continuing it ("继续游戏").
					JSONObject cbJSon = new JSONObject();
					cbJSon.put("msg", "退出游戏");
					cbJSon.put("content", 32);
					cbJSon.put("extra", "");
					cb.onFinished(25,
							cbJSon);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exitCancel() {
				Log.d("velvonex onExitDialogCancel");
				try {
					JSONObject cbJSon = new JSONObject();
					cbJSon.put("msg", "继续游戏");
					cbJSon.put("content", 33);
					cbJSon.put("extra", "");
					cb.onFinished(25,
							cbJSon);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume(Activity activity) {
		Log.d("velvonex onResume");
		// The lifecycle hooks from here on only log and forward the same arguments to ChannelApi.
		ChannelApi.getInstance().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		Log.d("velvonex onPause");
		ChannelApi.getInstance().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.d("velvonex onStop");
		ChannelApi.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d("velvonex onDestroy");
		ChannelApi.getInstance().onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.d("velvonex onActivityResult");
		ChannelApi.getInstance().onActivityResult(activity, requestCode,
				resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		Log.d("velvonex onRequestPermissionsResult");
		ChannelApi.getInstance().onRequestPermissionsResult(activity,
				requestCode, permissions, grantResults);
	}

	@Override
	public void onCreate(Activity activity) {
		Log.d("velvonex onCreate");
		// A new empty Bundle is passed rather than any saved instance state.
		ChannelApi.getInstance().onCreate(activity, new Bundle());
	}

	@Override
	public void onStart(Activity activity) {
		Log.d("velvonex onStart");
		ChannelApi.getInstance().onStart(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Log.d("velvonex onNewIntent");
		ChannelApi.getInstance().onNewIntent(activity, intent);
	}

	@Override
	public void onRestart(Activity activity) {
		Log.d("velvonex onRestart");
		ChannelApi.getInstance().onRestart(activity);
	}

}
