/*
 * Drives MainActivity's list of saved trains. Rows get there in two ways: written straight into
 * its history table through activity.dataBase and shown with refreshUI, or made by the real lookup
 * through the floating button's input dialog. Results are read as intents started on the shadow
 * activity, and follow-up screens are built from those intents. endTrial has to run before
 * start(), because pro state is decided while the activity is created.
 */
package com.zalbera.train;

import static com.zalbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.TestSupport;
import com.zalbera.newlogin.DataUnit;
import com.zalbera.newlogin.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void endTrial() {
        DataUnit.save(RuntimeEnvironment.getApplication(), "install_date", "0");
    }

    private static void save(MainActivity activity, String train) {
        // Seven value columns follow the key, so the history table needs eight columns in this
        // order. Cards for rows saved here appear only after refreshUI.
        activity.dataBase.insert("history", train, "'1','甲','乙','08:00','09:00','1小时','null'", "train");
    }

    private static LinearLayout cards(MainActivity activity) {
        return activity.findViewById(R.id.panel);
    }

    private static String cardTrain(MainActivity activity, int index) {
        return ((TextView) cards(activity).getChildAt(index).findViewById(R.id.train)).getText().toString();
    }

    /** Types the train into the input dialog, presses OK and returns the intent it ends in. */
    private static Intent lookUp(MainActivity activity, String train) throws InterruptedException {
        activity.findViewById(R.id.floatingActionButton).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(train);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // peekNextStartedActivity waits without removing the intent; getNextStartedActivity then
        // takes it, leaving the queue empty for the next lookUp. A lookup that starts nothing
        // fails after ten seconds.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startShowsTrialAndSavedCardsNewestFirst() {
        MainActivity activity = start();
        assertEquals("剩余试用时间:30分钟", ShadowToast.getTextOfLatestToast());
        save(activity, "G1");
        save(activity, "D301");
        activity.refreshUI();
        assertEquals(2, cards(activity).getChildCount());
        // The card saved last comes first: D301 was saved after G1.
        assertEquals("D301", cardTrain(activity, 0));
        assertEquals("G1", cardTrain(activity, 1));
    }

    @Test
    public void lookupSavesTheRowAndShowsTheSchedule() throws Exception {
        MainActivity activity = start();
        // Typed in lower case, the train comes back upper-cased both in the extra and on the saved
        // card.
        Intent schedule = lookUp(activity, "g1");
        assertEquals(Main2Activity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("G1", schedule.getStringExtra("Train"));
        assertEquals("G1", cardTrain(activity, 0));

        Main2Activity screen = open(Main2Activity.class, schedule);
        LinearLayout rows = screen.findViewById(R.id.panel1);
        // The schedule rows are filled in after the screen opens, so the test waits until all four
        // exist before reading them.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("G1", ((TextView) screen.findViewById(R.id.train)).getText().toString());
        assertEquals("北京南", ((TextView) rows.getChildAt(0).findViewById(R.id.textView3)).getText().toString());
        assertEquals("-", ((TextView) rows.getChildAt(0).findViewById(R.id.textView5)).getText().toString());
        assertEquals("2分", ((TextView) rows.getChildAt(1).findViewById(R.id.textView5)).getText().toString());

        lookUp(activity, "G1");
        // insert deletes the old G1 row before adding the new one, so two lookups leave one card.
        assertEquals("a second lookup replaces the row", 1, cards(activity).getChildCount());
    }

    @Test
    public void unknownTrainOpensTheLog() throws Exception {
        // An unknown train starts Main3Activity, whose log text begins with the address that was
        // requested.
        Intent failed = lookUp(start(), "X999");
        assertEquals(Main3Activity.class.getName(), failed.getComponent().getClassName());
        TextView log = open(Main3Activity.class, failed).findViewById(R.id.textView6);
        assertTrue(log.getText().toString().startsWith("http://trains.ctrip.com/trainbooking/TrainSchedule/X999"));
    }

    @Test
    public void tappedCardReopensItsStoredSchedule() throws Exception {
        MainActivity activity = start();
        // The html from the lookup is stored with the row, and tapping the card later sends the
        // same string back unchanged.
        String html = lookUp(activity, "D301").getStringExtra("html");
        cards(activity).getChildAt(0).findViewById(R.id.bg).performClick();
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals("D301", reopened.getStringExtra("Train"));
        assertEquals(html, reopened.getStringExtra("html"));
    }

    @Test
    public void longPressDeletesWithPro() {
        MainActivity activity = start();
        save(activity, "G1");
        activity.refreshUI();
        // The long press asks for confirmation in a MaterialDialog. Within the trial pro is on, so
        // confirming deletes the row and the panel empties at once.
        cards(activity).getChildAt(0).findViewById(R.id.bg).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, cards(activity).getChildCount());
    }

    @Test
    public void longPressWithoutProOpensPayment() {
        endTrial();
        MainActivity activity = start();
        save(activity, "G1");
        activity.refreshUI();
        cards(activity).getChildAt(0).findViewById(R.id.bg).performLongClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two saved rows still let a new train through, and that lookup saves a third. With three rows
     * and no pro, the next lookup goes to payment, even for a train already saved.
     */
    @Test
    public void withoutProThreeSavedRowsStopTheLookup() throws Exception {
        endTrial();
        MainActivity activity = start();
        save(activity, "G1");
        save(activity, "D301");
        activity.refreshUI();
        assertEquals(Main2Activity.class.getName(), lookUp(activity, "K102").getComponent().getClassName());
        assertEquals(PaymentActivity.class.getName(), lookUp(activity, "G1").getComponent().getClassName());
    }
}
