/*
 * Builds QQHeadImageView and QQNameTextView from attribute sets made in code, the way XML
 * inflation would supply them. Each view is added to a plain activity's layout, then the test
 * waits for the view's picture or nickname, which it fetches by itself.
 */
package com.zalbera.qqmode;

import static com.zalbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalbera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQViewsTest {
    private Activity activity;
    private LinearLayout screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // A bare Activity is enough, since these views need only a context and a parent.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(activity);
        activity.setContentView(screen);
    }

    @Test
    public void headShowsTheAvatarOfItsNumber() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iv_number, "10001").addAttribute(R.attr.Size, "640").build();
        QQHeadImageView head = new QQHeadImageView(activity, attrs);
        screen.addView(head);
        waitFor(() -> head.getDrawable() != null);
        // The bitmap width follows the Size attribute, 640 here.
        assertEquals(640, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Any Size other than 100 or 640 makes the constructor throw IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void headTakesOnlySize100Or640() {
        new QQHeadImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iv_number, "10001").addAttribute(R.attr.Size, "200").build());
    }

    @Test
    public void nameShowsTheNicknameOfItsNumber() throws Exception {
        QQNameTextView name = new QQNameTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tv_number, "10002").build());
        screen.addView(name);
        // The nickname comes from StandInServer for number 10002 and appears only after the fetch,
        // so it is awaited rather than read directly.
        waitFor(() -> "阿花".contentEquals(name.getText()));
    }
}
