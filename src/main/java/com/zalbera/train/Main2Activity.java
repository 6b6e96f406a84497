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
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        panel = (LinearLayout) findViewById(R.id.panel1);

        String train = getIntent().getStringExtra("Train");
        TextView textView = (TextView) findViewById(R.id.train);
        textView.setText(train);

        int bgs[] = {
                R.drawable.train_0,
                R.drawable.train_1,
                R.drawable.train_2,
                R.drawable.train_3,
        };

        ImageView bg = (ImageView) findViewById(R.id.bg_);
        int index = getIntent().getIntExtra("index",0);
        // The index must be 0 to 3 to match bgs. MainActivity sends either a random or a stored
        // value in that range.
        bg.setBackgroundResource(bgs[index]);

        new Thread(){
            @Override
            public void run() {
                // Parsing runs off the UI thread. Each row goes through the handler because views
                // may only be added on the UI thread.
                String data = getIntent().getStringExtra("html");
                Document document = Jsoup.parse(data);
                // Only the last table in the page is read. Each row needs at least six cells, or
                // get() throws and the exception is not caught on this thread.
                Element bases = document.select("table").last();
                Elements ras = bases.select("tbody").select("tr");

                for (Element ra : ras) {
                    Elements trs = ra.select("td");
                    String date = trs.get(2).text();
                    String stat = trs.get(3).text();
                    String level = trs.get(4).text();
                    String time = trs.get(5).text();
                    addView(date,stat,level,time);
                }
            }
        }.start();
    }

    private void addView(final String date, final String stat, final String level, final String time) {
        handler.post(() -> panel.addView(getItem(date,stat,level,time)));
    }

    public View getItem(String... params){
        LayoutInflater inflater = LayoutInflater.from(this);
        // The item is inflated with no parent, so its root layout params are dropped.
        View item = inflater.inflate(R.layout.item,null);

        TextView tb1 = (TextView) item.findViewById(R.id.textview);
        TextView tb2 = (TextView) item.findViewById(R.id.textView3);
        TextView tb3 = (TextView) item.findViewById(R.id.textView4);
        TextView tb4 = (TextView) item.findViewById(R.id.textView5);

        tb1.setText(params[0]);
        tb2.setText(params[1]);
        tb3.setText(params[2]);
        // The params are date, station, level and time. A time of exactly "0分" is shown as "-".
        tb4.setText(params[3].equals("0分") ? "-" : params[3]);

        return item;
    }
}
