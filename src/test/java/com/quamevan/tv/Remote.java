/*
 * The start example: runs the app under Robolectric as Android would and reads the TV remote's
 * keys (up, down, left, right, center, back, menu) from standard input. TVApp is created from the
 * manifest, the launcher activity is started, and every activity or service that the app starts
 * is then built and driven here. After each key, and when the screen changes by itself (the app
 * runs on between keys), it prints the current screen, the focused view and the texts on screen.
 */
package com.quamevan.tv;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Remote {
    private static final Map<String, Integer> KEYS = new HashMap<>();
    private static final Map<Integer, Integer> DIRECTIONS = new HashMap<>();

    static {
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("center", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
        DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
    }

    /** Stands for the end of the keys read. */
    private static final String END = new String("end");
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Remote.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // A deep link (setting app.link) reaches the app as the launcher intent's data.
        String link = System.getProperty("app.link", "");
        launch(link.isEmpty() ? launcher : launcher.setData(Uri.parse(link)));
        show();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim().toLowerCase());
            } catch (IOException ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = lines.poll()) != END; ) {
            if (line == null) {
                // No key: the app runs on as on a device; a screen that changes by itself is shown.
                Activity before = current();
                settle();
                if (current() != before) show();
            } else if (!KEYS.containsKey(line)) {
                System.out.println("keys: " + KEYS.keySet());
            } else {
                press(line);
                show();
            }
        }
    }

    /** Starts an activity as Android would, then lets the app run. Tests drive the app through
     * this host too. */
    public void launch(Intent intent) throws Exception {
        open(intent);
        settle();
    }

    /** Sends one key of the remote, DOWN then UP, to the window that has the focus: a showing
     * pop-up window, else a showing dialog, else the current screen. */
    public void press(String name) throws Exception {
        int key = KEYS.get(name);
        View root = popupRoot();
        Window window = root != null ? null : dialogShowing() ? ShadowDialog.getLatestDialog().getWindow()
                : screens.isEmpty() ? null : current().getWindow();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            if (window == null && root == null) break;
            KeyEvent event = new KeyEvent(action, key);
            boolean handled = root != null ? root.dispatchKeyEvent(event) : window.getCallback().dispatchKeyEvent(event);
            // As Android's view root does: a D-pad key that nothing handled moves the focus.
            View focused = (root != null ? root : window.getDecorView()).findFocus();
            Integer direction = DIRECTIONS.get(key);
            if (!handled && action == KeyEvent.ACTION_DOWN && direction != null && focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) next.requestFocus(direction);
            }
        }
        settle();
    }

    /** Lets the app run until the condition holds, for at most the given seconds. */
    public boolean waitFor(BooleanSupplier condition, int seconds) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) return true;
            settle();
        }
        return condition.getAsBoolean();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** The texts shown by the current screen, or by its dialog when one is showing. */
    public String texts() {
        StringBuilder texts = new StringBuilder();
        collect(dialogShowing() ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                : current().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The root view of a showing pop-up window, or null. */
    private static View popupRoot() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView().getRootView() : null;
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // No activity of the app: on a device another app (such as the installer) takes it.
            System.out.println("to another app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) screens.peek().pause().stop();
        // A TV has no touch screen: its windows start out of touch mode, so focus is shown.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        screens.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Ends the screens left open, as the end of the app's process would, so that their players
     * stop before the next test. */
    public void close() {
        if (!screens.isEmpty()) screens.pop().pause().stop().destroy();
        while (!screens.isEmpty()) screens.pop().destroy();
    }

    /** Lets the app's threads and the main looper run, then does what Android would do with the
     * activities and services that the app started or finished meanwhile. */
    public void settle() throws Exception {
        for (int round = 0; round < 10; round++) {
            Thread.sleep(100);
            // The main looper's clock moves on, and the screen draws a frame, as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!screens.isEmpty()) draw(current().getWindow().getDecorView());
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // A service runs once; a later start only reaches its onStartCommand.
                String name = service.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                }
                services.get(name).withIntent(service).startCommand(0, 1);
            }
            // The recorded starts come last first: they open in the order they were started.
            Deque<Intent> started = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.push(next);
            }
            for (Intent next : started) open(next);
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                Activity done = screens.pop().pause().stop().destroy().get();
                if (screens.isEmpty()) continue;
                try {
                    // Hands the result to the screen that started this one for a result.
                    shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                }
                screens.peek().restart().resume();
            }
            // A screen that finished while another opened over it is destroyed too, as Android does.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing() && screens.remove(screen)) screen.destroy();
            }
        }
    }

    private static void draw(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565)));
        }
    }

    private void show() {
        if (screens.isEmpty()) {
            System.out.println("[no screen]");
            return;
        }
        View popup = popupRoot();
        System.out.println("== " + current().getClass().getSimpleName() + (popup != null ? " (pop-up)" : dialogShowing() ? " (dialog)" : ""));
        System.out.println("focus: " + describe(popup != null ? popup.findFocus()
                : (dialogShowing() ? ShadowDialog.getLatestDialog().getWindow() : current().getWindow()).getDecorView().findFocus()));
        StringBuilder texts = new StringBuilder(texts());
        if (popup != null) collect(popup, texts.append(" | pop-up:"));
        System.out.println("texts:" + texts);
    }

    private static String describe(View view) {
        if (view == null) return "none";
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        return view instanceof TextView ? name + " \"" + ((TextView) view).getText() + "\"" : name;
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
