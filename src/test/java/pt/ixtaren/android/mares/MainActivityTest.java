/*
 * Robolectric tests drive MainActivity through its views: they fill the four time fields and four
 * height fields, tap the calculate button or a time field, and read the result text or the latest
 * time-picker dialog. setUp builds the activity and then shifts the default time zone so that the
 * local time now reads 12:00. The view, tap and calculate helpers all work on the activity field.
 * restoreZoneAndLocale puts back the zone and locale captured before each test changed them.
 */
package pt.ixtaren.android.mares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A day in milliseconds, 86,400,000. setUp halves it to get noon as an offset.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Captured when JUnit builds this instance, before setUp replaces the default. JUnit builds a
     * fresh instance for each test, so each test restores the zone that held before it ran.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;

    /**
     * Example of the offset: if the UTC time of day is 08:20 (30,000,000 ms), the offset is
     * 43,200,000 - 30,000,000 = 13,200,000 ms, or +3:40, so the local time is 12:00. At 20:00 UTC
     * the offset is -8 h. It always lies between -12 h and +12 h, so the cast to int cannot
     * overflow.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app reads the local time of day, and its periods may not cross midnight: a time
        // zone that makes it 12:00:00 now lets the times below stand around the current time.
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - System.currentTimeMillis() % DAY), "noon"));
    }

    @After
    public void restoreZoneAndLocale() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Assumes the click opens a TimePickerDialog at once; otherwise the cast fails with a
     * ClassCastException.
     */
    private ShadowTimePickerDialog tap(int id) {
        view(id).performClick();
        return shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
    }

    /**
     * Takes the arguments in the order of ids, four HH:mm times and then four heights. Fewer than
     * eight arguments throws ArrayIndexOutOfBoundsException.
     */
    private String calculate(String... timesAndHeights) {
        int[] ids = {R.id.HPPM, R.id.HPBM, R.id.HSPM, R.id.HSBM, R.id.APPM, R.id.APBM, R.id.ASPM, R.id.ASBM};
        for (int i = 0; i < ids.length; i++) {
            view(ids[i]).setText(timesAndHeights[i]);
        }
        view(R.id.calc).performClick();
        return view(R.id.res).getText().toString();
    }

    @Test
    public void startShowsTheFormTheAdAndFocusOnTheFirstTime() {
        TextView ad = view(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());
        assertEquals("Calculate", view(R.id.calc).getText().toString());
        assertEquals("", view(R.id.res).getText().toString());
        assertTrue(view(R.id.HPPM).isFocused());
    }

    @Test
    public void optionsMenuHoldsSettingsInTheActionBar() {
        assertNotNull(activity.getActionBar());
        // The PopupMenu only supplies an empty Menu for the activity to inflate into.
        Menu menu = new PopupMenu(activity, view(R.id.calc)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(1, menu.size());
        assertEquals(R.id.action_settings, menu.getItem(0).getItemId());
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void pickerOpensAtTheCurrentTimeAndWritesHHmm() {
        ShadowTimePickerDialog picker = tap(R.id.HPPM);
        assertEquals("Select Time", picker.getTitle().toString());
        assertTrue(picker.getIs24HourView());
        // Noon comes from the zone that setUp shifted.
        assertEquals(12, picker.getHourOfDay());
        assertEquals(0, picker.getMinute());

        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(7, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any pending main-thread work before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("07:05", view(R.id.HPPM).getText().toString());
    }

    @Test
    public void pickerStartsSixHoursFromTheNeighbouringTime() {
        view(R.id.HPPM).setText("07:05");
        view(R.id.HPBM).setText("13:20");
        view(R.id.HSPM).setText("17:35");
        // Each row holds a field id, an hour and a minute. The first field opens 6 h before the
        // second (13:20 gives 07:20). Each later field opens 6 h after the one before it: 07:05
        // gives 13:05, 13:20 gives 19:20, and 17:35 gives 23:35.
        int[][] expected = {{R.id.HPPM, 7, 20}, {R.id.HPBM, 13, 5}, {R.id.HSPM, 19, 20}, {R.id.HSBM, 23, 35}};
        for (int[] field : expected) {
            ShadowTimePickerDialog picker = tap(field[0]);
            assertEquals(field[1], picker.getHourOfDay());
            assertEquals(field[2], picker.getMinute());
        }
        // a neighbour that is not HH:mm leaves the current time
        view(R.id.HPPM).setText("11");
        assertEquals(12, tap(R.id.HPBM).getHourOfDay());
    }

    @Test
    public void calculateShowsTheHeightNow() {
        // 3 h into a 7 h fall from 3.2 m to 0.8 m: 2 + 1.2 * cos(3 PI / 7)
        assertEquals("At 12:00 is:\n2.27 m",
                calculate("09:00", "16:00", "21:00", "23:00", "3.2", "0.8", "3.1", "0.9"));
    }

    @Test
    public void calculateTakesTheHeightsOfThePeriodThatHoldsNow() {
        // second high to second low: 2 h of 6 from 3.1 m to 0.9 m
        assertEquals("At 12:00 is:\n2.55 m",
                calculate("01:00", "06:00", "10:00", "16:00", "3.2", "0.8", "3.1", "0.9"));
        // first low to second high: 2 h of 8 from 0.8 m to 3.1 m
        assertEquals("At 12:00 is:\n1.14 m",
                calculate("05:00", "10:00", "18:00", "22:00", "3.2", "0.8", "3.1", "0.9"));
        // the first minute of a period gives its start height
        assertEquals("At 12:00 is:\n3.20 m",
                calculate("12:00", "18:00", "20:00", "23:00", "3.2", "0.8", "3.1", "0.9"));
    }

    @Test
    public void calculateShowsErrorOutsideEveryPeriodOrWithoutAHeight() {
        // All four times fall before noon, so no period holds 12:00.
        assertEquals("Error!", calculate("01:00", "03:00", "05:00", "07:00", "3.2", "0.8", "3.1", "0.9"));
        assertEquals("Error!", calculate("09:00", "16:00", "21:00", "23:00", "", "0.8", "3.1", "0.9"));
        // a locale that writes -1 as "-1,00"
        Locale.setDefault(new Locale("pt", "PT"));
        // The same out-of-period input must still give Error! under a locale that uses a comma as
        // its decimal mark.
        assertEquals("Error!", calculate("01:00", "03:00", "05:00", "07:00", "3.2", "0.8", "3.1", "0.9"));
    }

    @Test
    public void aTimeThatIsNotHHmmReplacesTheLastResultWithError() {
        // The first call leaves a numeric result, so the next assertion shows that it is
        // overwritten with Error! rather than left in place.
        calculate("09:00", "16:00", "21:00", "23:00", "3.2", "0.8", "3.1", "0.9");
        assertEquals("Error!", calculate("09:00", "16:00", "21:00", "11h", "3.2", "0.8", "3.1", "0.9"));
    }
}
