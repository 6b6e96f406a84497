/*
 * Shows one train's stop list. The title and background index come from the launching intent, and
 * the HTML in the "html" extra is parsed off the UI thread. Each row of the last table's tbody
 * becomes an inflated item, and the handler adds it to the panel in table order so views are
 * changed only on the UI thread.
 */
package com.zalbera.train;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Main2Activity extends AppCompatActivity {

    private LinearLayout panel;
    /**
     * Created while the activity is constructed on the main thread, so its posts run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        panel = findViewById(R.id.panel1);

        String train = getIntent().getStringExtra("Train");
        TextView textView = findViewById(R.id.train);
        textView.setText(train);

        int bgs[] = {
                R.drawable.train_0,
                R.drawable.train_1,
                R.drawable.train_2,
                R.drawable.train_3,
        };

        ImageView bg = findViewById(R.id.bg_);
        // Must be 0 to 3 to index bgs; MainActivity derives it from Math.random() * 4.
        int index = getIntent().getIntExtra("index",0);
        bg.setBackgroundResource(bgs[index]);

        new Thread(){
            @Override
            public void run() {
                String data = getIntent().getStringExtra("html");
                Document document = Jsoup.parse(data);
                Element table = document.select("table").last();
                Elements rows = table.select("tbody").select("tr");

                // Each row needs at least six td cells; cells 0 and 1 are not used, and a shorter
                // row makes get throw on this thread.
                for (Element row : rows) {
                    Elements cells = row.select("td");
                    String date = cells.get(2).text();
                    String station = cells.get(3).text();
                    String level = cells.get(4).text();
                    String time = cells.get(5).text();
                    addView(date,station,level,time);
                }
            }
        }.start();
    }

    private void addView(final String date, final String station, final String level, final String time) {
        handler.post(() -> panel.addView(getItem(date,station,level,time)));
    }

    /**
     * Expects date, station, level and time in that order; the item is inflated without a parent
     * and gets its layout params when the panel adds it.
     */
    public View getItem(String... params){
        LayoutInflater inflater = LayoutInflater.from(this);
        View item = inflater.inflate(R.layout.item,null);

        TextView dateView = item.findViewById(R.id.textview);
        TextView stationView = item.findViewById(R.id.textView3);
        TextView levelView = item.findViewById(R.id.textView4);
        TextView timeView = item.findViewById(R.id.textView5);

        dateView.setText(params[0]);
        stationView.setText(params[1]);
        levelView.setText(params[2]);
        // A time of exactly "0分" is shown as "-".
        timeView.setText(params[3].equals("0分") ? "-" : params[3]);

        return item;
    }
}
