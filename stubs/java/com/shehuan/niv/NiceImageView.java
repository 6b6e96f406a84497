/*
 * Stand-in for the NiceImageView library, which no registry reachable here serves: an image view
 * with rounded corners and a border, with only the members this app calls.
 */
package com.shehuan.niv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class NiceImageView extends AppCompatImageView {
    private final float density = getResources().getDisplayMetrics().density;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;

    /**
     * The attrs go only to the superclass, so corner radius and border can be set only through the
     * setters. The library also reads them from XML attributes.
     */
    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    /** Corner radius in dp. */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius * density;
        invalidateOutline();
    }

    /** Border width in dp; 0 draws none. */
    public void setBorderWidth(int borderWidth) {
        borderPaint.setStrokeWidth(borderWidth * density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = borderPaint.getStrokeWidth();
        if (width > 0) {
            canvas.drawRoundRect(width / 2, width / 2, getWidth() - width / 2, getHeight() - width / 2,
                    cornerRadius, cornerRadius, borderPaint);
        }
    }
}
