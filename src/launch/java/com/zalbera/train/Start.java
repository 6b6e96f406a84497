/*
 * Runs as a JUnit test, since RobolectricTestRunner is what supplies the Android classes here. The
 * steps run in a fixed order: StandInServer, activity setup, a drained main looper, then the
 * window's views, the latest toast and any showing dialog. The output therefore shows the state
 * after start-up work posted to the looper has run.
 */
package com.zalbera.train;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbera.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's launcher here: starts the stand-in server, launches MainActivity under Robolectric
 * (the app's host) and prints what the screen shows.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() runs every task already due on the main looper. Posts delayed past the current
        // clock stay queued and are not reflected in the output.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        // getTextOfLatestToast gives null when no toast was shown, so "null" is printed then.
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        // Only the most recently created dialog is examined; an earlier dialog that is still open
        // is not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
     * all its children, even children that are visible themselves. A TextView with text prints
     * that text; otherwise a content description, if set, prints in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
