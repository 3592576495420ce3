/* Host side of the app under Robolectric: what the Android system does on a device (starting activities from
 * the launcher and from intents, running the looper) and screenshots of what the app shows. Used by the start
 * command (StartApp) and the tests. Not part of the app. */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public final class AppHost {

    public static final long TIMEOUT_MS = 15000;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An activity the host has started, with how it was asked for. */
    private static final class Task {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Task(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The back stack, top last. */
    private static final List<Task> STACK = new ArrayList<Task>();

    /** The intent the launcher sends for the app's icon, as the manifest declares it. */
    public static Intent launcherIntent() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        return intent;
    }

    /** Taps the app's icon in the launcher: a new task with the launcher activity. */
    public static <T extends Activity> T launch() {
        STACK.clear();
        return start(launcherIntent());
    }

    /**
     * What an installed app has on a device and Robolectric leaves out: the package's signing certificate (a
     * development key, so the app counts as a debug build).
     */
    public static void installApp() {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        if (info.signatures == null) {
            info.signatures = new Signature[] { new Signature("3082010a0282010100d0") };
        }
    }

    /** Starts the activity the intent names on top of the stack, as the system would; returns it resumed. */
    public static <T extends Activity> T start(Intent intent) {
        return start(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent, int requestCode) {
        installApp();
        settle();
        Task below = STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            STACK.add(new Task(controller, intent, requestCode));
            controller.setup();
            if (below != null) {
                below.controller.stop();
            }
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity on top of the stack. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T top() {
        settle();
        return STACK.isEmpty() ? null : (T) STACK.get(STACK.size() - 1).controller.get();
    }

    /**
     * Destroys the activities that finished; when the top one did, hands its result to the activity below, if
     * it was started for one, and brings that one back.
     */
    private static void settle() {
        boolean topFinished = false;
        Task finishedTop = null;
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Task task = STACK.get(i);
            if (task.controller.get().isFinishing()) {
                if (i == STACK.size() - 1 && !topFinished) {
                    topFinished = true;
                    finishedTop = task;
                }
                task.controller.pause().stop().destroy();
                STACK.remove(i);
            } else if (topFinished) {
                break;
            }
        }
        if (topFinished && !STACK.isEmpty()) {
            Task top = STACK.get(STACK.size() - 1);
            if (finishedTop.requestCode >= 0) {
                ShadowActivity result = shadowOf(finishedTop.controller.get());
                shadowOf(top.controller.get()).receiveResult(finishedTop.intent, result.getResultCode(),
                        result.getResultIntent());
            }
            top.controller.restart().resume();
        }
    }

    /** Runs the main looper's due work, letting background threads post to it meanwhile. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, letting real time pass for the app's threads and the
     * looper's clock alike; fails after TIMEOUT_MS.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the next activity intent the app sends and returns it (not started). */
    public static Intent nextStartedIntent() {
        return nextStarted().intent;
    }

    private static IntentForResult nextStarted() {
        final IntentForResult[] next =
                new IntentForResult[1];
        waitFor("an activity to be started", () -> {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) {
                return false;
            }
            next[0] = new IntentForResult(intent, -1, null);
            for (Task task : STACK) {
                IntentForResult forResult =
                        shadowOf(task.controller.get()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent) {
                    next[0] = shadowOf(task.controller.get()).getNextStartedActivityForResult();
                }
            }
            return true;
        });
        return next[0];
    }

    /** Starts the next activity the app asked for, as the system would. */
    public static <T extends Activity> T startNext() {
        IntentForResult next = nextStarted();
        return start(next.intent, next.requestCode);
    }

    /** The dialog shown last, as the window manager has it. */
    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The first view under root that shows the text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger tap on the view: the view or its nearest clickable ancestor or list row takes it. */
    public static void tap(View view) {
        View v = view;
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                idle();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("nothing takes a tap on " + view);
    }

    /** Taps what shows the text in the window of the activity or of its latest dialog. */
    public static void tapText(Activity activity, String text) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text) : null;
        if (found == null) {
            found = findText(activity.getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        tap(found);
    }

    /** Taps what shows the text inside the view. */
    public static void tapText(View root, String text) {
        idle();
        View found = findText(root, text);
        if (found == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        tap(found);
    }

    /** Types the text into the field, as the keyboard would. */
    public static void type(Activity activity, int fieldId, String text) {
        TextView field = (TextView) activity.findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** Opens the options menu with the menu key and selects the item with the title. */
    public static void selectMenuItem(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) {
                activity.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Presses and releases the back key on the top activity. */
    public static void pressBack() {
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        settle();
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) {
        idle();
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
