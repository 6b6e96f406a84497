/*
 * Drives one login attempt from a single button. A tap posts onLoginStart, which plays the
 * ProgressButton's state-50 animation; when that animation ends, a worker thread calls
 * LoginManager.login with the two text fields. The returned code picks one Runnable, which is
 * posted back through handler to the UI thread. A failure turns the button to its error state,
 * shows a message for three seconds and then resets the button. A success saves the credentials
 * through DataUnit, marks pro in ProKeyManager, sets the activity result and finishes. canLogin is
 * the shared gate: LOGIN clears it and only the end of the reset animation sets it again.
 */
package com.zalbera.login;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zalbera.newlogin.DataUnit;
import com.zalbera.newlogin.ProKeyManager;

public class LoginActivity extends AppCompatActivity {
    /**
     * Written on the worker thread with the code from LoginManager.login and passed to setResult
     * both on success and in onDestroy; it stays 0 if no attempt has finished.
     */
    private byte resultCode;            //用于setResult返回的结果编号
    private ProgressButton loginButton;
    private ProgressBar progressBar;
    private EditText usernameInput, passwordInput;

    /**
     * Created during field initialisation on the UI thread, so every post from a worker thread
     * runs its Runnable on the main looper, where view changes are allowed.
     */
    private Handler handler = new Handler(); //负责UI交互
    /**
     * Cleared in LOGIN and set back only by enableLoginAction after a reset; a successful login
     * never sets it again because the activity finishes.
     */
    private boolean canLogin = true;  //单次登录标记

    private LoginManager loginManager = new LoginManager();

    /**
     * Runs when the half animation started by onLoginStart ends; login is called on a new thread
     * so the UI thread is not held while it works, and the text fields are read from that thread.
     */
    private AnimationListener loginAttemptAction = new AnimationListener() {
        @Override
        public void onAnimationEnd() { //按钮缩放动画结束，开启子线程开始登陆
            new Thread() {
                @Override
                public void run() {
                    // Each known code posts its matching UI Runnable and records the code; any
                    // other value posts nothing, so the button stays in its half state and
                    // canLogin stays false.
                    switch (loginManager.login(LoginActivity.this,
                            usernameInput.getText().toString(), passwordInput.getText().toString())) {
                        case -1: //无输入账户
                            handler.post(onUsernameMissing);
                            resultCode = -1;
                            break;
                        case -2: //无输入密码
                            handler.post(onPasswordMissing);
                            resultCode = -2;
                            break;
                        case -4: //找不到账号
                            handler.post(onAccountNotFound);
                            resultCode = -4;
                            break;
                        case -5: //密码错误
                            handler.post(onWrongPassword);
                            resultCode = -5;
                            return;
                        case -3: //网络错误
                            handler.post(onNetworkError);
                            resultCode = -3;
                            break;
                        case 0: //成功
                            handler.post(onLoginSuccess);
                            resultCode = 0;
                            break;
                    }
                }
            }.start();
        }
    };

    /**
     * Attached to the reset animation in resetLoginButton, so the next tap is accepted only after
     * the button has fully returned to its normal look.
     */
    private AnimationListener enableLoginAction = new AnimationListener() { //允许下次登陆

        @Override
        public void onAnimationEnd() {
            canLogin = true;
        }
    };
    /**
     * Runs only after the success animation ends: stores the entered username, password and an
     * isPro flag through DataUnit, sets pro in ProKeyManager, then returns resultCode (0 on this
     * path) and closes the screen.
     */
    private AnimationListener loginSuccessAction = new AnimationListener() { //登陆成功，保存账号信息
        @Override
        public void onAnimationEnd() {
            DataUnit.save(LoginActivity.this, "username", usernameInput.getText().toString());
            DataUnit.save(LoginActivity.this, "password", passwordInput.getText().toString());
            DataUnit.save(LoginActivity.this, "isPro", "true");
            ProKeyManager.setPro(LoginActivity.this, true); //设置已登录
            setResult(resultCode);  //返回通信结果编号
            finish();
        }
    };

    /**
     * Clearing the flag in the same UI-thread call means a second tap made before onLoginStart
     * runs is already ignored.
     */
    public void LOGIN(View view) {
        if (canLogin) {
            handler.post(onLoginStart);
            canLogin = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏ActionBar
        setContentView(R.layout.login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //api>=19沉浸式状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //api>=23状态栏字体变黑
            // The light status bar flag makes the status icons dark, and LAYOUT_FULLSCREEN lets
            // the layout draw under the translucent status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        //视图初始化
        loginButton = findViewById(R.id.login);
        progressBar = findViewById(R.id.pb);
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
    }

    /* 以下均为UI交互固定模块 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(resultCode);
        finish();
    }

    /**
     * All five failure Runnables follow this pattern: on the UI thread they hide the progress bar
     * and start the -1 error animation; a helper thread then posts the message text, sleeps 3000
     * ms and posts resetLoginButton, so the message stays up for about three seconds without
     * blocking the UI thread.
     */
    Runnable onUsernameMissing = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setState(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(showUsernameMissingText);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the wait short; the reset is still posted
                        // afterwards.
                        e.printStackTrace();
                    }
                    handler.post(resetLoginButton);
                }
            }.start();
        }
    };
    /**
     * Same sequence as onUsernameMissing, for code -2.
     */
    Runnable onPasswordMissing = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setState(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(showPasswordMissingText);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetLoginButton);
                }
            }.start();
        }
    };
    /**
     * Same sequence, for code -4.
     */
    Runnable onAccountNotFound = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setState(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(showAccountNotFoundText);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetLoginButton);
                }
            }.start();
        }
    };
    /**
     * Same sequence, for code -5.
     */
    Runnable onWrongPassword = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setState(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(showWrongPasswordText);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetLoginButton);
                }
            }.start();
        }
    };
    /**
     * Same sequence, for code -3.
     */
    Runnable onNetworkError = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setState(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(showNetworkErrorText);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetLoginButton);
                }
            }.start();
        }
    };
    /**
     * Clears the label so the progress bar shows over the button, then plays the state-50
     * animation; the end of that animation triggers loginAttemptAction and the login call.
     */
    Runnable onLoginStart = new Runnable() {
        @Override
        public void run() {
            Log.v("run===", "UI交互测试");
            loginButton.setText(null);
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setState(50, loginAttemptAction);
        }
    };
    /**
     * State 100 moves the button to its success colour, and loginSuccessAction saves data and
     * finishes only after that animation ends.
     */
    Runnable onLoginSuccess = new Runnable() {
        @Override
        public void run() {
            Log.v("run===", "UI交互测试");
            loginButton.setText("成功");
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setState(100, loginSuccessAction);
        }
    };
    /**
     * Only changes the label text; the error colour comes from the state -1 animation that the
     * failure Runnable has already started.
     */
    Runnable showUsernameMissingText = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("请输入账号");
        }
    };
    Runnable showPasswordMissingText = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("请输入密码");
        }
    };
    Runnable showAccountNotFoundText = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("账号不存在");
        }
    };
    Runnable showWrongPasswordText = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("密码错误");
        }
    };
    Runnable showNetworkErrorText = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("网络错误");
        }
    };
    /**
     * Runs three seconds after a failure: it restores the label and animates from the error colour
     * back to normal, and LOGIN is enabled again only when that animation ends.
     */
    Runnable resetLoginButton = new Runnable() {
        @Override
        public void run() {
            loginButton.setText("登陆");
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setState(0, enableLoginAction);
        }
    };
    /* ~以下均为UI交互固定模块 */
}
