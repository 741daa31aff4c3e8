/*
 * Stand-in for the Android system around the app when it runs under Robolectric (the start command
 * StartApp and the app's tests): it plays the activity manager (starts the activities the app
 * starts, hands results back to their callers, ends finished ones), the user answering permission
 * requests and the browser of the OAuth sign-in, and tells what a screen shows.
 */
package com.dornelix.stub.server;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's activities, bottom to top, as the system keeps them. Call {@link #step()} (or
 * {@link #runUntil}) after anything the app or the user does: it runs the main looper, answers
 * permission requests (granted when {@link #allow}ed, else refused), starts the activities
 * the app started (an activity started for a result gets its caller), ends the finished ones
 * (their result goes to the caller) and resumes the one on top. What the system does on its own
 * (asking for a permission, opening its own screens) is told to {@link #log} when set.
 */
public class AppHost {

    private static final long TIMEOUT_MS = 30000;
    private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Screen> mStack = new ArrayList<Screen>();
    private final Set<String> mAllowed = new HashSet<String>();
    private Activity mLastActivity;

    public PrintStream log;

    public AppHost() {
        TaskShadow.sAffinityFinished.clear();
        // one of another Robolectric sandbox would not know this one's classes
        if (!(Security.getProvider("AndroidKeyStore") instanceof AndroidKeyStoreStandIn)) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    /**
     * Activity.finishAffinity as the system does it: the activities below it in the task end too.
     * Runs under this host name it: {@code @Config(shadows = AppHost.TaskShadow.class)}.
     */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {

        static final Set<Activity> sAffinityFinished = new HashSet<Activity>();

        @Implementation
        @Override
        protected void finishAffinity() {
            super.finishAffinity();
            sAffinityFinished.add(realActivity);
        }
    }

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The user allows these permissions when the app asks for them; the others are refused.
     */
    public void allow(String... permissions) {
        mAllowed.addAll(Arrays.asList(permissions));
    }

    /**
     * Starts an activity as the launcher does, and runs the app once.
     */
    public Activity start(Intent intent) throws Exception {
        launch(intent, null, -1);
        step();
        return top();
    }

    /**
     * @return the resumed activity on top, null when the app has no activity left.
     */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<Activity>();
        for (Screen screen : mStack) {
            activities.add(screen.controller.get());
        }
        return activities;
    }

    /**
     * Runs the app (as {@link #step()} does, while real time passes for its threads) until the
     * condition holds.
     * @throws IllegalStateException after 30 s, telling what the screen shows
     */
    public void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Timed out. The screen shows:\n" + describe());
            }
            Thread.sleep(10);
            step();
        }
    }

    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        List<ShadowActivity.IntentForResult> starts;
        while (!(starts = takeStarted()).isEmpty()) {
            for (ShadowActivity.IntentForResult started : starts) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
                    answer(top(), started);
                } else if (started.intent.getComponent() == null) {
                    log("(the system opens " + started.intent.getAction() + ")");
                } else {
                    launch(started.intent, started.requestCode >= 0 ? top() : null, started.requestCode);
                }
            }
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (TaskShadow.sAffinityFinished.remove(mStack.get(i).controller.get())) {
                for (int j = 0; j < i; j++) {
                    mStack.get(j).controller.get().finish();
                }
            }
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).controller.get().isFinishing()) {
                end(mStack.remove(i));
            }
        }
        for (int i = 0; i < mStack.size(); i++) {
            shadowOf(mStack.get(i).controller.get()).setIsTaskRoot(i == 0);
        }
        if (!mStack.isEmpty() && !mStack.get(mStack.size() - 1).resumed) {
            Screen screen = mStack.get(mStack.size() - 1);
            screen.controller.restart().resume();
            screen.resumed = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back pressed on the top screen.
     */
    public void back() throws Exception {
        top().onBackPressed();
        step();
    }

    public void click(int viewId) throws Exception {
        top().findViewById(viewId).performClick();
        step();
    }

    public void type(int viewId, String text) throws Exception {
        ((TextView) top().findViewById(viewId)).setText(text);
        step();
    }

    /**
     * Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown with the tag.
     */
    public void clickDialog(String tag, int which) throws Exception {
        Dialog dialog = dialog(tag).getDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        step();
    }

    /**
     * @return the shown dialog with the tag on the top screen (or in one of its fragments), or null
     */
    public DialogFragment dialog(String tag) {
        for (DialogFragment dialog : dialogs()) {
            if (tag.equals(dialog.getTag())) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * @return the first fragment of the class on the top screen, or null
     */
    public <T> T fragment(Class<T> cls) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        if (top() instanceof FragmentActivity) {
            fragments(((FragmentActivity) top()).getSupportFragmentManager(), fragments);
        }
        for (Fragment fragment : fragments) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The user signs in on the OAuth page that the top screen shows, as the data-file user named
     * (login or id): the stand-in's sign-in redirects at once, and the browser hands the redirect
     * to the page's WebViewClient.
     */
    public void signIn(String user) throws Exception {
        WebView webView = find(top().getWindow().getDecorView(), WebView.class);
        ShadowWebView page = shadowOf(webView);
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getLastLoadedUrl()
                + "&login_hint=" + URLEncoder.encode(user, "UTF-8")).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (!page.getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
            webView.loadUrl(location);
        }
        step();
    }

    /**
     * @return what the top screen shows: its title, texts, fields, buttons, images, web pages and
     * dialogs
     */
    public String describe() {
        Activity activity = top();
        if (activity == null) {
            return "(no screen: the app is closed)\n";
        }
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "] title: "
                + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), out, "  ");
        for (DialogFragment dialog : dialogs()) {
            out.append("  dialog ").append(dialog.getTag()).append(":\n");
            describe(dialog.getDialog().getWindow().getDecorView(), out, "    ");
        }
        return out.toString();
    }

    /**
     * The user answers the permission request in the system's dialog.
     */
    private void answer(Activity activity, ShadowActivity.IntentForResult request) {
        String[] permissions = request.intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = mAllowed.contains(permissions[i]);
            if (granted) {
                shadowOf(mApp).grantPermissions(permissions[i]);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // once refused, the system lets the app explain why it asks
            shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], !granted);
            log("(the system asks for " + permissions[i] + ": the user " + (granted ? "allows it)" : "refuses it)"));
        }
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent().putExtra(EXTRA_PERMISSION_NAMES, permissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private void log(String line) {
        if (log != null) {
            log.println(line);
        }
    }

    /**
     * @return the activities started since the last call, in the order they were started
     */
    private List<ShadowActivity.IntentForResult> takeStarted() {
        List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();
        for (ShadowActivity.IntentForResult next; mLastActivity != null
                && (next = shadowOf(mLastActivity).getNextStartedActivityForResult()) != null; ) {
            starts.add(0, next); // Robolectric hands out the latest start first
        }
        return starts;
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        Screen top = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < mStack.size(); i++) {
            if (intent.getComponent().equals(mStack.get(i).controller.get().getComponentName())) {
                for (int j = i; j < mStack.size(); j++) {
                    mStack.get(j).controller.get().finish();
                }
            }
        }
        if (top != null && top.resumed) {
            top.controller.pause();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        controller.setup();
        if (top != null && top.resumed) {
            top.controller.stop();
            top.resumed = false;
        }
        mStack.add(new Screen(controller, caller, requestCode));
        mLastActivity = controller.get();
    }

    private void end(Screen screen) {
        Activity activity = screen.controller.get();
        if (screen.resumed) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        if (screen.caller != null) {
            shadowOf(screen.caller).callOnActivityResult(screen.requestCode,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    private List<DialogFragment> dialogs() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        if (top() instanceof FragmentActivity) {
            fragments(((FragmentActivity) top()).getSupportFragmentManager(), fragments);
        }
        List<DialogFragment> dialogs = new ArrayList<DialogFragment>();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                dialogs.add((DialogFragment) fragment);
            }
        }
        return dialogs;
    }

    private static void fragments(FragmentManager manager, List<Fragment> out) {
        if (manager.getFragments() == null) {
            return;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                out.add(fragment);
                fragments(fragment.getChildFragmentManager(), out);
            }
        }
    }

    private static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView page = shadowOf((WebView) view);
            out.append(indent).append("web page: ").append(page.getLastLoadDataWithBaseURL() != null
                    ? page.getLastLoadDataWithBaseURL().data : page.getLastLoadedUrl()).append("\n");
        } else if (view instanceof EditText) {
            out.append(indent).append("field: ").append(((EditText) view).getHint()).append(" [")
                    .append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof Button) {
            out.append(indent).append("button: ").append(((Button) view).getText())
                    .append(view.isEnabled() ? "" : " (disabled)").append("\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append("text: ").append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append(indent).append("image").append(view.getId() != View.NO_ID
                    ? ": " + view.getResources().getResourceEntryName(view.getId()) : "").append("\n");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), out, indent);
        }
    }
}
