package com.elrito.zdnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.AuthorVO;
import com.elrito.zdnet.model.VOs.TopicVO;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.zdnet.ZDNetDatabase;
import com.elrito.zdnet.utils.NetworkUtility;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import newsapi.NewsApiServer;

/**
 * Test helper: starts the news API stand-in, points the app at it, and plays the Android system's
 * part: it launches the manifest's launcher activity, starts the activities the app asks for and
 * hands results back, and runs the main looper until the app's background work has landed.
 */
public final class AppDriver {

    /** The build reserves the port and points the app's app.baseUrl at it. */
    public static final NewsApiServer SERVER = startServer();

    private AppDriver() {
    }

    private static NewsApiServer startServer() {
        try {
            return NewsApiServer.start(Integer.parseInt(System.getProperty("newsapi.port")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's preferences file, read past HoloEverywhere's wrapper, which wants a started app. */
    public static SharedPreferences prefs() {
        return ((ContextWrapper) RuntimeEnvironment.getApplication()).getBaseContext()
                .getSharedPreferences("zdnet_sharedprefs", Context.MODE_PRIVATE);
    }

    /** Launches the app as after its first run ("kFirst" stored) and returns its main screen. */
    public static MainActivity launchMain() {
        prefs().edit().putBoolean("kFirst", true).commit();
        return (MainActivity) follow(launch());
    }

    /** Runs AsyncTasks inline and resolves the launcher intent the way the Android launcher does. */
    public static Activity launch() {
        newProcess();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // HoloEverywhere's LayoutInflater looks its view packages up with Package.getPackage,
        // which in Robolectric's class loader finds a package only once one of its classes loaded.
        for (Class<?> type : new Class<?>[] {android.webkit.WebView.class,
                android.support.v4.view.ViewPager.class, org.holoeverywhere.widget.TextView.class}) {
            type.getName();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent);
    }

    /**
     * Robolectric keeps the app's singletons from one launch and test to the next: set them back
     * as a new process starts them, so every launch is a cold start.
     */
    private static void newProcess() {
        try {
            FeedDataService.getInstance().deleteObservers();
            set(FeedDataService.getInstance(), "isStarted", false);
            set(FeedDataService.getInstance(), "lastupd", null);
            SQLiteDatabase db = (SQLiteDatabase) field(ZDNetDatabase.class, "_db").get(null);
            if (db != null) {
                db.close();
            }
            set(ZDNetDatabase.class, "_db", null);
            set(ZDNetDatabase.class, "db_req_count", 0);
            set(UserDataService.getInstance(), "isStarted", false);
            set(UserDataService.getInstance(), "authors", new ArrayList<AuthorVO>());
            set(UserDataService.getInstance(), "topics", new ArrayList<TopicVO>());
            set(UserDataService.getInstance(), "client", new DefaultHttpClient(new PoolingClientConnectionManager()));
            set(NetworkUtility.getInstance(), "serviceStarted", false);
            set(NetworkUtility.getInstance(), "hasInternetConnection", false);
            set(ZDNetApp.class, "imageloader", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        boolean isStatic = target instanceof Class;
        field(isStatic ? (Class<?>) target : target.getClass(), name).set(isStatic ? null : target, value);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one last asked for, or returns null when there is none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /**
     * Hands a finished child's result back to the parent that started it for a result, as the
     * system does, and returns the activity the parent starts next (or null).
     */
    public static Activity returnTo(Activity parent, Activity child) {
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        ShadowActivity finished = shadowOf(child);
        shadowOf(parent).receiveResult(request.intent, finished.getResultCode(),
                finished.getResultIntent());
        settle();
        return follow(parent);
    }

    /** Runs the main looper until nothing more arrives from background work for a short while. */
    public static void settle() {
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * Sends the app's HTTP client through a proxy on this machine that answers the n-th request
     * (from 1) with the JSON that answer gives for n, or with 204 No Content where it gives null.
     * Returns the count of requests that reached it.
     */
    public static AtomicInteger proxy(IntFunction<String> answer) throws IOException {
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String json = answer.apply(count.incrementAndGet());
            if (json == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        UserDataService.getInstance().getClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                new HttpHost("127.0.0.1", server.getAddress().getPort()));
        return count;
    }

    /** The list's loading footer (list_footer): the footer whose view is a lone turning ProgressBar. */
    public static View loadingFooter(ListView list) {
        for (int i = list.getCount() - list.getFooterViewsCount(); i < list.getCount(); i++) {
            View footer = list.getAdapter().getView(i, null, list);
            if (((ViewGroup) footer).getChildAt(0) instanceof ProgressBar) {
                return footer;
            }
        }
        return null;
    }
}
