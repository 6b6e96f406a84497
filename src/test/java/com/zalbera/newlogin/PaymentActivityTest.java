/*
 * Tests the payment screen against StandInServer. loaded() waits until the user count text fills,
 * which marks the background fetch as done. press() finds a button in the payment layout by its
 * label rather than its id. Each test checks one button's effect: clipboard and dialog, an image
 * dialog, or the intent started for contact or key entry. With the server stopped, the screen
 * swaps the payment layout for the network error layout.
 */
package com.zalbera.newlogin;

import static com.zalbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Opens the payment screen and waits for the users from the repository. */
    private static PaymentActivity loaded() throws InterruptedException {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.textView3);
        // textView3 stays empty until the user list arrives. If it never fills, for example with
        // the server stopped, waitFor fails after ten seconds.
        waitFor(() -> count.getText().length() > 0);
        return activity;
    }

    /** Presses the payment view's button with the given text, as its android:onClick does. */
    private static void press(PaymentActivity activity, String text) {
        LinearLayout payment = activity.findViewById(R.id.include_payment);
        // Every matching child is clicked, not just the first. Children that are not TextViews are
        // passed over; Button counts as a TextView.
        for (int i = 0; i < payment.getChildCount(); i++) {
            View child = payment.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
            }
        }
    }

    @Test
    public void showsPaymentInfoAndActivatedUsers() throws Exception {
        PaymentActivity activity = loaded();
        assertEquals("激活火车时刻", ((TextView) activity.findViewById(R.id.ID)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_payment).getVisibility());
        assertEquals("一次激活，永久使用全部功能：不限查询次数，可删除记录。",
                ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.app_logo)).getDrawable());
        // StandInServer returns three users, which gives three child rows and the count 3 in the
        // text.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.user_list)).getChildCount());
        assertEquals("已有3人激活", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void unreachableRepositoryShowsTheNetworkError() throws Exception {
        // The activity is built while the server is stopped, so its first fetch fails. The error
        // view becomes visible and the payment view is set to GONE, not merely INVISIBLE.
        TestSupport.offline(() -> {
            PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
            View error = activity.findViewById(R.id.include_net_error);
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.include_payment).getVisibility());
        });
    }

    @Test
    public void alipayCodeIsCopiedAndOpeningAlipayFailsHere() throws Exception {
        PaymentActivity activity = loaded();
        press(activity, "支付宝口令");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip would be null if nothing had been copied, so this line also fails when
        // the press did nothing.
        assertEquals("#吱口令#长按复制此条消息，打开支付宝给我转账", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The press also shows a steps dialog. Its positive button tries to open another app, and
        // with nothing installed to handle that under Robolectric, the failure toast appears.
        AlertDialog steps = (AlertDialog) ShadowDialog.getLatestDialog();
        steps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets whatever the click posted to the main looper run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打开支付宝失败,换个方式吧！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrDialogLoadsItsImage() throws Exception {
        PaymentActivity activity = loaded();
        press(activity, "扫码支付");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The image view belongs to the dialog's layout, so it is found through the dialog. Its
        // drawable arrives later, hence the wait.
        ImageView image = dialog.findViewById(R.id.webimageView);
        waitFor(() -> image.getDrawable() != null);
        press(activity, "支付宝红包");
        // The reference comparison shows that the second button opened its own dialog rather than
        // reusing the image dialog.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contactAndActivationButtonsOpenTheirScreens() throws Exception {
        PaymentActivity activity = loaded();
        press(activity, "发给我");
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent started by the second press.
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", contact.getDataString());
        press(activity, "输入密钥");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
