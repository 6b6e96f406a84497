/*
 * Activation screen. The user pastes an activation code, which is decrypted with AES-CBC using the
 * register string (dashes removed) as the key and a date-derived IV, and must yield JSON with user
 * and password fields. Login.check then verifies these against the server on a worker thread, and
 * the result code is posted back to the main thread through handler. On success the credentials
 * and an isPro flag are saved through DataUnit and ProKeyManager is switched to pro; these are the
 * values Login.autoCheck reads on later launches.
 */
package com.zalbera.newlogin;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /*
    激活界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initBar();
    }

    private void initBar(){
        ((TextView)findViewById(R.id.ID)).setText(getString(R.string.register));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void activate(View view) {
        EditText editText = findViewById(R.id.login_module_pa);
        String in = editText.getText().toString();
        // Dashes are stripped so that the remaining characters form the key; AESCBC fails with
        // ERROR unless they come to 16, 24 or 32 bytes.
        String key = getString(R.string.register).replaceAll("-","");
        // The IV comes from today's date, so an activation code decrypts only on the calendar day
        // it was made for; on any other day the user sees the invalid-key toast.
        String outcome = Decryption.AESCBC(key,in, getDate());
        if(outcome.equals("ERROR")){
            Toast.makeText(this,"密钥无效",Toast.LENGTH_SHORT).show();
        }else {
            try {
                JSONObject jsonObject = new JSONObject(outcome);
                // getString throws when a field is missing, and the catch below reports this the
                // same way as a failed decryption.
                final String user = jsonObject.getString("user");
                final String password = jsonObject.getString("password");
                // The network call runs off the main thread, because Android forbids network I/O
                // on it.
                new Thread() {
                    @Override
                    public void run() {
                        final byte result = new Login().check(LoginActivity.this, user,password);
                        // Toasts, DataUnit writes and finish must run on the UI thread, so the
                        // result is posted to handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (result){
                                    case 0:
                                        Toast.makeText(LoginActivity.this,"成功激活",Toast.LENGTH_SHORT).show();
                                        DataUnit.save(LoginActivity.this,"username",user);
                                        DataUnit.save(LoginActivity.this,"password",password);
                                        // isPro is stored as the text true so that Boolean.valueOf
                                        // in Login.localCheck reads it back as true.
                                        DataUnit.save(LoginActivity.this,"isPro","true");
                                        ProKeyManager.setPro(LoginActivity.this,true);
                                        finish();
                                        break;
                                    case -3:
                                        Toast.makeText(LoginActivity.this,"激活失败:-3",Toast.LENGTH_SHORT).show();
                                        break;
                                    case -4:
                                        Toast.makeText(LoginActivity.this,"激活失败:-4",Toast.LENGTH_SHORT).show();
                                        break;
                                    case -5:
                                        Toast.makeText(LoginActivity.this,"激活失败:-5",Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this,"密钥无效",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the Handler is bound to the
     * main looper.
     */
    private Handler handler = new Handler();

    private String getDate(){
        Date date = new Date();
        // The pattern writes yyyyMMdd twice, turning 8 digits into the 16 characters the CBC IV
        // requires.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddyyyyMMdd");
        return dateFormat.format(date);
    }

}
