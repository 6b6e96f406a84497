/*
 * Drives the login screen's ProgressButton through Robolectric and watches its label and
 * background colour. It clicks first with empty fields, then with credentials that StandInServer
 * refuses, and finally changes the button's state directly. LoginManager's local checks are tested
 * without any screen.
 */
package com.zalbera.login;

import static com.zalbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.EditText;

import com.zalbera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void buttonAnswersEachAttemptAndResetsForTheNext() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ProgressButton button = activity.findViewById(R.id.login);
        button.performClick();
        // The prompt appears on the button itself. The second wait shows that the label returns to
        // its default by itself later, on the main looper.
        waitFor(() -> "请输入账号".contentEquals(button.getText()));
        waitFor(() -> "登陆".contentEquals(button.getText()));

        ((EditText) activity.findViewById(R.id.username)).setText("10001");
        ((EditText) activity.findViewById(R.id.password)).setText("0123456789abcdef");
        // performClick sits inside the condition, so it repeats every round until the label is
        // empty. The loop stops at the first click that starts an attempt.
        waitFor(() -> {
            button.performClick();
            return button.getText().length() == 0;
        });
        // The refusal is shown as button text, and the activity stays open instead of finishing.
        waitFor(() -> "账号不存在".contentEquals(button.getText()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginManagerWantsUserAndPassword() {
        LoginManager manager = new LoginManager();
        assertEquals(-1, manager.login(RuntimeEnvironment.getApplication(), "", "secret"));
        assertEquals(-2, manager.login(RuntimeEnvironment.getApplication(), "10001", ""));
    }

    @Test
    public void statesMorphToTheirColoursAndTellTheListener() throws Exception {
        ProgressButton button = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login);
        boolean[] heard = new boolean[2];
        // State 100 ends on the success colour and calls back. -1 reaches the error colour without
        // calling back, which is why heard[1] stays false. 0 returns to the normal colour and
        // calls back.
        button.setState(100, () -> heard[0] = true);
        waitFor(() -> heard[0]);
        assertEquals(button.getResources().getColor(R.color.progress_button_success), color(button));
        button.setState(-1, () -> heard[1] = true);
        waitFor(() -> color(button) == button.getResources().getColor(R.color.progress_button_error));
        assertFalse(heard[1]);
        button.setState(0, () -> heard[1] = true);
        waitFor(() -> heard[1]);
        assertEquals(button.getResources().getColor(R.color.progress_button_normal), color(button));
    }

    /**
     * Assumes the background is an InsetDrawable around a GradientDrawable, as ButtonAnimator sets
     * it. Any other background makes a cast throw ClassCastException.
     */
    private static int color(ProgressButton button) {
        return ((GradientDrawable) ((InsetDrawable) button.getBackground()).getDrawable()).getColor().getDefaultColor();
    }
}
