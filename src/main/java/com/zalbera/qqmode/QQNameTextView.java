/*
 * Shows the nickname for a numeric id, fetched in the background. Sync snapshots the number, reads
 * the whole response as GBK text and parses the part from the first '[' to the last ']' as a JSON
 * array. Element 6 of that array is taken as the name and posted to the UI thread. Any network or
 * parse failure is only printed.
 */
package com.zalbera.qqmode;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;

public class QQNameTextView extends AppCompatTextView {
    /**
     * Defaults to 0 when the attribute is absent; the code-only constructor leaves it 0 and
     * fetches nothing.
     */
    private int qq_number;

    public QQNameTextView(Context context) {
        super(context);
    }

    public QQNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public QQNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QQNameTextView);
        qq_number = typedArray.getInt(R.styleable.QQNameTextView_tv_number,0);
        typedArray.recycle();
        Sync();
    }

    private void Sync() {
        final int number = qq_number;
        new Thread(){
            @Override
            public void run() {
                try {
                    URL url = new URL("http://users.qzone.qq.com/fcg-bin/cgi_get_portrait.fcg?uins="+number);
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(),"GBK"));
                    String s;
                    while ( (s=reader.readLine())!=null ){
                        builder.append(s);
                    }
                    reader.close();
                    String message = builder.toString();
                    // If '[' is missing, indexOf gives -1; if ']' is missing, the end index
                    // becomes 0. Either way substring throws and the catch ends the request.
                    JSONArray portrait = new JSONArray(message.substring(message.indexOf("["),message.lastIndexOf("]")+1));
                    // The array needs at least seven elements, or get throws JSONException.
                    final String name = portrait.get(6).toString();
                    Log.v("text",message+" ");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer setNumber changes qq_number, so a stale result is dropped
                            // here.
                            if (number == qq_number) setText(name);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void setNumber(int number){
        this.qq_number = number;
        Sync();
    }
}
