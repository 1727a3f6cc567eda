/*
 * Tests the weight diary. Readings are seeded into weightcontroldb by insert, which
 * WeightGraphViewTest also uses, and WeightMonitor is then driven through its entry field, save
 * button and the dialogs that follow. save types a value, clicks save and answers the confirmation
 * with the given button. Long-pressing a row opens a dialog whose neutral button leads to editing
 * and whose positive button leads to a delete confirmation.
 */
package ru.alberel.myhealth;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.alberel.myhealth.Diaries.DAY;
import static ru.alberel.myhealth.Diaries.format;
import static ru.alberel.myhealth.Diaries.now;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 3 to 5: record, edit and delete a weight. */
@RunWith(RobolectricTestRunner.class)
public class WeightMonitorTest {

    static void insert(long unixtime, double weight) {
        Diaries.insert(RuntimeEnvironment.getApplication(), "weightcontroldb", unixtime, "weight", weight);
    }

    private static List<String> rows() {
        // Rows come back as "day|weight" ordered by time.
        return Diaries.query(RuntimeEnvironment.getApplication(),
                "select date_day, weight from weightcontroldb order by date_unixtime");
    }

    private static void save(WeightMonitor activity, String weight, int button) {
        activity.weight.setText(weight);
        activity.btn_save.performClick();
        Diaries.press(button);
    }

    /**
     * Resolves a string resource, so toast checks compare against the app's own text.
     */
    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void recordListsReadingsNewestFirst() {
        insert(now() - DAY, 70.5);
        WeightMonitor activity = Robolectric.setupActivity(WeightMonitor.class);
        // The entered 71.26 is listed rounded to one decimal, as 71.3.
        save(activity, "71.26", BUTTON_POSITIVE);

        assertEquals(List.of(format("yyyy.MM.dd", now()) + " - 71.3 кг",
                format("yyyy.MM.dd", now() - DAY) + " - 70.5 кг"), Diaries.items(activity.lw_last));
        // showedToast looks at every toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast(toast(R.string.dobavlen_ves)));
        assertEquals("", activity.weight.getText().toString());
        // A reading one day after the previous one fills no day.
        assertEquals(2, rows().size());
    }

    @Test
    public void editChangesTheValue() {
        insert(now(), 70.5);
        WeightMonitor activity = Robolectric.setupActivity(WeightMonitor.class);
        Diaries.longPress(activity.lw_last, 0);
        Diaries.press(BUTTON_NEUTRAL);
        EditText field = editField();
        assertEquals("70.5", field.getText().toString());
        field.setText("69.9");
        Diaries.press(BUTTON_POSITIVE);

        assertEquals(format("yyyy.MM.dd", now()) + " - 69.9 кг", Diaries.items(activity.lw_last).get(0));
        assertEquals(List.of(format("dd", now()) + "|69.9"), rows());
    }

    private static EditText editField() {
        // The edit dialog holds its EditText as the first child of AlertDialog's custom view
        // container.
        ViewGroup custom = Diaries.latestDialog().findViewById(androidx.appcompat.R.id.custom);
        return (EditText) custom.getChildAt(0);
    }

    @Test
    public void deleteRemovesTheRowOnlyWhenConfirmed() {
        insert(now() - DAY, 70.5);
        insert(now(), 71.0);
        WeightMonitor activity = Robolectric.setupActivity(WeightMonitor.class);
        // Position 0 is today's row; positive opens the delete confirmation and negative cancels
        // it, so both rows remain.
        Diaries.longPress(activity.lw_last, 0);
        Diaries.press(BUTTON_POSITIVE);
        Diaries.press(BUTTON_NEGATIVE);
        assertEquals(2, rows().size());

        Diaries.longPress(activity.lw_last, 0);
        Diaries.press(BUTTON_POSITIVE);
        // Confirming deletes today's row and leaves yesterday's.
        Diaries.press(BUTTON_POSITIVE);
        assertEquals(List.of(format("dd", now() - DAY) + "|70.5"), rows());
        assertEquals(1, Diaries.items(activity.lw_last).size());
        assertTrue(ShadowToast.showedToast(toast(R.string.znachenie_udaleno)));
    }

    @Test
    public void emptyOrCancelledInputChangesNothing() {
        WeightMonitor activity = Robolectric.setupActivity(WeightMonitor.class);
        // An empty entry is refused with null_lenght, and a value answered with the negative
        // button is cancelled with otmeneno; neither writes a row.
        save(activity, "", BUTTON_POSITIVE);
        assertEquals(toast(R.string.null_lenght), ShadowToast.getTextOfLatestToast());
        save(activity, "70", BUTTON_NEGATIVE);
        assertEquals(toast(R.string.otmeneno), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());

        insert(now(), 70.5);
        // The row was inserted after the activity was set up, so the list is reloaded before it is
        // long-pressed.
        activity.lastDataLoading();
        Diaries.longPress(activity.lw_last, 0);
        Diaries.press(BUTTON_NEUTRAL);
        editField().setText("");
        Diaries.press(BUTTON_POSITIVE);
        // An emptied edit is refused with a different string, null_lenght_name, and the stored
        // 70.5 stays.
        assertEquals(toast(R.string.null_lenght_name), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(format("dd", now()) + "|70.5"), rows());
    }

    @Test
    public void skippedDaysAreFilledWithThePreviousWeight() {
        // Late in the evening three days ago: the two days between are filled, at the same time of day.
        long previous = Diaries.midnight() - 2 * DAY - 1;
        insert(previous, 80.0);
        WeightMonitor activity = Robolectric.setupActivity(WeightMonitor.class);
        save(activity, "82", BUTTON_POSITIVE);

        // The filled days copy 80, and today's row holds 82.
        assertEquals(List.of(format("dd", previous) + "|80", format("dd", previous + DAY) + "|80",
                format("dd", previous + 2 * DAY) + "|80", format("dd", now()) + "|82"), rows());
    }

    @Test
    public void listHoldsTheSevenNewest() {
        for (int day = 9; day >= 0; day--) {
            // Day d gets weight 60 + d, so today holds 60 and six days ago holds 66.
            insert(now() - day * DAY, 60 + day);
        }
        WeightMonitor activity = Robolectric.setupActivity(WeightMonitor.class);
        List<String> items = Diaries.items(activity.lw_last);
        // Ten rows exist, but the list keeps the seven newest, newest first.
        assertEquals(7, items.size());
        assertEquals(format("yyyy.MM.dd", now()) + " - 60.0 кг", items.get(0));
        assertEquals(format("yyyy.MM.dd", now() - 6 * DAY) + " - 66.0 кг", items.get(6));
    }
}
