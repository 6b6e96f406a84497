/*
 * Shows a round avatar image downloaded for a number. The number and size come from XML attributes
 * or from setNumber and setLayoutSize. Each Sync call checks the size, snapshots both values and
 * downloads the image on a new background thread, then posts the decoded bitmap back to the view.
 * Download or decode failures are only printed, and the current image stays.
 */
package com.zalbera.qqmode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.io.InputStream;
import java.net.URL;

public class QQHeadImageView extends AppCompatImageView {
    private String qq_number;
    /**
     * Pixel size put in the request; Sync rejects anything other than 100 or 640.
     */
    private int imageSize = 100;

    /**
     * No attributes are read here, so nothing is fetched until setNumber is called.
     */
    public QQHeadImageView(Context context) {
        super(context);
    }

    public QQHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public QQHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Reads both attributes, recycles the TypedArray, then fetches at once; a size attribute other
     * than 100 or 640 makes inflation fail with the exception thrown in Sync.
     */
    private void init(final Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QQHeadImageView);
        qq_number = typedArray.getString(R.styleable.QQHeadImageView_iv_number);
        imageSize = typedArray.getInt(R.styleable.QQHeadImageView_Size,100);
        typedArray.recycle();
        Sync();
    }

    /**
     * Clips to an ellipse that fills the view's current bounds, so a square view shows a circle.
     */
    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            outline.setOval(0,0,view.getWidth(),view.getHeight());
        }
    };

    private void Sync() {
        if (imageSize!=100&&imageSize!=640)
            throw new IllegalStateException("接口要求,图片大小只能为100px或者640px,其他值服务器获取不了");
        // Copied before the thread starts, so later setter calls don't change this request, and
        // the UI callback can tell whether the view still wants this number.
        final String number = qq_number;
        final int size = imageSize;
        new Thread(){
            @Override
            public void run() {
                try {
                    URL url = new URL("http://q2.qlogo.cn/headimg_dl?dst_uin="+number+"&spec="+size);
                    InputStream stream = url.openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    // The bitmap is applied through post() because views may only be changed on
                    // the UI thread, and only while the number is still the one it was fetched
                    // for. Oval clipping needs API 21 or later.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.equals(number, qq_number)) return;
                            setImageBitmap(bitmap);
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                            {
                                setOutlineProvider(viewOutlineProvider);
                                setClipToOutline(true);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void setNumber(String number){
        this.qq_number = number;
        Sync();
    }

    /**
     * Only stores the size; it is checked and used at the next setNumber call.
     */
    public void setLayoutSize(int i){this.imageSize = i;}
}
