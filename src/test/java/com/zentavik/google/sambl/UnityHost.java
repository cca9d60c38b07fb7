/*
 * Keeps a model of the screen while a script runs: stack holds activity controllers in start order
 * with the top last. pump runs after every script line and during waits. It takes what the app
 * asked Android for since the last pump and plays it out: it starts the app's own activities,
 * finishes them and returns their results to the one below, and prints dialogs, pages, permission
 * requests, notifications and toasts once each. play reads one line, and call picks a method by
 * name and argument count and converts JSON tokens to its parameters. The public static helpers
 * are called from scripts through call to stage device events.
 */
package com.zentavik.google.sambl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.unity3d.player.UnityPlayer;

import gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Unity host example: plays the part of Unity's C# side under Robolectric. It starts the game's
 * launcher activity, then runs the script named by the system property "script", one call a line,
 * and prints what Unity and the screen receive. Run: mvn -q test -Phost -Dscript=examples/NAME.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityHost.ShadowGameActivity.class)
public class UnityHost {
    /**
     * The bridge is reached only by reflection under this name, for initialize, getSync and
     * getAsync.
     */
    private static final String RECEIVER = "com.pridalio.gamebase.communicator.UnityMessageReceiver";
    /**
     * A marker placed in the argument list for $proxy; call swaps it for a proxy of the chosen
     * method's parameter type, which is unknown while tokens are parsed.
     */
    private static final Object PROXY = new Object();

    /**
     * Index 0 is the launcher activity and is never popped; the last entry is what top() returns.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request codes of activities started for a result, keyed by identity: lookups only hit with
     * the very Intent objects recorded in pump.
     */
    private final Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
    /**
     * Objects made by "new CLASS", keyed by class name; call replaces an entry when a method
     * returns an instance of that class.
     */
    private final Map<String, Object> objects = new HashMap<>();
    /**
     * The last printed result; run substitutes it for $result in later lines.
     */
    private String lastResult = "";
    /** What pump has printed already: dialogs, notifications, permission requests, store screens. */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * How many toasts of the growing shown-toasts list are already printed, used as the next
     * index.
     */
    private int seenToasts;
    /**
     * Per web view, the last page printed; a page is printed only when it differs.
     */
    private final Map<WebView, String> seenPages = new HashMap<>();
    /**
     * Per web view, the goBack count last seen, so each new goBack prints once.
     */
    private final Map<WebView, Integer> seenBacks = new HashMap<>();
    /**
     * A permission request waiting for a "dialog" line, with the activity that must receive its
     * answer.
     */
    private ShadowActivity.PermissionsRequest permissionRequest;
    private Activity permissionActivity;
    /** A store's screen on top (another package's, started for a result): its caller and request code. */
    private Activity storeScreenCaller;
    /**
     * Set together with storeScreenCaller; "back" delivers RESULT_CANCELED under this code.
     */
    private int storeScreenRequest;

    /** Carries out Activity.finishActivity(requestCode), which Robolectric leaves undone (see pump). */
    @Implements(Activity.class)
    public static class ShadowGameActivity extends ShadowActivity {
        /**
         * Static because each activity has its own shadow; entries are {activity, requestCode},
         * drained and cleared by pump.
         */
        static final List<Object[]> finishRequests = new ArrayList<>();

        @Implementation
        protected void finishActivity(int requestCode) {
            // Only recorded here; pump finds and finishes the matching activity.
            finishRequests.add(new Object[] {realActivity, requestCode});
        }
    }

    @Test
    public void run() throws Exception {
        // Servers start first, because the URL properties have to be set before the app starts.
        startServers();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, 1 GB free
        // 1 << 20 blocks in all, 1 << 18 of them free and 1 << 18 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // Sticky, so a later registration for ACTION_BATTERY_CHANGED gets it back at once; level
        // 80 of scale 100 reads as 80 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED) // its battery
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        com.android.vending.billing.PlayStore.install(); // the device's Google Play app
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity becomes stack[0] before any script line runs.
        start(launch);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // $result is replaced before the blank and # checks, so a line can pass the previous
            // answer into the next call.
            line = line.trim().replace("$result", lastResult);
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                play(line);
            } catch (Throwable e) {
                // Reflective calls wrap the app's exception in InvocationTargetException; its
                // cause is printed, and the script goes on with the next line.
                Throwable cause = e.getCause() != null && e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            // Runs even after an error, so whatever the failed line had already started still
            // shows.
            pump();
        }
    }

    /** For scripts ("call com.zentavik.google.sambl.UnityHost newDevice"): the game on another device, no saved data. */
    public static void newDevice() {
        // Clears the saved preferences and sets mGuestUUID on the system info instance to null, so
        // neither survives into the next steps.
        PreferencesUtil.clearAll(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(GamebaseSystemInfo.getInstance(), "mGuestUUID", null);
    }

    /** For scripts ("call com.zentavik.google.sambl.UnityHost network 1"): the device's network becomes TYPE (-1: none). */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // A connected network of the given type; its type name is WIFI only for TYPE_WIFI and
        // MOBILE for every other type.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        // Any negative type leaves no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null : info);
        // Receivers hear the change when the main looper next runs, which pump does after this
        // line.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * For scripts ("call com.zentavik.google.sambl.UnityHost voiceEvent "onPlaybackFinish" ["true"]"): the voice SDK
     * reports EVENT, one of NgVoiceCallback's, with these values to the callback that initRecord registered.
     */
    public static void voiceEvent(String event, String[] values) throws Exception {
        // The callback stored in the voice manager's callback field, which initRecord is expected
        // to have set.
        Object callback = ReflectionHelpers.getField(NgVoiceManager.getInstance(RuntimeEnvironment.getApplication()), "callback");
        for (Method method : NgVoiceCallback.class.getMethods()) {
            // Every public method with this name is invoked, so every overload gets the event.
            if (!method.getName().equals(event)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                // Each value is converted by its parameter's type: boolean and float are parsed
                // from the string, and anything else is passed as the string. values needs at
                // least one entry per parameter.
                args[i] = types[i] == boolean.class ? Boolean.valueOf(values[i]) : types[i] == float.class ? Float.valueOf(values[i]) : values[i];
            }
            method.invoke(callback, args);
        }
    }

    /**
     * For scripts ("call ... UnityHost deepLinkAttribution {"link":"game://open"} {"campaign":"spring"}"): the
     * attribution SDK resolves the deep link of the caller's map to the attribution, through its callback
     * AppsFlyerLib$1; returns what the app then keeps under deeplinkAttribution.
     */
    public static String deepLinkAttribution(JSONObject params, JSONObject attribution) throws Exception {
        // Calls the callback's method ॱ that takes a Map, with the attribution converted from JSON
        // to a map.
        ReflectionHelpers.callInstanceMethod(attributionCallback(params), "ॱ",
                ReflectionHelpers.ClassParameter.from(Map.class, JsonUtil.toMap(attribution)));
        // Returns the saved value after the callback has run, or null if nothing was saved.
        return keptAttribution();
    }

    /** For scripts: the attribution SDK fails to resolve the deep link; the app's attribution listener (printing) hears it. */
    public static String deepLinkFailure(JSONObject params, String error) throws Exception {
        // Replaces the static field ˏॱ with a printing proxy of the attribution listener, so the
        // failure shows in the output.
        ReflectionHelpers.setStaticField(AppsFlyerLib.class, "ˏॱ", proxy(AppsFlyerLib.AttributionListener.class));
        // The String overload of ॱ, given the error text.
        ReflectionHelpers.callInstanceMethod(attributionCallback(params), "ॱ", ReflectionHelpers.ClassParameter.from(String.class, error));
        return keptAttribution();
    }

    /** The SDK's deep-link callback, made with the caller's map and the app's context as the SDK makes it. */
    private static Object attributionCallback(JSONObject params) throws Exception {
        // Built from a fresh SDK instance, the caller's params as a map and a weak reference to
        // the application.
        return ReflectionHelpers.callConstructor(Class.forName("com.appsflyer.AppsFlyerLib$1"),
                ReflectionHelpers.ClassParameter.from(AppsFlyerLib.class, new AppsFlyerLib()),
                ReflectionHelpers.ClassParameter.from(Map.class, JsonUtil.toMap(params)),
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<Context>(RuntimeEnvironment.getApplication())));
    }

    private static String keptAttribution() {
        // Read from the appsflyer-data preferences; null when deeplinkAttribution was never
        // written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
                .getString("deeplinkAttribution", null);
    }

    /** Starts the stand-in servers of stubs/server on 127.0.0.1 and points the URL settings at them. */
    private static void startServers() throws Exception {
        // Each start returns its server's base URL, and that URL is stored under the property the
        // matching client reads.
        System.setProperty("iap.collector.url", collector.LogCollector.start());
        System.setProperty("gamebase.server.url", GatewayServer.start());
        System.setProperty("iap.server.url", iap.IapServer.start());
        System.setProperty("mobill.server.url", mobill.MobillServer.start());
        System.setProperty("push.server.url", push.PushServer.start());
    }

    private void play(String line) throws Exception {
        // Split once, so rest keeps its spaces for JSON arguments and message strings.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "initialize":
                // rest is the plugin class name to register.
                Class.forName(RECEIVER).getMethod("initialize", String.class).invoke(null, rest);
                break;
            case "getSync":
                // String.valueOf turns a null answer into "null", so $result is never null.
                lastResult = String.valueOf(Class.forName(RECEIVER).getMethod("getSync", String.class).invoke(null, rest));
                System.out.println("< " + lastResult);
                break;
            case "getAsync":
                Class.forName(RECEIVER).getMethod("getAsync", String.class).invoke(null, rest);
                break;
            case "new":
                // Needs a public no-argument constructor; the object then serves call's instance
                // methods for that class name.
                objects.put(rest, Class.forName(rest).getConstructor().newInstance());
                break;
            case "call":
                call(rest);
                break;
            case "dialog":
                // A person answers the dialog once it shows: a reply from the network may take a moment.
                for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && permissionRequest == null
                        && !(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()); ) {
                    // Waits in 10 ms steps, pumping each time, until a permission request is
                    // pending, an alert is showing, or 5000 ms pass.
                    play("wait 10");
                }
                // A pending permission request takes precedence over any alert; "positive" allows
                // it, and any other word denies it.
                if (permissionRequest != null) {
                    answerPermissions("positive".equals(rest));
                    break;
                }
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // "positive" and "negative" pick those buttons; any other word picks the neutral
                // button.
                int which = "positive".equals(rest) ? AlertDialog.BUTTON_POSITIVE
                        : "negative".equals(rest) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                dialog.getButton(which).performClick();
                break;
            case "back":
                if (storeScreenCaller != null) { // leaving a store's screen (a purchase): nothing was paid
                    Activity caller = storeScreenCaller;
                    storeScreenCaller = null;
                    // The caller gets RESULT_CANCELED under the code the store screen was opened
                    // with. That screen was never put on the stack, so there is nothing to pop.
                    shadowOf(caller).callOnActivityResult(storeScreenRequest, Activity.RESULT_CANCELED, null);
                    break;
                }
                // Otherwise the top activity handles back; if it finishes, pump removes it and
                // returns its result.
                top().onBackPressed();
                break;
            case "link":
                WebView webView = find(top().getWindow().getDecorView(), WebView.class);
                // Plays the page's navigation: if the client doesn't take the URL, it is loaded
                // into the web view, which pump then prints.
                if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, rest)) webView.loadUrl(rest);
                break;
            case "wait":
                // Waits in real time so replies from background threads can arrive, advancing the
                // looper by 10 ms per step and pumping between steps.
                long end = System.currentTimeMillis() + Long.parseLong(rest);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                    pump();
                }
                break;
            default:
                // run catches this and prints it, and the script goes on.
                throw new IllegalArgumentException("unknown line");
        }
    }

    /** call CLASS METHOD [ARG ...]: on the object made by "new CLASS", else static. */
    private void call(String rest) throws Exception {
        // At most three parts: class, method, and all arguments as one tail that tokenEnd splits.
        String[] parts = rest.split("\\s+", 3);
        Class<?> type = Class.forName(parts[0]);
        List<Object> args = new ArrayList<>();
        String tail = parts.length > 2 ? parts[2].trim() : "";
        while (!tail.isEmpty()) {
            int end = tokenEnd(tail);
            String token = tail.substring(0, end);
            tail = tail.substring(end).trim();
            // $activity stands for Unity's current activity.
            if (token.equals("$activity")) {
                args.add(UnityPlayer.currentActivity);
                continue;
            }
            if (token.equals("$proxy")) {
                args.add(PROXY);
                continue;
            }
            // A quoted token becomes a String, a number an Integer, Long or Double, true or false
            // a Boolean, and {...} a JSONObject; a bare word stays a String.
            Object value = new JSONTokener(token).nextValue();
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                String[] strings = new String[array.length()];
                // Array elements become strings, so ["true"] turns into new String[] {"true"}.
                for (int i = 0; i < strings.length; i++) strings[i] = array.getString(i);
                value = strings;
            }
            args.add(value);
        }
        Object target = objects.get(parts[0]);
        for (Method method : type.getMethods()) {
            // Methods are matched by name and argument count only; with two overloads of the same
            // count, the first one in getMethods' unspecified order is used.
            if (!method.getName().equals(parts[1]) || method.getParameterTypes().length != args.size()) continue;
            // Instance methods are skipped when no "new" object exists, so only static ones can
            // match.
            if (target == null && !Modifier.isStatic(method.getModifiers())) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) values[i] = args.get(i) == PROXY ? proxy(types[i]) : convert(args.get(i), types[i]);
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
            // A result of the target's own class, such as a getInstance, becomes the object for
            // later instance calls.
            if (type.isInstance(result)) objects.put(parts[0], result);
            if (method.getReturnType() != void.class) {
                // Only non-void methods print and update $result; arrays print their elements
                // through Arrays.toString.
                System.out.println("< " + (lastResult = result instanceof Object[] ? Arrays.toString((Object[]) result) : String.valueOf(result)));
            }
            return;
        }
        // Reached when no method fits by name, count and static-ness.
        throw new NoSuchMethodException(parts[1]);
    }

    /** $proxy: a listener made on Unity's side (AndroidJavaProxy); prints each call it gets. */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            // Object's equals, hashCode and toString are answered here, by identity and the
            // interface name, so the proxy can sit in sets and maps.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getName();
            }
            List<String> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                // Throwables are printed by toString and all other arguments as JSON through Gson.
                shown.add(arg instanceof Throwable ? String.valueOf(arg) : new Gson().toJson(arg));
            }
            System.out.println("proxy " + type.getSimpleName() + "." + method.getName() + " [" + String.join(",", shown) + "]");
            return null;
        });
    }

    /** Prints the rows of each list on screen: the texts each row shows. */
    private static void printRows(View view) {
        // Each row is built from the adapter with no recycled view, so rows beyond the visible
        // ones are printed too.
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getAdapter().getView(i, null, list), texts);
                System.out.println("  row: " + String.join(" | ", texts));
            }
        } else if (view instanceof ViewGroup) {
            // Other groups are searched for lists deeper in the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printRows(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so rows list only texts that show something.
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The end of the first JSON value (or word) in text: a string, an array, an object, or up to a space. */
    private static int tokenEnd(String text) {
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                // A backslash skips the next character, so \" inside a string doesn't end it.
                if (c == '\\') i++;
                else if (c == '"') quoted = false;
            } else if (c == '"') {
                quoted = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                // Brackets and braces share one depth counter; only nesting matters here, not
                // matching pairs.
                depth--;
            } else if (Character.isWhitespace(c) && depth == 0) {
                // Only whitespace outside strings and at depth 0 ends a token: for {"a": 1} next
                // it returns 8, the space after the closing brace.
                return i;
            }
        }
        // No top-level whitespace: the whole text is one token.
        return text.length();
    }

    private static Object convert(Object value, Class<?> type) {
        // String arrays become lists for List parameters; for String[] parameters they pass as
        // they are.
        if (value instanceof String[] && type == List.class) return Arrays.asList((String[]) value);
        // Strings, Booleans and JSONObjects pass unchanged; only numbers are adapted to the
        // parameter.
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        // JSON parsing gives Integer, Long or Double; each is brought to the parameter's numeric
        // type, so 1 for a long parameter becomes 1L.
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        return value;
    }

    /** The first view of the type in the tree, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order, so the first match found is the shallowest in the leftmost
        // branch, not the topmost on screen.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A person answers the system's permission dialog: allow grants every permission asked, deny none. */
    private void answerPermissions(boolean allow) {
        String[] permissions = permissionRequest.requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granted on the application as well, so later permission checks report them as held.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int requestCode = permissionRequest.requestCode;
        // Cleared before the callback, so a new request made during it can be taken up by pump.
        permissionRequest = null;
        // Answered to the activity that asked, which need not be the top one anymore.
        permissionActivity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        // The class named in the intent's component, loaded by name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        // setup creates, starts and resumes the activity and makes it visible.
        controller.setup();
    }

    /** Runs the main looper, then prints and plays out what reached the screen. */
    private void pump() throws Exception {
        // Queued main-thread work runs first, so the activities, dialogs and requests it produces
        // are seen below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forResult;
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started-for-result queue, keeping each intent's request code for the
        // started-activity loop and for returning results.
        while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
            requestCodes.put(forResult.intent, forResult.requestCode);
        }
        ShadowActivity.IntentSenderRequest screen = shadowOf(top()).getLastIntentSenderRequest();
        // The last sender request stays the same until a newer one, so seen keeps it from
        // reopening the store screen on every pump.
        if (screen != null && seen.add(screen)) { // a store's screen (printed below) opens over the top
            storeScreenCaller = top();
            storeScreenRequest = screen.requestCode;
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            // Only intents with a component in the app's own package count as ours; implicit
            // intents are printed by action and data.
            boolean ours = started.getComponent() != null
                    && started.getComponent().getPackageName().equals(app.getPackageName());
            System.out.println("activity started: " + (ours ? started.getComponent().getClassName()
                    : started.getAction() + " " + started.getDataString()));
            if (ours) {
                // The app's own activities are pushed and started; others are only printed.
                start(started);
            } else if (requestCodes.getOrDefault(started, -1) >= 0) { // a store's screen (ONE store's purchase) opens over the top
                storeScreenCaller = top();
                storeScreenRequest = requestCodes.remove(started);
            }
        }
        // finishActivity(requestCode) ends what the caller started for that code, with RESULT_CANCELED as on Android.
        for (Object[] request : ShadowGameActivity.finishRequests) {
            // Finishes the activity directly above the requesting caller when its recorded request
            // code is the one asked for.
            for (int i = stack.size() - 1; i > 0; i--) {
                Activity activity = stack.get(i).get();
                if (stack.get(i - 1).get() == request[0] && request[1].equals(requestCodes.get(activity.getIntent()))) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        }
        // Cleared so a request is acted on only once.
        ShadowGameActivity.finishRequests.clear();
        // Top down, stopping above index 0, so the launcher activity is never popped; each popped
        // activity's result goes to the one that was below it.
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) continue;
            ShadowActivity shadow = shadowOf(activity);
            System.out.println("activity finished: " + activity.getClass().getName() + " result " + shadow.getResultCode());
            // The controller's pause, stop and destroy run the activity's remaining lifecycle.
            stack.remove(i).pause().stop().destroy();
            Integer requestCode = requestCodes.remove(activity.getIntent());
            // Activities started without a result have no recorded code and return nothing.
            if (requestCode != null && requestCode >= 0) {
                shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // seen holds dialogs by identity, so each dialog prints once however long it stays
            // shown.
            if (!seen.add(dialog)) continue;
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = Shadow.extract(dialog);
                System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
            } else {
                System.out.println("dialog: " + dialog.getClass().getName());
            }
            printRows(dialog.getWindow().getDecorView());
        }
        WebView webView = find(top().getWindow().getDecorView(), WebView.class);
        if (webView != null) {
            ShadowWebView web = shadowOf(webView);
            String page = web.getLastLoadedUrl();
            // put returns the previous page, so a page prints only when it differs from the last
            // one printed.
            if (page != null && !page.equals(seenPages.put(webView, page))) {
                System.out.println("web view: " + page);
                // Robolectric keeps no history of its own: each page the web view loads goes into it.
                if (!page.startsWith("javascript:")) web.pushEntryToHistory(page);
            }
            // Compares the goBack count with the last one seen and prints the page gone back to.
            if (web.getGoBackInvocations() != seenBacks.getOrDefault(webView, 0)) System.out.println("web view: back to " + webView.getUrl());
            seenBacks.put(webView, web.getGoBackInvocations());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        // Stored for the next "dialog" line, which answers it through answerPermissions.
        if (asked != null && seen.add(asked)) {
            permissionRequest = asked;
            permissionActivity = top();
            System.out.println("dialog: permission request | " + String.join(", ", asked.requestedPermissions));
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!seen.add(notification)) continue;
            List<String> texts = new ArrayList<>();
            // The notification's contentView is inflated so its visible texts can be collected.
            collectTexts(notification.contentView.apply(app, null), texts);
            System.out.println("notification: " + String.join(" | ", texts));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; seenToasts < toasts.size(); seenToasts++) {
            Object shadow = Shadow.extract(toasts.get(seenToasts));
            // The toast text is read from the shadow's text field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
        // Idles again, so work posted by results, finishes or dialogs during this pump runs before
        // the next script line.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
