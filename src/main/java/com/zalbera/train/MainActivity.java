/*
 * Home screen that lists saved train lookups as cards and runs new ones. The floating button asks
 * for a train number. When the user may query, syncInfoOnThread fetches the schedule page on a
 * background thread, reads the first six td cells of its summary block, stores them with the
 * encrypted block HTML in the history table and opens Main2Activity. refreshUI rebuilds the cards
 * from that table and sets the row count that limits non-pro users. Tapping a card decrypts its
 * HTML for Main2Activity; a long press deletes the record, for pro users only.
 */
package com.zalbera.train;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.newlogin.Decryption;
import com.zalbera.newlogin.Login;
import com.zalbera.newlogin.PaymentActivity;
import com.zalbera.newlogin.ProKeyManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MainActivity extends AppCompatActivity {

    private LinearLayout panel;
    /**
     * Card backgrounds, indexed by the 0 to 3 value stored in each row's imd column.
     */
    private int[] bgSet = new int[4];
    DataBase dataBase;
    /**
     * Holds the typed train number, then is overwritten on the worker thread with the first cell's
     * text, which becomes the stored key and the screen title.
     */
    String Train;
    Intent scheduleIntent;
    /**
     * Appended to by every query and never reset, so the error screen also shows earlier URLs and
     * snippets.
     */
    StringBuilder log = new StringBuilder();
    /**
     * Count of saved history rows, set by refreshUI.
     */
    private int times = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        Login login = new Login();
        login.autoCheck(this);
        panel = findViewById(R.id.panel);
        dataBase = new DataBase(this,"Train.db",null,1);
        // Rows are keyed by train text; imd holds the background index and html the encrypted
        // block.
        dataBase.createTable("create table history(train text primary key,imd int,a text,b text,d text,e text,f text,html text)");

        bgSet[0] = R.drawable.card_train_0;
        bgSet[1] = R.drawable.card_train_1;
        bgSet[2] = R.drawable.card_train_2;
        bgSet[3] = R.drawable.card_train_3;

        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        if (!ProKeyManager.isPro()) Snackbar.make(fab,"you are using a trial version",Snackbar.LENGTH_LONG).show();

        fab.setOnClickListener(view -> new MaterialDialog.Builder(this)
                .input(0, 0, false, (dialog, input) -> {

                })
                .title("请输入车次")
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    // Example: with two saved rows times is 2 and the query runs; once it is
                    // stored refreshUI sets times to 3, and the next tap opens the payment screen
                    // unless the user is pro.
                    if (times<3||ProKeyManager.isPro()) {
                        Train = dialog.getInputEditText().getText().toString();
                        scheduleIntent = new Intent(this, Main2Activity.class);
                        // Math.random() is below 1, so this is 0 to 3, a valid index into bgSet
                        // and Main2Activity's bgs.
                        int bgIndex = ((int) (Math.random() * 4));
                        scheduleIntent.putExtra("index", bgIndex);
                        syncInfoOnThread(bgIndex);
                    }else startActivity(new Intent(this,PaymentActivity.class));
                })
                .show());
        refreshUI();
    }

    Handler handler = new Handler();

    /**
     * i is the background index written to imd; the progress dialog stays open until the success
     * callback or the error path dismisses it.
     */
    public void syncInfoOnThread(final int i) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("查询中")
                .progress(true,100)
                .show();
        new Thread(){
            @Override
            public void run() {
                try {
                    log.append("http://trains.ctrip.com/trainbooking/TrainSchedule/").append(Train).append("\n");
                    // selectFirst returns null when the page has no div.s_bd; the next line then
                    // throws into the catch, which shows the log.
                    final Element element = (Jsoup.connect("http://trains.ctrip.com/trainbooking/TrainSchedule/" + Train).get()).selectFirst("div.s_bd");
                    Log.v("div",element.toString());
                    // Throws if the block's HTML is shorter than 100 characters, which also ends
                    // in the catch.
                    log.append(element.toString().substring(0,100));
                    // Cells are taken in document order across every tbody: cell 0 is the train
                    // and cells 1 to 5 fill a, b, d, e, f, which getCard shows as origin,
                    // destination, both times and total time.
                    Elements elements = element.select("tbody").select("td");
                    Train = elements.get(0).text();
                    final String a,b,d,e,f;
                    a = elements.get(1).text();
                    b = elements.get(2).text();
                    d = elements.get(3).text();
                    e = elements.get(4).text();
                    f = elements.get(5).text();

                    // The dialog, database write and activity start run on the main thread; the
                    // HTML is stored encrypted but passed to Main2Activity as plain text.
                    handler.post(() -> {
                        materialDialog.dismiss();
                        scheduleIntent.putExtra("Train",Train);
                        dataBase.insert("history",Train,DatabaseUtils.sqlEscapeString(String.valueOf(i))+","+DatabaseUtils.sqlEscapeString(a)+","+DatabaseUtils.sqlEscapeString(b)+","+DatabaseUtils.sqlEscapeString(d)+","+DatabaseUtils.sqlEscapeString(e)+","+DatabaseUtils.sqlEscapeString(f)+","+DatabaseUtils.sqlEscapeString(encrypt(element.toString(),"UTF-8","0123456789abcdef","0000000000000000")),"train");

                        scheduleIntent.putExtra("html",element.toString());
                        startActivity(scheduleIntent);
                        refreshUI();
                    });
                } catch (Exception e){
                    e.printStackTrace();
                    log.append(e.getLocalizedMessage());
                    // On any failure, the dialog closes and Main3Activity opens with the collected log.
                    handler.post(materialDialog::dismiss);
                    Intent intent = new Intent(MainActivity.this,Main3Activity.class);
                    intent.putExtra("log",log.toString());
                    startActivity(intent);
                }
            }
        }.start();
    }

    /**
     * AES in CBC mode with PKCS5 padding, using the bytes of key and iv in the default charset, so
     * the key must give 16, 24 or 32 bytes and the IV 16. The result is Base64 in DEFAULT mode,
     * which adds line breaks. Any exception returns the text "null", which the caller stores like
     * real data. Decryption.AESCBC needs the same key and IV to undo it.
     */
    public String encrypt(String str, String charset, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(str.getBytes(charset));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * Rebuilds every card, walking the cursor from last row to first. moveToPrevious at row 0
     * moves to -1 and ends the loop, and on an empty table moveToLast leaves the position at -1,
     * so nothing is added.
     */
    public void refreshUI(){
        panel.removeAllViews();
        Cursor cursor = dataBase.getData("select * from history");
        times = cursor.getCount();
        cursor.moveToLast();
        while (cursor.getPosition() != -1) {
            panel.addView(getCard(cursor.getInt(cursor.getColumnIndex("imd")),
                    cursor.getString(cursor.getColumnIndex("a")),
                    cursor.getString(cursor.getColumnIndex("b")),
                    cursor.getString(cursor.getColumnIndex("train")),
                    cursor.getString(cursor.getColumnIndex("d")),
                    cursor.getString(cursor.getColumnIndex("e")),
                    cursor.getString(cursor.getColumnIndex("f")),
                    cursor.getString(cursor.getColumnIndex("html"))));
            cursor.moveToPrevious();
        }
        cursor.close();
    }

    /**
     * param holds a, b, train, d, e, f and the encrypted html in that order; i picks the
     * background and is passed on as Main2Activity's index.
     */
    public View getCard(int i, String...param){
        LayoutInflater inflater = LayoutInflater.from(this);
        View card = inflater.inflate(R.layout.card,null);

        ImageView imageView = card.findViewById(R.id.bg);
        imageView.setBackgroundResource(bgSet[i]);

        TextView loca = card.findViewById(R.id.loca);
        TextView dest = card.findViewById(R.id.dest);
        TextView train = card.findViewById(R.id.train);
        TextView locaTime = card.findViewById(R.id.locaTime);
        TextView destTime = card.findViewById(R.id.destTime);
        TextView alltime = card.findViewById(R.id.alltime);

        loca.setText(param[0]);
        dest.setText(param[1]);
        train.setText(param[2]);
        locaTime.setText(param[3]);
        destTime.setText(param[4]);
        alltime.setText(param[5]);

        imageView.setOnClickListener(view -> {
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("index",i);
            intent.putExtra("Train",param[2]);
            // Undoes encrypt with the same key and IV to recover the block HTML.
            String data = Decryption.AESCBC("0123456789abcdef",param[6],"0000000000000000");
            intent.putExtra("html", data);
            startActivity(intent);
        });
        imageView.setOnLongClickListener(v -> {
            if (ProKeyManager.isPro())
                new MaterialDialog.Builder(this)
                        .title("删除")
                        .content("删除此条记录嘛？")
                        .positiveText("是的")
                        .onPositive((dialog, which) -> {
                            // Deletes rows whose train equals the all-lowercase or all-uppercase
                            // form of the card's train text.
                            dataBase.delete("history","train",param[2].toLowerCase());
                            dataBase.delete("history","train",param[2].toUpperCase());
                            refreshUI();
                        })
                        .show();
            else startActivity(new Intent(this,PaymentActivity.class));
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        });

        return card;
    }
}
