/*
 * Bridges a Unity game to the channel SDK exposed through ChannelInterface. The SDK is initialised
 * at creation, and each game entry point overridden here (Login, LoginOut, PointOut, Exit and the
 * role events) runs its SDK call on the UI thread. Results reach the game as U3DInterface
 * messages, such as ON_LOGIN with a JSON login record or ON_LOGOUT. Role fields inherited from the
 * base class (zoneId, roleId, roleLevel and others) feed both payments and the user-data uploads
 * in sumbitdate. The isinit flag, set only by a successful init callback, gates login, and
 * Activity lifecycle events are forwarded to the SDK.
 */
package com.melvezo.jh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvonex.base.utils.MetaInfo;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.mu.CommonBaseActivity;
import com.lanbevex.mu.MessageType;
import com.lanbevex.mu.U3DInterface;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

public class MainActivity extends CommonBaseActivity {
	private Activity mActivity;
	/**
	 * Becomes true once an init callback reports code 0; until then Login runs init again instead
	 * of logging in.
	 */
	private boolean isinit = false;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
// Assigned before super.onCreate, so the value is already in place while the base class's creation
// runs.
sign = "ZTEBECCNB6bz8qGDb1At/ipUA9UpDOWrUxhF18oQzezZSktbZhu4UZVJPQFdRmE6GVV1hle0ojT/TM7HZ1MT1JZ6tHEZzg74vToQQpqS3z7ExP14tGCUEDIQuaek5qq2K6pCipxHgTsKc1gYcj4hqq+t99NwS/aG1Z/qc7KSh/kSN9NaeDTMGreZVmMkAM1t1IevZFsa5beN2L+85xGbPgoPJ1NdtQ==SBISFELN";
		super.onCreate(savedInstanceState);
		mActivity = this;

		// A callback code of 0 marks the SDK ready; a failure only logs, leaving isinit false so
		// the next Login retries init.
		ChannelInterface.init(this, true, new IDispatcherCb() {
		
			@Override
			public void onFinished(int code, JSONObject jsonObject) {
				if (code == 0) {
					Print("初始化成功");
					isinit = true;
				} else {Print("初始化失败");}

			}
		});
		ChannelInterface.onCreate(this);

	}

	@Override
	public void CreateRole(String info) {
		super.CreateRole(info);
		// Each role event maps to an upload type for sumbitdate: creation 1, info update 2,
		// level-up 3.
		sumbitdate(1);
	}

	@Override
	public void UpdatePlayerInfo(String info) {
		super.UpdatePlayerInfo(info);
		sumbitdate(2);
	}

	@Override
	public void UpdateLevel(String info) {
		super.UpdateLevel(info);
		sumbitdate(3);
	}

	@Override
	public void LoginOut() {
		super.LoginOut();
		// Posted to the UI thread of the current Unity activity, so this method returns before the
		// logout actually runs.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ChannelInterface.logout(MainActivity.this, new IDispatcherCb() {
					
					@Override
					public void onFinished(int code, JSONObject jsonObject) {
						// Only code 22 counts as logout success and tells the game through
						// ON_LOGOUT; any other code just logs.
						if (22 == code) {
							Print("游戏注销成功");
							U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);

						}else{
							Print("游戏注销失败");
						}
					}
				});
			}
		});

	}

	@Override
	public void Login() {
		super.Login();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Before init has succeeded, init is retried and on success Login is called again,
				// which repeats super.Login and then reaches the login call; an init failure ends
				// the request with only a log.
				if (!isinit) {
					ChannelInterface.init(MainActivity.this, true, new IDispatcherCb() {
					
						@Override
						public void onFinished(int code, JSONObject jsonObject) {
							if (code == 0) {
								Print("初始化成功");
								isinit = true;
								Login();
							} else {Print("初始化失败");}

						}
					});
					return;
				}
				ChannelInterface.login(MainActivity.this, new IDispatcherCb() {
					@Override
					public void onFinished(int code, JSONObject jsonObject) {
							// Only code 0 proceeds; other codes are dropped without sending the
							// game any message.
							if (0 == code) {
								Print("登陆成功");
								try {
									// getString throws JSONException if uid or session_id is
									// missing, which lands in the catch below and skips
									// Getplayerinfo.
									String uid = jsonObject.getString("uid");
									String session_id = jsonObject.getString("session_id");
									String channel_id = ChannelInterface.getChannelID();
									String game_channel_id = ChannelInterface.getGameChannelId();
									String game_id = MetaInfo.getGameId(MainActivity.this);
									JSONObject loginInfo = new JSONObject();
									loginInfo.put("uid", uid);
									loginInfo.put("session_id", session_id);
									loginInfo.put("channel_id", channel_id);
									loginInfo.put("game_channel_id",game_channel_id);
									loginInfo.put("game_id", game_id);
									// The record of uid, session and channel and game ids gets its
									// type field in Getplayerinfo before the game sees it.
									Getplayerinfo(loginInfo);

								} catch (JSONException e) {
									Print("json错误 :"+e.getMessage());
	
									e.printStackTrace();
								}
							}
	
						}


					},
					new IAccountActionListener() {

						@Override
						public void onAccountLogout() {
							// A logout started from the SDK side, not through LoginOut, also
							// reaches the game as ON_LOGOUT.
							Print("游戏收到登出回调后,需要退到游戏登录界面,让玩家重新登录游戏.");
							U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
							// 回到登陆login界面
						}
					});
			}
		});	
	}

	@Override
	public void PointOut(final String info) {
		super.PointOut(info);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				// Expects at least four space-separated fields: amount in whole yuan, a field
				// whose text before the first '|' joins the order id, the game order number, and
				// the product name. For "6 A|B 1001 60x" this gives order id "1001|A", product id
				// "20206" and a pay amount of 600.
				String[] strings = info.split(" ");
				if (strings.length <= 3) {
					Print("支付参数错误");
					return;
				}
				String rmb = strings[0];							//人民币，单位：元
				String orderId = strings[2]+"|"+strings[1].split("\\|")[0];				//游戏订单号
				String goodsname = strings[3];	//充值商品名
				int  goodsnum = 1;
				// A name starting with a digit is treated as currency: the count becomes amount
				// times 10 (6 gives 60) and the name is replaced by a fixed one; otherwise the
				// count stays 1.
				if (isStartWithNumber(goodsname)) {
					goodsnum = Integer.parseInt(strings[0])*10;
					goodsname = "钻石";
				}
				String goodspid = "2020"+rmb;


				PayParam payParam = new PayParam();
				// Multiplies whole yuan by 100, so 6 becomes 600; a non-integer amount makes
				// parseInt throw NumberFormatException.
				payParam.setRealPayMoney(Integer.parseInt(rmb)*100);
				payParam.setOrderId(orderId);
				payParam.setRoleId(roleId);
				payParam.setRoleName(roleName);
				payParam.setProductID(goodspid);
				payParam.setServerId(zoneId);
				payParam.setProductCount(goodsnum);
				payParam.setProductName(goodsname);
				payParam.setPayInfo(goodsname);
				payParam.setNotifyUrl("http://notify.example/single/charge/package/210001");
				
				ChannelInterface.buy(MainActivity.this, payParam, new IDispatcherCb() {
					
					@Override
					public void onFinished(int code, JSONObject jsonObject) {
						if (0 == code) {
							Print("sdk返回支付成功");
						}else{
							Print("sdk返回支付失败");
						}
					}
				});



			}
		});
	}
	/**
	 * Tests only the first character: that one-character string matches [0-9]* exactly when it is
	 * a digit. charAt(0) throws on an empty string.
	 */
	public static boolean isStartWithNumber(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str.charAt(0)+"").matches();
	}


	@Override
	public void Exit() {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChannelInterface.exit(MainActivity.this, new IDispatcherCb() {
					
					@Override
					public void onFinished(int code, JSONObject jsonObject) {
						// Code 26 means the SDK shows no exit prompt, so a local dialog offers
						// continue or quit; quitting uploads type 4 and ends the process.
						if(26 == code) {
							Print("sdk没退出框");
							new AlertDialog.Builder(MainActivity.this)
									.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialogInterface.dismiss();
										}
									})
									.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											sumbitdate(4);
											MainActivity.this.finish();
											System.exit(0);
											dialogInterface.dismiss();
										}
									}).setMessage("确定要退出游戏吗?").create().show();
						} else if (25 == code) {
							Print("sdk有退出框");
							// With the SDK's own prompt, a content of 33, or no content since 33
							// is the default, returns without quitting; any other value uploads
							// type 4 and exits.
							if (jsonObject.optInt("content", 33) == 33) {
								return;
							}
							sumbitdate(4);
							MainActivity.this.finish();
							System.exit(0);
						}
					}
				});
			}
		});









	}

	/**
	 * Builds one user-data record from the inherited role fields and uploads it with an action
	 * type mapped from type: 1 gives 2, 2 gives 1, 3 gives 3, 4 gives 6. Any other type builds the
	 * record but uploads nothing.
	 */
	public void sumbitdate(final int type){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				UserUploadParam upparam =new UserUploadParam();
				upparam.setServerId(zoneId);
				upparam.setServerName(zoneName);
				upparam.setRoleId(roleId);
				upparam.setRoleName(roleName);
				// roleLevel, vip, balance and roleCTime are strings that must parse as numbers, or
				// parsing throws NumberFormatException on the UI thread.
				upparam.setRoleLevel(Integer.parseInt(roleLevel));
				upparam.setPartyName(partyName);
				upparam.setVipLevel(Integer.parseInt(vip));
				upparam.setBalance(Integer.parseInt(balance));
				upparam.setCareer_level(0);
				upparam.setRoleCreateTime(Long.parseLong(roleCTime));
				// Only a level-up (type 3) carries an update time, in seconds since the epoch;
				// other types send -1.
				if (type==3) {
					upparam.setRoleUpdateTime(System.currentTimeMillis()/1000);
				}else{
					upparam.setRoleUpdateTime(-1L);
				}
				upparam.setRolePower(fighting+"");
				if (type==1) {
					upparam.setActionType(2);
					ChannelInterface.uploadUserData(MainActivity.this, upparam);
				}
				if (type==2) {
					upparam.setActionType(1);
					ChannelInterface.uploadUserData(MainActivity.this, upparam);
				}
				if (type==3) {
					upparam.setActionType(3);
					ChannelInterface.uploadUserData(MainActivity.this, upparam);
				}
				if (type==4) {
					upparam.setActionType(6);
					ChannelInterface.uploadUserData(MainActivity.this, upparam);
				}
			}
		});
	
	}

	/**
	 * Adds a type to the login record from the player-info code (40 gives 3, 41 gives 1 plus the
	 * age from data, 42 gives 2, 43 gives 4) and sends ON_LOGIN; any other code sends nothing, so
	 * the game gets no login message.
	 */
	public void Getplayerinfo(final JSONObject jsonObject){
	
		ChannelInterface.getPlayerInfo(this, new IDispatcherCb() {
			
			@Override
			public void onFinished(int code, JSONObject data) {
				Print("Getplayerinfo : code =" +code+"     data="+data);
				try {
					switch (code) {
					case 40:
						
							jsonObject.put("type", 3);
							U3DInterface.SendMessage(MessageType.ON_LOGIN, jsonObject.toString());

						break;
					case 41:
						String age = data.getString("age");
						
						jsonObject.put("age", age);
						jsonObject.put("type", 1);
						U3DInterface.SendMessage(MessageType.ON_LOGIN, jsonObject.toString());

						break;
					case 42:
						jsonObject.put("type", 2);
						U3DInterface.SendMessage(MessageType.ON_LOGIN, jsonObject.toString());

						break;
					case 43:
						jsonObject.put("type", 4);
						U3DInterface.SendMessage(MessageType.ON_LOGIN, jsonObject.toString());

						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
	
			}
		});
	}

	/**
	 * Hands the login response from the game's server back to the SDK on the UI thread.
	 */
	public void loginRsp(final String loginrsp){
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	    	
	    	@Override
	    	public void run() {
	    		Print("php登陆完成传回来loginrsp:"+loginrsp);
	    		ChannelInterface.onLoginRsp(loginrsp);
	    		
	    	}
	    });
	}
	@Override
	protected void onResume() {
		// Forwarded to the SDK before super here; onActivityResult, onWindowFocusChanged,
		// onSaveInstanceState and onConfigurationChanged forward after super instead.
		ChannelInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		ChannelInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		ChannelInterface.onStop(this);
		super.onStop();
	}
	@Override
	protected void onRestart() {
		ChannelInterface.onRestart(this);
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		ChannelInterface.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		ChannelInterface.onStart(this);
		super.onStart();
	}
	@Override
	protected void onNewIntent(Intent intent){
		ChannelInterface.onNewIntent(this, intent);
	    super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
	}

	
	@Override  
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ChannelInterface.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ChannelInterface.onSaveInstanceState(this, outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ChannelInterface.onConfigurationChanged(this, newConfig);
	}
    @Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
