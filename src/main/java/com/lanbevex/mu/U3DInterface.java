/*
 * Static helpers that log each call and then forward a string to a Unity scene object through
 * UnityPlayer.UnitySendMessage. The default target is the object "SDKInterface".
 */
package com.lanbevex.mu;

import com.unity3d.player.UnityPlayer;

public class U3DInterface
{
	// u3d游戏对象名
	public static final String u3dObjName = "SDKInterface";
	// 回调方法名
	public static final String callBackMethodName = "OnMessage";

	// 调用u3d方法
	public static void Call(String objName, String methodName, String msg)
	{
		CommonBaseActivity.Print("U3DInterface.Call: " + objName + ", " + methodName + ", " + msg);
		UnityPlayer.UnitySendMessage(objName, methodName, msg);
	}
	
	// 调用u3d方法
	public static void Call(String methodName, String msg)
	{
		CommonBaseActivity.Print("U3DInterface.Call: " + methodName + ", " + msg);
		UnityPlayer.UnitySendMessage(u3dObjName, methodName, msg);
	}

	// 回调U3D
	public static void SendMessage(MessageType mstType, String msg)
	{
		CommonBaseActivity.Print("U3DInterface.SendMessage-----mstType: " + mstType.ordinal() + "; msg: " + msg);
		// Ordinal 2 with "ok" sends "2;ok", so adding or reordering MessageType constants changes
		// the numbers Unity receives.
		UnityPlayer.UnitySendMessage(u3dObjName, callBackMethodName, mstType.ordinal() + ";" + msg);
	}
}
