/*
 * Payment screen that fetches its content at startup. syncHttpStatus downloads activity_1.json for
 * this package from the Repertory server on a worker thread and decrypts it with a fixed key and
 * IV. On success it stores the JSON text in activity_json and calls initContent on the main
 * thread; otherwise it shows the network-error view. initContent fills the payment panel and the
 * link fields read by the button handlers, then initUser fetches users.json to show up to six
 * avatars and the total count. login opens LoginActivity, where the activation code is entered.
 */
package com.zalbera.newlogin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.qqmode.QQHeadImageView;
import com.shehuan.niv.NiceImageView;
import com.yelp.android.webimageview.ImageLoader;
import com.yelp.android.webimageview.WebImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {
    /*
    付款界面
     */

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initBar();
        syncHttpStatus();
        ImageLoader.initialize(this,null);
    }

    private void initBar(){
        ((TextView)findViewById(R.id.ID)).setText(String.format(getString(R.string.activate),getString(R.string.app_name)));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Written on the worker thread before the post that calls initContent, so it is always set by
     * the time initContent reads it; it is null until then.
     */
    private String activity_json;

    private void syncHttpStatus(){
        // The spinner stays visible until one of the posted runnables below hides it.
        final ProgressBar loding = findViewById(R.id.loding);
        loding.setVisibility(View.VISIBLE);
        final View include = findViewById(R.id.include_net_error);
        new Thread(){
            @Override
            public void run() {
                try {
                    Http http = new Http();
                    http.setGet(getString(R.string.Repertory)+getPackageName()+"/activity_1.json").setHeader("User-Agent", "Mozilla/5.0 (Linux; Android 6.0.1; MI 4LTE Build/MMB29M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 Mobile Safari/537.36").run();
                    // initUser uses the same key and IV. ERROR here means the body was not valid
                    // ciphertext for them, and control falls through to the error view.
                    String outcome = Decryption.AESCBC("FFFFFFFFFFFFFFFF", http.getBody(), "0123456789abcdef");
                    if (!outcome.equals("ERROR")) {
                        activity_json = outcome;
                        Log.v("message", outcome);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loding.setVisibility(View.INVISIBLE);
                                initContent();
                            }
                        });
                        // The return skips the error-view post below. A thrown exception and an
                        // ERROR result both reach that post, with an extra toast in the exception
                        // case.
                        return;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PaymentActivity.this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs after an exception and also after a failed decryption, hiding the spinner
                // and showing include_net_error in place of the payment panel.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loding.setVisibility(View.INVISIBLE);
                        include.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.start();
    }

    /**
     * Set only by initContent from the downloaded JSON, so they stay null if a button handler runs
     * before the content has loaded.
     */
    private String link_img,link_text,link_qq,link_AliPay_red;

    /**
     * Touches views, so it must run on the main thread. The panel is made visible first, so if
     * getString throws on a missing key, the catch shows the message over a partly filled panel
     * and initUser is never started.
     */
    private void initContent(){
        try {
            final View payment = findViewById(R.id.include_payment);
            payment.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(activity_json);
            String des = jsonObject.getString("sum");
            link_img = jsonObject.getString("link_img");
            link_text = jsonObject.getString("link_text");
            link_qq = jsonObject.getString("link_qq");
            // The JSON key link_Red supplies the image URL that AliRed shows.
            link_AliPay_red = jsonObject.getString("link_Red");
            NiceImageView niv = findViewById(R.id.app_logo);
            niv.setImageResource(R.drawable.app_logo);
            niv.setCornerRadius(36);
            niv.setBorderWidth(0);
            TextView textView = payment.findViewById(R.id.textView2);
            textView.setText(des);
            // The user list is fetched only after the main content parsed successfully, so a
            // failed activity_1.json never leads to a request for users.json.
            initUser(payment);
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void initUser(final View payment){
        new Thread(){
            @Override
            public void run() {
                try {
                    Http http = new Http();
                    // users.json is requested from the Repertory root, not from under the package
                    // name as activity_1.json is.
                    http.setGet(getString(R.string.Repertory)+"users.json").setHeader("User-Agent", "Mozilla/5.0 (Linux; Android 6.0.1; MI 4LTE Build/MMB29M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 Mobile Safari/537.36").run();
                    final String message = Decryption.AESCBC("FFFFFFFFFFFFFFFF", http.getBody(), "0123456789abcdef");
                    // On ERROR nothing is shown and no toast appears; the avatar row simply stays
                    // empty.
                    if (!message.equals("ERROR")) {
                        Log.v("message", message);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LinearLayout linearLayout = payment.findViewById(R.id.user_list);
                                    JSONArray jsonArray = new JSONArray(message);
                                    // At most six avatars are added, while textView3 reports the
                                    // full array length; for example, 10 entries show six heads
                                    // and the count 10.
                                    for (int i=0;i<jsonArray.length()&&i<6;i++){
                                        String json = jsonArray.get(i).toString();
                                        // The text before the first underscore of each entry is
                                        // passed to setNumber. An entry without an underscore
                                        // makes indexOf return -1, so substring throws; the catch
                                        // then ends the loop, keeping any heads already added, and
                                        // the count is never set.
                                        String number =  json.substring(0,json.indexOf("_"));
                                        View view = LayoutInflater.from(PaymentActivity.this).inflate(R.layout.qq_head,null);
                                        QQHeadImageView qq = view.findViewById(R.id.qq_head);
                                        qq.setNumber(number);
                                        linearLayout.addView(view);
                                    }
                                    ((TextView)payment.findViewById(R.id.textView3)).setText(String.format(getString(R.string.activated),String.valueOf(jsonArray.length())));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PaymentActivity.this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }


    public void ZhiKouLing(View view) {
        // The dialog items show the link text followed by two instruction lines; tapping any item
        // only shows a toast.
        final CharSequence[] jiaocheng = new CharSequence[]{link_text,"已复制上面文字,如未成功复制请手动复制","将「本页面截图」以及「支付截图」发给我QQ,感谢！"};
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("newPlainTextLabel", link_text);
        // link_text is copied to the clipboard before the dialog opens; the neutral button copies
        // it again before launching the package.
        cm.setPrimaryClip(mClipData);
        Toast.makeText(this,"复制成功",Toast.LENGTH_LONG).show();
        new AlertDialog.Builder(PaymentActivity.this).setTitle("教程").setItems(jiaocheng, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(PaymentActivity.this,"点我干啥",Toast.LENGTH_SHORT).show();
            }
        }).setPositiveButton("去支付宝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // getLaunchIntentForPackage returns null when that package is not installed;
                    // the catch covers the resulting failure of startActivity and shows a fallback
                    // toast.
                    Intent alipayIntent = getApplicationContext().getPackageManager().
                            getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    startActivity(alipayIntent);
                } catch (Exception e) {
                    Toast.makeText(PaymentActivity.this, "打开支付宝失败,换个方式吧！", Toast.LENGTH_LONG).show();
                }
            }
        }).setNeutralButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("newPlainTextLabel", link_text);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(PaymentActivity.this,"复制成功",Toast.LENGTH_LONG).show();
                try {
                    Intent alipayIntent = getApplicationContext().getPackageManager().
                            getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    startActivity(alipayIntent);
                } catch (Exception e) {
                    Toast.makeText(PaymentActivity.this, "打开支付宝失败,换个方式吧！", Toast.LENGTH_LONG).show();
                }
            }
        }).show();
    }

    public void SaoMa(View view) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.saoma,null);
        ((WebImageView)dialogView.findViewById(R.id.webimageView)).setImageUrl(link_img);
        new AlertDialog.Builder(PaymentActivity.this).setTitle("教程").setView(dialogView).setPositiveButton("去扫码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent alipayIntent = getApplicationContext().getPackageManager().
                            getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    startActivity(alipayIntent);
                } catch (Exception e) {
                    Toast.makeText(PaymentActivity.this, "打开支付宝失败,换个方式吧！", Toast.LENGTH_LONG).show();
                }
            }
        }).show();
    }

    public void AliRed(View view) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alipay_hong_bao,null);
        ((WebImageView)dialogView.findViewById(R.id.webimageView)).setImageUrl(link_AliPay_red);
        new AlertDialog.Builder(PaymentActivity.this).setTitle("扫多少付多少「请截图」").setView(dialogView).setPositiveButton("去扫码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent alipayIntent = getApplicationContext().getPackageManager().
                            getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    startActivity(alipayIntent);
                } catch (Exception e) {
                    Toast.makeText(PaymentActivity.this, "打开支付宝失败,换个方式吧！", Toast.LENGTH_LONG).show();
                }
            }
        }).show();
    }

    public void FaGeiWo(View view) {
        try {
            // link_qq is parsed as a URI and opened with ACTION_VIEW. When it is null or no app
            // can handle it, the exception is only printed and the user gets no feedback.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link_qq)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(View view){
        // Activation itself happens in LoginActivity; this screen only presents the payment
        // options.
        startActivity(new Intent(this,LoginActivity.class));
    }
}
