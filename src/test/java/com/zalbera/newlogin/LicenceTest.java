/*
 * Seeds stored values through DataUnit before building MainActivity, because trial and pro state
 * are settled while the activity is created. Results are then read from ProKeyManager.isPro, the
 * stored values and the screen. Login.check is also called directly, with StandInServer running
 * and stopped, to cover its refusal and unreachable codes.
 */
package com.zalbera.newlogin;

import static com.zalbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbera.TestSupport;
import com.zalbera.train.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void activationScreenRefusesKeysThatDoNotDecrypt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(context.getString(R.string.register), ((TextView) activity.findViewById(R.id.ID)).getText().toString());
        EditText key = activity.findViewById(R.id.login_module_pa);
        // An empty key and a key that is well formed but wrong give the same toast. activate
        // receives null for the view argument that an onClick handler would get.
        for (String wrong : new String[]{"", "bm90IGEga2V5"}) {
            key.setText(wrong);
            activity.activate(null);
            assertEquals("密钥无效", ShadowToast.getTextOfLatestToast());
        }
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freshInstallIsInTrial() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no install_date stored, the launch counts as inside the trial, so isPro is already
        // true after setup.
        assertTrue(ProKeyManager.isPro());
    }

    @Test
    public void afterTheTrialThereIsNoPro() {
        // A stored install_date of "0" is enough for the trial to count as over.
        DataUnit.save(context, "install_date", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(ProKeyManager.isPro());
        // The snackbar's text is found through the design library's own id in the activity's
        // window.
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("you are using a trial version", snackbar.getText().toString());
    }

    @Test
    public void storedProIsTurnedOffWhenTheServerRefusesTheUser() throws Exception {
        DataUnit.save(context, "install_date", "0");
        DataUnit.save(context, "isPro", "true");
        DataUnit.save(context, "username", "10001");
        DataUnit.save(context, "password", "0123456789abcdef");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The refusal arrives after setup, so the test waits for it. Afterwards the stored flag
        // holds the string "false" rather than being removed.
        waitFor(() -> !ProKeyManager.isPro());
        assertEquals("false", DataUnit.read(context, "isPro"));
    }

    @Test
    public void checkAnswersRefusedAndUnreachable() throws Exception {
        // check gives -4 when StandInServer refuses this login and -3 when the server cannot be
        // reached.
        assertEquals(-4, new Login().check(context, "10001", "0123456789abcdef"));
        TestSupport.offline(() -> assertEquals(-3, new Login().check(context, "10001", "0123456789abcdef")));
    }
}
