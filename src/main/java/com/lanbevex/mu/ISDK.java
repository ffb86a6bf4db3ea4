/*
 * Calls the Unity side makes into Android: exit, init, login, payment, dialogs and push.
 */
package com.lanbevex.mu;

/**
 * 提供给Unity SDK接口
 */
public interface ISDK {

    public void Exit();

    public void Init();

    public void Login();

    public void Pay(String message);

    public void PopupDialog(String message);

    public void ShieldPush(String message);

}
