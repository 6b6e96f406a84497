/*
 * Morphs one view's background and layout width over a single 0-to-1 animation. Each from/to pair
 * is set through its setter, then start() interpolates all of them by the same fraction on every
 * frame and calls the listener at the end. The fields are read on each frame rather than captured
 * at start, so calling a setter mid-run changes the rest of that run.
 */
package com.zalbera.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;

public class ButtonAnimator {
    /*
    按钮动画: Width 为圆角, Height 为按钮宽度, Radius 为背景内缩
     */
    private final View view;
    private final GradientDrawable drawable;
    private float fromWidth, toWidth;
    private int fromHeight, toHeight;
    private int fromColor, toColor;
    private int fromRadius, toRadius;
    private long duration;
    /**
     * Must be set before start(), because onAnimationEnd calls it with no null check.
     */
    private AnimationListener listener;

    public ButtonAnimator(View view, GradientDrawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    public void start() {
        final ArgbEvaluator colors = new ArgbEvaluator();
        // All properties are driven by this one animator, so they move in step. The duration is
        // whatever setDuration last gave, or 0 if it was never called.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // ArgbEvaluator blends alpha, red, green and blue separately between the two
                // packed colours.
                drawable.setColor((Integer) colors.evaluate(fraction, fromColor, toColor));
                drawable.setCornerRadius(fromWidth + (toWidth - fromWidth) * fraction);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Example: with fromHeight 600, toHeight 120 and fraction 0.25, the width is 600 +
                // (120 - 600) * 0.25 = 480 px. The cast truncates toward zero.
                params.width = (int) (fromHeight + (toHeight - fromHeight) * fraction);
                // Setting the params back requests a new layout; mutating the object alone would
                // not resize the view.
                view.setLayoutParams(params);
                // A fresh InsetDrawable wraps the same GradientDrawable on every frame, inset
                // equally on all four sides. Readers of the colour must unwrap it through
                // getBackground().
                view.setBackground(new InsetDrawable(drawable, (int) (fromRadius + (toRadius - fromRadius) * fraction)));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after cancel(), so the listener runs for a
                // cancelled animation too.
                listener.onAnimationEnd();
            }
        });
        animator.start();
    }

    public void setFromWidth(float fromWidth) {
        this.fromWidth = fromWidth;
    }

    public void setToWidth(float toWidth) {
        this.toWidth = toWidth;
    }

    public void setFromHeight(int fromHeight) {
        this.fromHeight = fromHeight;
    }

    public void setToHeight(int toHeight) {
        this.toHeight = toHeight;
    }

    public void setFromColor(int fromColor) {
        this.fromColor = fromColor;
    }

    public void setToColor(int toColor) {
        this.toColor = toColor;
    }

    public void setFromRadius(int fromRadius) {
        this.fromRadius = fromRadius;
    }

    public void setToRadius(int toRadius) {
        this.toRadius = toRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }
}
