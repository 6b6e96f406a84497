/*
 * Callback that ButtonAnimator runs once its animation finishes.
 */
package com.zalbera.login;

public interface AnimationListener {
    void onAnimationEnd();
}
