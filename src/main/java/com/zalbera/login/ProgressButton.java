/*
 * A Button whose background is a mutated copy of the process_button_bg GradientDrawable, coloured
 * from three colour resources and rounded by the cornerRadius attribute. setState maps a numeric
 * state (0, 50, 100, -1) to one private method. That method builds a 400 ms ButtonAnimator over
 * the shared drawable with a start and an end colour, and starts it. The two-argument setState
 * passes the caller's AnimationListener on for the end callback, except for -1, which always uses
 * defaultListener. The constructor must finish setting up backgroundDrawable before any setState
 * call, since every animator receives it.
 */
package com.zalbera.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class ProgressButton extends Button {
    private float cornerRadius;
    private int normalColor;
    private int errorColor;
    private int successColor;
    /**
     * Fallback end callback that only logs; used wherever no caller needs to act when an animation
     * finishes.
     */
    private AnimationListener defaultListener = new AnimationListener() {
        @Override
        public void onAnimationEnd() {
            Log.v("默认监听器", "动画播放完毕.等待算法结果");
        }
    };
    /**
     * The same instance is set as the view background and handed to every ButtonAnimator.
     */
    private GradientDrawable backgroundDrawable;

    public ProgressButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Builds but does not start the animator; callers add colours, radii and a listener and then
     * call start. The duration is fixed at 400 ms.
     */
    private ButtonAnimator createAnimator(float fromWidth, float toWidth, int fromHeight, int toHeight) {
        ButtonAnimator animator = new ButtonAnimator(this, backgroundDrawable);
        animator.setFromWidth(fromWidth);
        animator.setToWidth(toWidth);
        animator.setFromHeight(fromHeight);
        animator.setToHeight(toHeight);
        animator.setDuration(400);
        return animator;
    }

    protected TypedArray obtainAttributes(Context context,
                                          AttributeSet attrs, final int[] attr) {
        // Default style attribute and default style resource are both 0, so values come only from
        // the XML attributes and the theme.
        return context.obtainStyledAttributes(attrs, attr, 0 , 0);
    }

    private void initBackground() {
        // Creates the drawable only once; a repeated call keeps the existing instance and its
        // current colour.
        if (backgroundDrawable == null) {
            backgroundDrawable = createBackground(normalColor);
        }
    }

    private GradientDrawable createBackground(int color) {
        // mutate gives this drawable its own state, so setColor and setCornerRadius here do not
        // change other drawables loaded from the same resource.
        GradientDrawable drawable = (GradientDrawable) getResources()
                .getDrawable(R.drawable.process_button_bg).mutate();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    private void setBackgroundCompat(Drawable drawable) {
        this.setBackground(drawable);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes must load first, because createBackground reads normalColor and cornerRadius.
        loadAttributes(context, attrs);
        initBackground();
        setBackgroundCompat(backgroundDrawable);
    }


    private void loadAttributes(Context context, AttributeSet attrs) {
        final TypedArray attributes = obtainAttributes(context, attrs,
                R.styleable.CircularProgressButton);

        if (attributes == null) {
            return;
        }

        try {
            // The colours come from resources, not from the styleable; only the corner radius is
            // read from the XML attribute, and it defaults to 0.
            normalColor = getColorCompat(R.color.progress_button_normal);
            errorColor = getColorCompat(R.color.progress_button_error);
            successColor = getColorCompat(R.color.progress_button_success);
            cornerRadius = attributes.getDimension(R.styleable.CircularProgressButton_cornerRadius, 0);
        } finally {
            // recycle sits in finally so the TypedArray is released even if a lookup throws.
            attributes.recycle();
        }
    }

    private int getColorCompat(int color) {
        return getResources().getColor(color);
    }

    // 动画
    private void animateError() {
        // Always animates from normalColor to errorColor and ends on the logging listener, so no
        // caller callback follows a failure.
        Log.v("run===","失败");
        ButtonAnimator animator = createAnimator(cornerRadius, cornerRadius, getHeight(), getWidth());
        animator.setFromColor(normalColor);
        animator.setToColor(errorColor);
        animator.setFromRadius(0);
        animator.setToRadius(0);
        animator.setAnimationListener(defaultListener);
        animator.start();
    }


    //按下按钮后的动画，颜色保持normalColor
    private void animateHalf(AnimationListener listener) {
        // normalColor at both ends means only the size changes; in LoginActivity the listener
        // passed here is the one that starts the login thread.
        Log.v("run===","执行一半");
        ButtonAnimator animator = createAnimator(cornerRadius, cornerRadius, getWidth(), getHeight());
        animator.setFromColor(normalColor);
        animator.setToColor(normalColor);
        animator.setFromRadius(0);
        animator.setToRadius(0);
        animator.setAnimationListener(listener);
        animator.start();
    }
    /**
     * Same as animateHalf but ends on defaultListener; reached through the one-argument setState.
     */
    private void animateHalfDefault() {
        Log.v("run===","执行一半");
        ButtonAnimator animator = createAnimator(cornerRadius, cornerRadius, getWidth(), getHeight());
        animator.setFromColor(normalColor);
        animator.setToColor(normalColor);
        animator.setFromRadius(0);
        animator.setToRadius(0);
        animator.setAnimationListener(defaultListener);
        animator.start();
    }


    //网络操作成功. 颜色变为successColor
    private void animateSuccess(AnimationListener listener) {
        // Ends in successColor; in LoginActivity the listener passed here saves the account and
        // finishes.
        Log.v("run===","成功");
        ButtonAnimator animator = createAnimator(cornerRadius, cornerRadius, getHeight(), getWidth());
        animator.setFromColor(normalColor);
        animator.setToColor(successColor);
        animator.setFromRadius(0);
        animator.setToRadius(0);
        animator.setAnimationListener(listener);
        animator.start();
    }
    private void animateSuccessDefault() {
        Log.v("run===","成功");
        ButtonAnimator animator = createAnimator(cornerRadius, cornerRadius, getHeight(), getWidth());
        animator.setFromColor(normalColor);
        animator.setToColor(successColor);
        animator.setFromRadius(0);
        animator.setToRadius(0);
        animator.setAnimationListener(defaultListener);
        animator.start();
    }

    //重置
    private void animateReset(AnimationListener listener) {
        Log.v("run===","重置");
        // Starts from errorColor, the colour the error animation ends in.
        ButtonAnimator animator = createAnimator(cornerRadius, cornerRadius, getWidth(), getWidth());
        animator.setFromColor(errorColor);
        animator.setToColor(normalColor);
        animator.setFromRadius(0);
        animator.setToRadius(0);
        animator.setAnimationListener(listener);
        animator.start();
    }
    /**
     * Same reset animation as animateReset, ending on defaultListener.
     */
    private void resetDefault() {
        Log.v("run===","重置");
        ButtonAnimator animator = createAnimator(cornerRadius, cornerRadius, getWidth(), getWidth());
        animator.setFromColor(errorColor);
        animator.setToColor(normalColor);
        animator.setFromRadius(0);
        animator.setToRadius(0);
        animator.setAnimationListener(defaultListener);
        animator.start();
    }

    // 根据状态播放对应动画: 0 重置, 50 执行一半, 100 成功, -1 失败
    public void setState(int state){

        // The checks are separate ifs, but the values differ, so at most one animation starts; any
        // other value, such as 25, starts none.
        if (state == 0) {
            resetDefault();
        }

        if (state == 50) {
            animateHalfDefault();
        }

        if (state == 100) {
            animateSuccessDefault();
        }

        if (state == -1) {
            animateError();
        }
    }
    // 同上, 失败状态之外使用传入的动画监听器
    public void setState(int state,AnimationListener listener){

        // Same mapping as setState(int); for -1 the listener goes unused, so a callback passed
        // with -1 never runs.
        if (state == 0) {
            animateReset(listener);
        }

       if (state == 50) {
            animateHalf(listener);
        }

        if (state == 100) {
            animateSuccess(listener);

        }

        if (state == -1) {
            animateError();
        }
    }

}
