/*
 * Rejects empty fields locally before anything reaches Login.check. The username is tested first,
 * so when both are empty the result is -1. A null argument throws NullPointerException.
 */
package com.zalbera.login;

import android.content.Context;

import com.zalbera.newlogin.Login;

public class LoginManager {
    /*
    登陆: -1 无账号, -2 无密码, 其余为 Login.check 的结果
     */
    public byte login(Context context, String username, String password) {
        if (username.isEmpty()) {
            return -1;
        }
        if (password.isEmpty()) {
            return -2;
        }
        return new Login().check(context, username, password);
    }
}
