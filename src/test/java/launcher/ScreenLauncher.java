/*
 * Launches one activity under Robolectric, replays scripted user steps on it and saves a picture
 * of the result. The activity field always holds the screen in front, and open and settle keep it
 * current. settle drains the main looper and, if the app started another activity, opens that one,
 * which settles again in turn. This chain continues until nothing new is started. find searches
 * the topmost showing dialog and then the activity, using collect's depth-first walk. Afterwards
 * the decor is drawn to a bitmap, each showing dialog is drawn at most 9/10 as wide and centred
 * over it, and print lists the visible texts of each.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.lib.MsgContent;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The demo app's start under Robolectric: launches an activity (the manifest's launcher unless
 * -Dactivity names one, with -DdevId as the "devId" extra; -Dlogin=USER:PASSWORD first logs in to
 * the account as the login screen does, for a screen opened directly), runs the -Dsteps a user would take
 * ("type:TARGET=TEXT;click:TARGET;wait:MS", a TARGET being a view id name, optionally "#n" for
 * its n-th view, else a view's text, or "edit" for the first input field), follows each activity
 * the app opens, then writes the screen with its dialogs as a PNG (-Dout) and prints the texts on
 * screen and the last toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenLauncher {
    /**
     * The current front screen, reassigned every time settle follows a started activity, so find,
     * dialogs and the final drawing act on the latest one.
     */
    private Activity activity;

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // With no -Dactivity, the manifest's launcher intent is used; otherwise an explicit intent
        // for that class in this app's package.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (System.getProperty("devId") != null) {
            intent.putExtra("devId", System.getProperty("devId"));
        }
        if (System.getProperty("login") != null) {
            // Limit 2 keeps any further colons in the password; a value without a colon leaves
            // login[1] missing and throws.
            String[] login = System.getProperty("login").split(":", 2);
            XMAccountManager.getInstance().login(login[0], login[1], 6, new BaseAccountManager.OnAccountManagerListener() {
                public void onSuccess(int msgId) { System.out.println("> logged in as " + login[0]); }
                public void onFailed(int msgId, int errorId) { System.out.println("> login failed: " + errorId); }
                public void onFunSDKResult(Message msg, MsgContent ex) { }
            });
            // Drains the main looper so work the login queued there runs before the first screen
            // opens.
            shadowOf(Looper.getMainLooper()).idle();
        }
        open(intent);
        // Steps are separated by ';', so typed text cannot contain one; the empty piece after a
        // trailing ';' is skipped below.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank()) continue;
            // Limit 2 keeps later colons in the argument; "wait:500" gives ["wait", "500"]. An
            // unknown verb only prints and settles.
            String[] s = step.trim().split(":", 2);
            System.out.println("> " + step.trim());
            if (s[0].equals("type")) {
                // "type:user=demo" gives target "user" and text "demo"; limit 2 lets the text
                // itself contain '='.
                String[] t = s[1].split("=", 2);
                ((TextView) find(t[0])).setText(t[1]);
            } else if (s[0].equals("click")) {
                find(s[1]).performClick();
            } else if (s[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(s[1])));
            }
            // Settling after every step follows any activity the step started before the next step
            // looks up its target.
            settle();
        }
        String out = System.getProperty("out", "target/screen.png");
        // Width 0 keeps the decor's existing layout and draws it at its current size.
        Bitmap screen = draw(activity.getWindow().getDecorView(), 0, 0);
        Canvas canvas = new Canvas(screen);
        System.out.println("== " + activity.getClass().getName() + " (" + out + ")");
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            System.out.println("== dialog");
            View decor = dialog.getWindow().getDecorView();
            // Each dialog is re-measured at most 9/10 of the screen width with unbounded height,
            // so a 1000 px screen allows up to 900 px.
            Bitmap b = draw(decor, screen.getWidth() * 9 / 10, 0);
            // Centred: for a 1000 px screen and a 900 px dialog, left = (1000 - 900) / 2 = 50.
            canvas.drawBitmap(b, (screen.getWidth() - b.getWidth()) / 2f, (screen.getHeight() - b.getHeight()) / 2f, null);
            print(decor);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        try (FileOutputStream file = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private void open(Intent intent) {
        activity = (Activity) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Settling right away also follows an activity that the new one starts during its setup,
        // chaining open and settle until none is started.
        settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An unknown class name is rethrown unchecked as IllegalArgumentException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Lets the main looper run, then follows an activity the app started. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the recorded intent, so each started activity is
        // followed only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("> opened " + next.getComponent().getClassName() + " " + next.getExtras());
            // The previous activity is neither finished nor destroyed; only the field moves to the
            // new one.
            open(next);
        }
    }

    /** The dialogs showing on the current activity. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // The shadow list includes dialogs already dismissed, hence the isShowing check below.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == activity) shown.add(d);
        }
        return shown;
    }

    /** The target in the top dialog first, then in the activity. */
    private View find(String target) {
        List<View> roots = new ArrayList<>();
        List<Dialog> shown = dialogs();
        // Only the last-shown dialog is searched before the activity; earlier dialogs are ignored.
        if (!shown.isEmpty()) roots.add(shown.get(shown.size() - 1).getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        String[] t = target.split("#", 2);
        // "ok#2" picks the third match; without '#' the first match (index 0) is used.
        int index = t.length > 1 ? Integer.parseInt(t[1]) : 0;
        // getIdentifier returns 0 when the app has no id of that name, and collect then matches by
        // text instead.
        int id = activity.getResources().getIdentifier(t[0], "id", activity.getPackageName());
        for (View root : roots) {
            List<View> found = new ArrayList<>();
            collect(root, id, t[0], found);
            // A root with too few matches falls through to the activity's decor.
            if (found.size() > index) return found.get(index);
        }
        throw new IllegalArgumentException("no view " + target);
    }

    private static void collect(View view, int id, String text, List<View> found) {
        // Views that are not VISIBLE are skipped with their whole subtree, so hidden matches never
        // count toward "#n".
        if (view.getVisibility() != View.VISIBLE) return;
        // A known id wins. Otherwise "edit" matches any EditText, so a view whose text is
        // literally "edit" cannot be targeted by text. Any other target needs an exact text match.
        // The walk is pre-order depth-first, which fixes the "#n" numbering.
        if (id != 0 ? view.getId() == id
                : text.equals("edit") ? view instanceof android.widget.EditText
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    private static Bitmap draw(View view, int width, int height) {
        // A positive width forces a fresh measure and layout, used for dialogs, whose windows are
        // not laid out at the screen size.
        if (width > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects zero sizes, so an unlaid view still yields a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Transparent parts of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, and a view with neither text nor hint prints
            // nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
