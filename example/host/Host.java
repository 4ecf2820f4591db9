/*
 * Runs as one Robolectric test. It builds a Page Activity and a WXSDKInstance whose global events
 * are printed, then registers the module classes named in the assets' dcloud_uniplugins.json and
 * runs each plugin's hooks class when one is given. It then reads the calls file line by line.
 * Each non-blank line is a JSON object handed to step, and settle runs after it so that posted
 * work, services, toasts and notifications are handled before the next line. Modules and
 * components are made lazily by target and then reused. The static services and bindings maps are
 * shared with Page, whose bindService and unbindService change what device may destroy.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.weex.AppHookProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part under Robolectric: reads the plug-in config, calls each hook, registers its
 * modules, then does each line of a calls file (-Dcalls=FILE) as JS or the device's user would,
 * printing what reaches JS or the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceMediaPlayer.class)
public class Host {

    private Application app;
    private Page page;
    private WXSDKInstance instance;
    /**
     * One target per name, kept for the whole run, so state a module or component holds carries
     * from one calls line to the next.
     */
    private final Map<String, Object> targets = new HashMap<>();
    /**
     * Static so that Page and the static helpers share it. It is keyed by service class name and
     * holds an entry from the service's creation until destroyIfUnused destroys it.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Connection to the service class name it was bound with; while any entry names a service,
     * destroyIfUnused keeps that service alive.
     */
    private static final Map<ServiceConnection, String> bindings = new HashMap<>();
    /**
     * Notification id to the last "title | text" printed for it, so a notification prints again
     * only when its text changes.
     */
    private final Map<Integer, String> shownNotifications = new HashMap<>();
    /**
     * How many of the shadow's shown toasts have already been printed; it only grows.
     */
    private int shownToasts;
    /**
     * Start id for the next startCommand; the first start gets 1 because of the pre-increment.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(Page.class).setup().get();
        // fireGlobalEventCallback is overridden so that events a module sends to JS appear in the
        // output as "event name: json".
        instance = new WXSDKInstance(page) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                System.out.println("event " + eventName + ": " + JSON.toJSONString(params));
            }
        };
        // Expected shape: a nativePlugins array whose entries hold a plugins array of {name,
        // class} and an optional hooksClass.
        JSONObject config = JSON.parseObject(read(app.getAssets().open("dcloud_uniplugins.json")));
        for (Object entry : config.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) entry;
            for (Object item : plugin.getJSONArray("plugins")) {
                JSONObject module = (JSONObject) item;
                // Class.forName throws if the class is absent, which ends the run before any call
                // is made.
                WXSDKEngine.registerModule(module.getString("name"), (Class<? extends WXModule>) Class.forName(module.getString("class")));
            }
            // A plugin's hooks run only after its own modules are registered; the hooks class
            // needs a public no-argument constructor for newInstance.
            if (plugin.getString("hooksClass") != null) {
                ((AppHookProxy) Class.forName(plugin.getString("hooksClass")).newInstance()).onCreate(app);
            }
        }
        // Lets work posted by the hooks' onCreate run before the first call.
        settle();
        // Without -Dcalls the sample path is used; each line is read whole and must be one JSON
        // object.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/sample.calls")))) {
            // Blank or whitespace-only lines are skipped, so they are never parsed.
            if (!line.trim().isEmpty()) {
                step(JSON.parseObject(line));
                // Each step is followed by settle, so output from one line is printed before the
                // next line runs.
                settle();
            }
        }
    }

    /**
     * The first key found, in the order call, wait, setting, media, tap, decides what the line
     * does; a line with none of them does nothing.
     */
    private void step(JSONObject line) throws Exception {
        if (line.containsKey("call")) {
            call(line.getString("call"), line.getString("method"), line.getJSONArray("args"));
        } else if (line.containsKey("wait")) {
            // Main-looper time advances in 10 ms ticks until the wait is reached: wait 25 gives
            // passes at 0, 10 and 20, 30 ms in all, and wait 0 gives no pass.
            for (long ms = 0; ms < line.getLongValue("wait"); ms += 10) {
                Thread.sleep(2);
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                // device runs after every tick, so services, toasts and notifications produced
                // during a wait print in time order.
                device();
            }
        } else if (line.containsKey("setting")) {
            // Writes an integer system setting, e.g.
            // {"setting":"accelerometer_rotation","value":1}.
            Settings.System.putInt(app.getContentResolver(), line.getString("setting"), line.getIntValue("value"));
        } else if (line.containsKey("media")) {
            // The MediaInfo has the line's duration and no preparation delay; registering it lets
            // DeviceMediaPlayer.setDataSource accept this path instead of throwing.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(line.getIntValue("duration"), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(line.getString("media")), info);
        } else if (line.containsKey("tap")) {
            // The notification taken is the last in the active list; with none shown, the index is
            // -1 and the step throws.
            StatusBarNotification[] shown = app.getSystemService(NotificationManager.class).getActiveNotifications();
            // Only the first action's PendingIntent is sent, as a tap on that button would send
            // it.
            shown[shown.length - 1].getNotification().actions[0].actionIntent.send();
        }
    }

    /**
     * Uses the first public method in getMethods order that has this name and a JS annotation.
     * Callback parameters get a Printer and use up no argument, and the other parameters take the
     * args in order. For (String, UniJSCallback, int) with ["a"], the values are "a", a Printer
     * and 0.
     */
    private void call(String name, String methodName, JSONArray args) throws Exception {
        Object target = target(name);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName)
                    && (method.isAnnotationPresent(JSMethod.class) || method.isAnnotationPresent(UniJSMethod.class))) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    // A callback parameter gets a Printer named "target.method", so whatever the
                    // module answers is printed under that name.
                    if (UniJSCallback.class.isAssignableFrom(types[i])) {
                        values[i] = new Printer(name + "." + methodName);
                    } else {
                        // Missing or surplus args are not an error: a parameter with no arg left
                        // gets null.
                        Object arg = args != null && next < args.size() ? args.get(next) : null;
                        next++;
                        // A primitive cannot take null, so boolean gets false and other primitives
                        // get 0. Any other value goes through fastjson's castToJavaBean, which
                        // turns a JSONObject into the parameter's bean type.
                        values[i] = arg == null && types[i].isPrimitive()
                                ? (types[i] == boolean.class ? Boolean.FALSE : 0)
                                : com.alibaba.fastjson.util.TypeUtils.castToJavaBean(arg, types[i]);
                    }
                }
                // Exceptions thrown by the module arrive wrapped by invoke and end the run.
                Object result = method.invoke(target, values);
                // Only non-void results are printed, as "name.method -> json".
                if (method.getReturnType() != void.class) {
                    System.out.println(name + "." + methodName + " -> " + JSON.toJSONString(result));
                }
                return;
            }
        }
        // Reached when no annotated method has this name; the run stops here.
        throw new NoSuchMethodException(name + "." + methodName);
    }

    /**
     * Modules are made once per name; a component is made once and shown in the page.
     */
    private Object target(String name) throws Exception {
        // The first use of a name decides whether it is a module or a component; later calls reuse
        // that object.
        Object target = targets.get(name);
        if (target == null) {
            // Module names take precedence: a name registered as a module is never looked up as a
            // component.
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModule(name);
            if (moduleClass != null) {
                WXModule module = moduleClass.newInstance();
                // Modules are not made by the engine here, so both instance fields are set by hand
                // before any method is called.
                module.mWXSDKInstance = instance;
                if (module instanceof UniModule) {
                    ((UniModule) module).mUniSDKInstance = instance;
                }
                target = module;
            } else {
                // A component is built with a null parent and empty component data.
                WXComponent<?> component = WXSDKEngine.getComponent(name)
                        .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                        .newInstance(instance, null, new BasicComponentData());
                // The component's view replaces the page's content, so only the most recently made
                // component is on screen.
                page.setContentView(component.getHostView());
                target = component;
            }
            // Caching here keeps a component's view from being replaced by a second instance.
            targets.put(name, target);
        }
        return target;
    }

    /**
     * Lets the main looper run what is due, then does the device's part.
     */
    private void settle() {
        // Runs the main looper's tasks that are due now; delayed ones wait for a later wait step.
        shadowOf(Looper.getMainLooper()).idle();
        device();
    }

    /**
     * Starts, stops and destroys services as the device would, and prints new toasts and
     * notifications.
     */
    private void device() {
        Intent started;
        // Each start request is taken once from the shadow: the first start creates the service,
        // and every start then delivers onStartCommand with flags 0 and the next start id.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service(started).withIntent(started).startCommand(0, ++startId);
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            // An explicit stopService destroys the service, unless a binding still names it.
            destroyIfUnused(stopped.getComponent().getClassName(), true);
        }
        // The keys are copied first because destroyIfUnused removes entries while this loop runs.
        for (String name : services.keySet().toArray(new String[0])) {
            // A service that called stopSelf is destroyed here on the next pass, again only when
            // nothing is bound to it.
            destroyIfUnused(name, shadowOf(services.get(name).get()).isStoppedBySelf());
        }
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // Prints one line for each toast shown since the last pass, using the shadow's latest
        // toast text.
        for (; shownToasts < toasts.size(); shownToasts++) {
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        for (StatusBarNotification shown : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = shown.getNotification();
            String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // put returns the previous text, so a new id or changed text prints and the same text
            // again stays silent.
            if (!text.equals(shownNotifications.put(shown.getId(), text))) {
                System.out.println("notification: " + text);
            }
        }
        // Recursion stops once the main looper is idle; otherwise the work that services or
        // callbacks posted is run and another pass follows in the same settle.
        if (shadowOf(Looper.getMainLooper()).isIdle()) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        device();
    }

    private static ServiceController<? extends Service> service(Intent intent) {
        // Services are keyed by class name, so all intents for one class share one instance.
        String name = intent.getComponent().getClassName();
        // The controller is made and created on first use with that intent; later intents reuse
        // it.
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    private static void destroyIfUnused(String name, boolean stopped) {
        // Destroys only when all three hold: a stop was seen, the service still exists and no
        // binding names it.
        if (stopped && services.containsKey(name) && !bindings.containsValue(name)) {
            services.remove(name).destroy();
        }
    }

    private static String read(InputStream in) throws IOException {
        // The whole stream is decoded as UTF-8.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The page's Activity. Binding creates the service and hands its own binder back, as on a
     * device.
     */
    public static class Page extends Activity {

        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            // Binding creates the service if needed but delivers no start command.
            Service service = service(intent).get();
            // onBind is called on every bind, not cached per intent.
            IBinder binder = service.onBind(intent);
            // Recorded before the connection is told, so a device pass that runs in between cannot
            // destroy the service.
            bindings.put(connection, intent.getComponent().getClassName());
            // The connection hears of the binder on a later main-looper run, not inside
            // bindService; bindService always returns true.
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
            return true;
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            // An unknown connection gets null here and nothing else happens.
            String name = bindings.remove(connection);
            if (name != null && services.containsKey(name)) {
                // onUnbind gets an empty Intent; destruction is left to a later device pass.
                services.get(name).get().onUnbind(new Intent());
            }
        }
    }

    /**
     * The device's media player: a source it has no media for cannot be read; it keeps the speed
     * it is given.
     */
    @Implements(android.media.MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {

        private android.media.MediaPlayer.OnBufferingUpdateListener buffering;
        /**
         * The speed starts at 1 until setPlaybackParams replaces the params.
         */
        private android.media.PlaybackParams params = new android.media.PlaybackParams().setSpeed(1f);

        @Implementation
        protected void setOnBufferingUpdateListener(android.media.MediaPlayer.OnBufferingUpdateListener listener) {
            buffering = listener;
        }

        @Implementation
        protected void setDataSource(String path) throws IOException {
            // A path with no MediaInfo registered by a media line fails before the shadow's state
            // changes.
            if (getMediaInfo(DataSource.toDataSource(path)) == null) {
                throw new FileNotFoundException(path);
            }
            super.setDataSource(path);
        }

        /**
         * A playable file is buffered whole as soon as it plays (an event at offset 0 would never
         * fire: the shadow only fires events after the position it starts from).
         */
        @Implementation
        protected void start() {
            super.start();
            if (buffering != null) {
                postEvent((player, shadow) -> buffering.onBufferingUpdate(player, 100));
            }
        }

        @Implementation
        protected android.media.PlaybackParams getPlaybackParams() {
            // Returns the same object last passed to setPlaybackParams, not a copy.
            return params;
        }

        /**
         * As on a device, a non-zero speed starts a paused player.
         */
        @Implementation
        protected void setPlaybackParams(android.media.PlaybackParams params) {
            this.params = params;
            // Speed 0 never starts; a non-zero speed starts only a paused player. For example,
            // setting speed 1.5 while paused plays again, and start posts another buffering event.
            if (params.getSpeed() != 0 && getState() == State.PAUSED) {
                start();
            }
        }
    }

    /**
     * A JS callback that prints what it receives.
     */
    private static class Printer implements JSCallback {

        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            System.out.println("callback " + name + ": " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive and one-time calls print the same way, so the output does not show which
            // one was used.
            invoke(data);
        }
    }
}
