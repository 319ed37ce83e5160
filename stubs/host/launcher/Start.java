// Stand-in for the phone's launcher, and the README's start. Under Robolectric (the app's host here) it starts the
// attendance server stand-in on its sample data, points the app at it (system property attendance.server), signs
// a student in through the FirebaseAuth stand-in, stores their credentials row (the larger app's sign-in screen
// writes it; this code does not), launches the manifest's launcher activity and prints what the screen shows.
// The tests join the app through the same helpers.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import attendance.AttendanceServer;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.syritra.hajiriapp.data.UserContract.UserEntry;
import com.syritra.hajiriapp.data.UserDbHelper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    public static final Path SAMPLE = Paths.get("stubs/host/attendance/students.txt");

    @Test
    public void start() throws Exception {
        AttendanceServer server = new AttendanceServer(SAMPLE);
        try {
            System.setProperty("attendance.server", server.url());
            signIn("Asha", "1901", "asha123");
            Activity activity = launch();
            settle();
            System.out.println(screen(activity));
        } finally {
            server.stop();
        }
    }

    public static void signIn(String displayName, String userid, String password) {
        FirebaseAuth.getInstance().signIn(new FirebaseUser(displayName));
        ContentValues values = new ContentValues();
        values.put(UserEntry.COLUMN_USER_NAME, userid);
        values.put(UserEntry.COLUMN_USER_PASSWORD, password);
        UserDbHelper helper = new UserDbHelper(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().insert(UserEntry.TABLE_NAME, null, values);
        helper.close();
    }

    /** Starts the activity that the manifest names as the launcher, as the phone's launcher would. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until no dialog shows, that is until the server's answers have arrived (20 s at most). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the screens still wait for the server");
    }

    /** The texts on the screen, then the toasts shown so far. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(texts(activity.getWindow().getDecorView()));
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.append("toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(toast), "text"))
                    .append('\n');
        }
        return out.toString();
    }

    /** The texts shown in a view, a list row on one line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(((RecyclerView) view).getChildAt(i), row);
                out.append("  [").append(row.toString().trim().replace("\n", " | ")).append("]\n");
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
