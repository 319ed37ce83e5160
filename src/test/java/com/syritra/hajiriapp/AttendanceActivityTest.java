/*
 * Robolectric tests that drive the app's launcher activity end to end, against a local attendance
 * server and the app's SQLite tables. Each test signs a student in and may seed the attendance
 * table with a day's JSON answer through save. It then launches the activity, waits with settle
 * until the loading dialogs have closed, and reads the screen through Start.texts, which renders
 * each list row as "  [a | b | c]". startServer points the attendance.server property at a fresh
 * sample-data server before each test; answer swaps in a server with a fixed reply instead, and
 * stopServer shuts both down afterwards.
 */
package com.syritra.hajiriapp;

import static launcher.Start.launch;
import static launcher.Start.settle;
import static launcher.Start.signIn;
import static launcher.Start.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import attendance.AttendanceServer;

import com.sun.net.httpserver.HttpServer;

import com.syritra.hajiriapp.data.AttendanceDbHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import launcher.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AttendanceActivityTest {

    /**
     * Computed once, when the class loads, in the same dd-MMM-yyyy form that save writes into the
     * Date column.
     */
    private static final String TODAY = day(0);
    private static final String YESTERDAY = day(-1);
    /**
     * The subject rows the sample server gives the signed-in student, as Start.texts renders them;
     * the tests expect 82.08% as the overall figure of that same answer.
     */
    private static final String ASHA_SUBJECTS = "  [Data Structures | CS301 | 82.5%]\n"
            + "  [Operating Systems | CS302 | 80.56%]\n  [Discrete Mathematics | MA301 | 83.33%]\n";
    /**
     * A saved answer of 70 with a single subject, low enough that the tests expect it painted red
     * and different from the server's 82.08, so a refresh visibly changes it.
     */
    private static final String STALE = json("70", "Data Structures|CS301|70");

    private AttendanceServer server;
    /**
     * The fixed-reply server that answer starts; null unless a test has called answer.
     */
    private HttpServer other;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        // A new server on a free loopback port for each test, so no state carries over between
        // tests.
        server = new AttendanceServer(Start.SAMPLE);
        System.setProperty("attendance.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        if (other != null) {
            other.stop(0);
        }
    }

    @Test
    public void startShowsSavedTodayAndYesterdayOnBothScreensWithoutTheServer() throws Exception {
        signIn("Asha", "1901", "asha123");
        save(YESTERDAY, json("78", "Compiler Design|CS305|78"));
        save(TODAY, json("80.5", "Data Structures|CS301|80.5", "Operating Systems|CS302|81"));
        open();

        TextView attendance = activity.findViewById(R.id.attendance);
        TextView diff = activity.findViewById(R.id.diff);
        assertEquals("80.5%", attendance.getText().toString());
        assertNotEquals(Color.RED, attendance.getCurrentTextColor());
        assertEquals("(+2.5)", diff.getText().toString());
        assertEquals(Color.WHITE, diff.getCurrentTextColor());
        // The name comes from user_name in the saved JSON, while the greeting elsewhere uses the
        // signed-in display name.
        assertEquals("Asha Rai", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        String subjects = "  [Data Structures | CS301 | 80.5%]\n  [Operating Systems | CS302 | 81%]\n";
        assertEquals(subjects, texts(list(R.id.attendance_fragment, R.id.recylerview)));
        assertEquals(subjects, texts(list(R.id.feed_fragment, R.id.recylerview)));
        assertEquals("  [" + TODAY + " | 80.5% | (+2.5)]\n  [" + YESTERDAY + " | 78%]\n",
                texts(list(R.id.feed_fragment, R.id.daterecyclerview)));
    }

    @Test
    public void firstOpenOfTheDayAsksTheServerSavesTodayAndShowsIt() throws Exception {
        signIn("Asha", "1901", "asha123");
        open();

        assertEquals("Welcome,Asha", ((TextView) activity.findViewById(R.id.welcome)).getText().toString());
        TextView attendance = activity.findViewById(R.id.attendance);
        assertEquals("82.08%", attendance.getText().toString());
        assertNotEquals(Color.RED, attendance.getCurrentTextColor());
        assertEquals("Asha Rai", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals(ASHA_SUBJECTS, texts(list(R.id.attendance_fragment, R.id.recylerview)));
        assertTodaysRowIsTheServersAnswer();

        // Signs in again with no display name; the greeting is expected to end right after the
        // comma rather than show null.
        signIn(null, "1901", "asha123");
        open();
        assertEquals("Welcome,", ((TextView) activity.findViewById(R.id.welcome)).getText().toString());
    }

    @Test
    public void todayOnlyShowsTheSavedRowInRedUnder75WithoutDifference() throws Exception {
        signIn("Asha", "1901", "asha123");
        save(TODAY, STALE);
        open();

        TextView attendance = activity.findViewById(R.id.attendance);
        assertEquals("70%", attendance.getText().toString());
        assertEquals(Color.RED, attendance.getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.textView)).getCurrentTextColor());
        // The difference view is expected to be hidden altogether, not just left empty.
        assertFalse(activity.findViewById(R.id.diff).isShown());
        assertEquals("  [Data Structures | CS301 | 70%]\n", texts(list(R.id.attendance_fragment, R.id.recylerview)));
    }

    @Test
    public void refreshButtonAsksAgainAndUpdatesTodaysRow() throws Exception {
        signIn("Asha", "1901", "asha123");
        save(TODAY, STALE);
        open();

        // Today's row holds 70 before the click. Afterwards the helper checks that the server's
        // 82.08 replaced that row rather than adding a second one.
        activity.findViewById(R.id.refresh).performClick();
        settle();

        assertEquals("82.08%", ((TextView) activity.findViewById(R.id.attendance)).getText().toString());
        assertEquals(ASHA_SUBJECTS, texts(list(R.id.attendance_fragment, R.id.recylerview)));
        assertTrue(ShadowToast.showedToast("Updated Attendance data saved"));
        assertTodaysRowIsTheServersAnswer();
    }

    @Test
    public void unknownCredentialsShowTheErrorAndTheRefreshButton() throws Exception {
        // The password matches no student in the sample data, so the server answers 404.
        signIn("Asha", "1901", "wrong");
        open();

        assertTrue(ShadowToast.showedToast("Some error occurred!!"));
        assertTrue(activity.findViewById(R.id.refresh).isShown());
        // A failed answer must leave nothing saved for today.
        assertTrue(saved(TODAY).isEmpty());

        // A refusal, which Volley hands to the retry policy, and an answer without the attendance end the same way.
        for (String[] answer : new String[][]{{"401", "refused"}, {"200", "{\"user_name\":\"Asha Rai\"}"}}) {
            // Clears the earlier toasts so that each round's check sees only its own toast.
            ShadowToast.reset();
            answer(Integer.parseInt(answer[0]), answer[1]);
            open();
            assertTrue(ShadowToast.showedToast("Some error occurred!!"));
            assertTrue(activity.findViewById(R.id.refresh).isShown());
        }
    }

    @Test
    public void feedFirstOpenShowsLoadingDialogSubjectsAndTheLastSevenDays() throws Exception {
        signIn("Asha", "1901", "asha123");
        // Saves offsets -7 to -1, with overall 80 plus the offset, i.e. 73 to 79, so yesterday
        // shows 79%. Together with today's fetched answer, that makes eight stored days.
        for (int i = -7; i <= -1; i++) {
            save(day(i), json(String.valueOf(80 + i), "Compiler Design|CS305|70"));
        }
        open();

        // Finds the loading dialog among every dialog shown so far by its loading view;
        // orElseThrow fails the test if it never showed.
        Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.findViewById(R.id.loading) != null).findFirst().orElseThrow();
        assertFalse(loading.isShowing());
        assertEquals(ASHA_SUBJECTS, texts(list(R.id.feed_fragment, R.id.recylerview)));
        RecyclerView strip = list(R.id.feed_fragment, R.id.daterecyclerview);
        assertEquals(7, strip.getAdapter().getItemCount());
        // 82.08 - 79 = 3.08 for today. Only the first two rows are checked.
        assertTrue(texts(strip).startsWith("  [" + TODAY + " | 82.08% | (+3.08)]\n  [" + YESTERDAY + " | 79%]\n"));
    }

    @Test
    public void pullToRefreshAsksAgainAndRefreshesBothLists() throws Exception {
        signIn("Asha", "1901", "asha123");
        save(TODAY, STALE);
        open();

        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // Down at y 10, then moves to 60 and 400 at x 100: a 390-pixel drag downwards, then
        // release at the same point.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // Arguments are down time, event time, action, x, y and meta state; every event shares
            // one timestamp.
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
        }
        assertTrue(layout.isRefreshing());
        // The layout calls its listener when its spinner animation ends; Robolectric runs no view animation.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        settle();

        assertFalse(layout.isRefreshing());
        assertEquals(ASHA_SUBJECTS, texts(list(R.id.feed_fragment, R.id.recylerview)));
        // After the refresh, the strip is expected to hold only today's row, with a difference of
        // +0.0.
        assertEquals("  [" + TODAY + " | 82.08% | (+0.0)]\n", texts(list(R.id.feed_fragment, R.id.daterecyclerview)));
        assertTodaysRowIsTheServersAnswer();
    }

    @Test
    public void tapOnADayShowsThatDaysSubjects() throws Exception {
        signIn("Asha", "1901", "asha123");
        save(YESTERDAY, json("78", "Compiler Design|CS305|78"));
        save(TODAY, STALE);
        open();
        RecyclerView strip = list(R.id.feed_fragment, R.id.daterecyclerview);
        RecyclerView subjects = list(R.id.feed_fragment, R.id.recylerview);

        // Position 1 is yesterday, since the other tests show the strip listing the newest day
        // first. Tapping it switches the subject list to that day's saved subjects, and tapping 0
        // switches it back.
        tap(strip, 1);
        assertEquals("  [Compiler Design | CS305 | 78%]\n", texts(subjects));
        tap(strip, 0);
        assertEquals("  [Data Structures | CS301 | 70%]\n", texts(subjects));
    }

    /**
     * Launches a new activity, replacing the previous reference, and waits until every dialog has
     * closed; settle fails after about 20 seconds.
     */
    private void open() throws Exception {
        activity = launch();
        settle();
    }

    /** Points the app at a server that gives every request this status and body. */
    private void answer(int status, String body) throws IOException {
        // Only one fixed-reply server runs at a time; a second call stops the first.
        if (other != null) {
            other.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // property.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Declares the byte count, not the string length, so the size still matches for
            // non-ASCII bodies.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        System.setProperty("attendance.server", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
    }

    /**
     * Searches only within the given fragment, because both fragments hold a list with id
     * recylerview and an activity-wide findViewById returns the first match.
     */
    private RecyclerView list(int fragment, int id) {
        return activity.findViewById(fragment).findViewById(id);
    }

    /**
     * Clicks the row's own view; this throws if that position isn't laid out. The 200 ms idle lets
     * the work posted by the click run.
     */
    private static void tap(RecyclerView strip, int position) {
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Offset in days from now, e.g. -1 for yesterday, formatted under the default locale.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd-MMM-yyyy").format(cal.getTime());
    }

    /** An answer of the server for Asha Rai, each subject given as "name|code|attendance". */
    private static String json(String attendance, String... subjects) {
        StringBuilder list = new StringBuilder();
        for (String subject : subjects) {
            // split takes a regex, so the bar is escaped. "Data Structures|CS301|70" gives name,
            // code and attendance. Values are inserted unescaped, so they must contain no quote.
            String[] f = subject.split("\\|");
            // A comma goes before every object except the first.
            list.append(list.length() == 0 ? "" : ",").append("{\"sub_name\":\"").append(f[0])
                    .append("\",\"sub_code\":\"").append(f[1]).append("\",\"sub_attend\":\"").append(f[2]).append("\"}");
        }
        return "{\"user_name\":\"Asha Rai\",\"attendance\":\"" + attendance + "\",\"subject\":[" + list + "]}";
    }

    /**
     * Inserts straight into the attendance table without replacing anything, so saving a date
     * twice gives two rows.
     */
    private static void save(String date, String json) {
        ContentValues values = new ContentValues();
        values.put("jsonString", json);
        values.put("Date", date);
        AttendanceDbHelper helper = new AttendanceDbHelper(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().insert("attendance", null, values);
        helper.close();
    }

    /**
     * Exactly one row for today, holding the server's 82.08 overall; a second row would mean the
     * answer was added rather than overwriting today's row.
     */
    private static void assertTodaysRowIsTheServersAnswer() {
        List<String> saved = saved(TODAY);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).contains("\"attendance\":\"82.08\""));
    }

    /**
     * Every saved JSON for the date, in cursor order; an empty list means nothing was saved that
     * day.
     */
    private static List<String> saved(String date) {
        List<String> rows = new ArrayList<>();
        AttendanceDbHelper helper = new AttendanceDbHelper(RuntimeEnvironment.getApplication());
        try (Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT jsonString FROM attendance WHERE Date = ?", new String[]{date})) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        helper.close();
        return rows;
    }
}
