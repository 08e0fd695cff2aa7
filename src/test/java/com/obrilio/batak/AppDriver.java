package com.obrilio.batak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Hosts the app's screens under Robolectric the way Android stacks them: an activity started by
 * the current one is created on top of it, a finished one is destroyed and its result handed to
 * the one below. The main looper runs in small steps with short real pauses, so the socket and
 * HTTP threads keep pace with the app's timers. Used by the tests and by {@link StartApp}.
 */
public class AppDriver {
    private static final long STEP_MS = 50;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The driver of the running test; its top screen is the one on display.
     */
    private static AppDriver active;
    private final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Intents for things outside the app (store links, e-mail), in the order they were started.
     */
    public final List<Intent> outsideIntents = new ArrayList<>();

    public AppDriver() {
        active = this;
        // The app's calls go to the server stand-in, never to the addresses the code names.
        try {
            startServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Android creates the providers the manifest declares when the app starts; Robolectric
        // creates them only on a query, and Picasso.get() learns its Context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Retrofit hands its callbacks to the main thread only where it finds Android's VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // The socket is made once per process with the user id of that moment; each test's
        // application has its own id, so the socket is made again.
        try {
            Field instance = SocketSingleton.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends Activity> T start(Class<T> activityClass) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        push(intent, -1);
        return (T) current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    private void push(Intent intent, int requestCode) {
        // As Android does, a cleared task's screens are destroyed after the new one is created.
        Deque<Screen> cleared = new ArrayDeque<>();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            cleared.addAll(stack);
            stack.clear();
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
            // As Android does, a stopped activity's window is hidden.
            stack.peek().controller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        try {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(new Screen(Robolectric.buildActivity(activityClass, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (Screen screen : cleared)
            screen.controller.pause().stop().destroy();
    }

    /**
     * Starts what the app asked to start and closes what it finished.
     */
    private void follow() {
        Activity top = current();
        if (top == null)
            return;
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(top).getNextStartedActivity();
            if (started.intent.getComponent() != null && started.intent.getComponent().getPackageName().equals(top.getPackageName())) {
                push(started.intent, started.requestCode);
            } else {
                outsideIntents.add(started.intent);
            }
            return;
        }
        if (top.isFinishing()) {
            Screen finished = stack.pop();
            finished.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Screen below = stack.peek();
                below.controller.restart().start().resume();
                below.controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                if (finished.requestCode >= 0)
                    shadowOf(below.controller.get()).callOnActivityResult(finished.requestCode,
                            shadowOf(finished.controller.get()).getResultCode(), shadowOf(finished.controller.get()).getResultIntent());
            }
        }
    }

    /**
     * Lets the app run for the given time on its own clock.
     */
    public void run(long millis) {
        for (long t = 0; t < millis; t += STEP_MS) {
            step();
        }
    }

    /**
     * Runs the app until the condition holds; false if it did not within the given app time.
     */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t < maxMillis; t += STEP_MS) {
            if (condition.getAsBoolean())
                return true;
            step();
        }
        return condition.getAsBoolean();
    }

    private void step() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        follow();
    }

    /**
     * Every window on screen, bottom first: the top activity, then its dialogs and popups.
     */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        Activity top = active.current();
        views.add(top.getWindow().getDecorView());
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && root != views.get(0) && owner(root.getContext()) == top)
                views.add(root);
        }
        return views;
    }

    /**
     * The activity a dialog's or popup's context belongs to.
     */
    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The first visible view with this id in any window, the top one first.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown())
                return (T) view;
        }
        return null;
    }

    /**
     * The visible views of a type in every window, in drawing order.
     */
    public static <T extends View> List<T> findAll(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View window : windows())
            collect(window, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    public void click(int id) {
        View view = find(id);
        if (view == null)
            throw new AssertionError("no visible view " + current().getResources().getResourceEntryName(id));
        view.performClick();
        step();
    }

    /**
     * From the menu: the rooms screen, a new room with the default choices, and its game screen.
     */
    public void createRoom() {
        createRoom(R.id.gameModeSP, 0);
    }

    /**
     * From the menu: the rooms screen, a new room with this choice in the new-room dialog (a
     * spinner and its position), and its game screen.
     */
    public void createRoom(int spinnerId, int position) {
        click(R.id.playWithCompiterbutton);
        if (!runUntil(() -> current() instanceof RoomsActivity, 10000))
            throw new AssertionError("no rooms screen");
        createRoomHere(spinnerId, position);
    }

    /**
     * On the rooms screen: a new room with this choice in the new-room dialog, and its game screen.
     */
    public void createRoomHere(int spinnerId, int position) {
        run(1000);
        click(R.id.createRoomBtn);
        ((Spinner) find(spinnerId)).setSelection(position);
        run(100);
        click(R.id.createBtn);
        if (!runUntil(() -> current() instanceof OnlineBatakActivity, 20000))
            throw new AssertionError("no game screen");
    }

    /**
     * Taps the view showing this text (or the clickable view holding it; an entry of a list,
     * through its own click listener where it has one), scrolling the lists on screen down until
     * it shows.
     */
    public void tap(String label) {
        for (int scroll = 0; scroll < 20; scroll++) {
            for (TextView view : findAll(TextView.class)) {
                if (label.contentEquals(view.getText())) {
                    View target = view;
                    while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AbsListView))
                        target = (View) target.getParent();
                    if (target.getParent() instanceof AbsListView && !target.hasOnClickListeners()) {
                        AbsListView list = (AbsListView) target.getParent();
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    } else {
                        target.performClick();
                    }
                    run(500);
                    return;
                }
            }
            for (RecyclerView list : findAll(RecyclerView.class))
                list.scrollBy(0, list.getHeight() / 2);
            step();
        }
        throw new AssertionError("no view shows " + label);
    }

    /**
     * The text of the first visible view with this id.
     */
    public static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * The texts on screen, window by window.
     */
    public static String texts() {
        StringBuilder text = new StringBuilder();
        for (TextView view : findAll(TextView.class)) {
            if (view.getText().length() > 0)
                text.append('[').append(view.getText()).append("] ");
        }
        return text.toString().trim();
    }

    /**
     * Writes the screen, with its dialogs drawn over it, to target/screens/name.png.
     */
    public static File screenshot(String name) {
        List<View> windows = windows();
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] location = new int[2];
            window.getLocationOnScreen(location);
            canvas.save();
            if (window != base && location[0] == 0 && location[1] == 0)
                canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            else
                canvas.translate(location[0], location[1]);
            letGoOfEndedExits(window);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /**
     * Robolectric ends a view's animation by clearing it from the view, so a view removed while
     * its exit animation runs (a message gone after its time) stays among its parent's
     * disappearing children and is drawn for good. As Android does when such an animation ends,
     * the parent lets go of it.
     */
    @SuppressWarnings("unchecked")
    private static void letGoOfEndedExits(View window) {
        List<ViewGroup> groups = new ArrayList<>();
        collect(window, ViewGroup.class, groups);
        try {
            Field disappearing = ViewGroup.class.getDeclaredField("mDisappearingChildren");
            disappearing.setAccessible(true);
            Method finish = ViewGroup.class.getDeclaredMethod("finishAnimatingView", View.class, Animation.class);
            finish.setAccessible(true);
            for (ViewGroup group : groups) {
                List<View> children = (List<View>) disappearing.get(group);
                if (children != null)
                    for (View child : new ArrayList<>(children))
                        if (child.getAnimation() == null)
                            finish.invoke(group, child, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the game server stand-in (stubs/server) once per test run, with short bot delays,
     * and points the app at it through the batak.server setting.
     */
    private static synchronized void startServer() throws Exception {
        if (System.getProperty("batak.server") != null)
            return;
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("node", "server.js", String.valueOf(port))
                .directory(new File("stubs/server")).redirectErrorStream(true);
        builder.environment().put("BOT_DELAY_MS", "100");
        builder.environment().put("FILL_DELAY_MS", "200");
        builder.environment().put("START_DELAY_MS", "500");
        builder.environment().put("HAND_DELAY_MS", "2500");
        builder.environment().put("GAME_DELAY_MS", "-1");
        final Process server = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = output.readLine()) != null && !line.contains("listening on")) {
            System.out.println("server: " + line);
        }
        if (line == null)
            throw new IllegalStateException("the server stand-in did not start (run npm ci in stubs/server)");
        Thread drain = new Thread(() -> {
            try {
                while (output.readLine() != null) ;
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("batak.server", "http://127.0.0.1:" + port);
    }
}
