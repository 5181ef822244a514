package com.priletor.saas.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.elianshang.threadpool.PoolTask;
import com.elianshang.threadpool.ThreadPool;
import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.PooledTask;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.bean.Upgrade;
import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.record.RecordController;
import com.priletor.saas.driver.record.RecordScheduler;
import com.priletor.saas.driver.record.RecordStore;
import com.priletor.saas.driver.tool.ConfigProvider;
import com.priletor.saas.driver.tool.PushManager;
import com.priletor.saas.driver.tool.WaybillRouteUtil;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.WelcomeActivity;
import com.priletor.saas.driver.ui.location.LocationHolder;
import com.priletor.saas.driver.upload.LakalaCallbackService;
import com.priletor.saas.driver.upload.UploadTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in backend (stubs/server). Subclasses run
 * with @RunWith(RobolectricTestRunner.class).
 * <p>
 * One server per Robolectric sandbox (the sandbox's classes, this one's statics and OkHttp's pooled
 * connections live as long as it does) listens on 127.0.0.1 and is the JVM's HTTP proxy, so the
 * app keeps its URLs. Before each test the server is back at its seed and the app's statics that
 * outlive a test's Application are set as a new process has them; after it, the app's background
 * work is let finish, so none of it reaches the next test.
 */
public abstract class StandInTest {

    /** The seed driver's login. */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    /** PooledTask's shared pool and UploadTask's pool each run this many tasks at once. */
    private static final int POOL_THREADS = 5;

    protected static StandInServer server;

    @Before
    public void setUpStandIn() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        server.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        // The Application is new, but these statics still hold the earlier test's values: the
        // user saved in the old preferences, its recordings, the cached request fields.
        ApiClient.baseUrl = ConfigProvider.getApiBaseUrl();
        ApiClient.sessionKey = null;
        clearStatic(ApiClient.class, "commonParams");
        clearStatic(PatchStore.class, "instance");
        clearStatic(RecordStore.class, "instance");
        // A recording going on (its flag, record and recorder) and the Wi-Fi upload's "uploading"
        // flag, which only the upload's own end clears.
        clearStatic(RecordController.class, "instance");
        RecordScheduler.instance = null;
        // JPush is set up once per process: with the flag left on, the app's start skips it.
        setStatic(PushManager.class, "initialized", false);
        // After five polls in a row the callback service skips its next run.
        LakalaCallbackService.pollCount = 0;
        // The parser only ever turns the offer on: the app would offer an earlier test's upgrade.
        Upgrade.clear();
        // The config fetched at an earlier start (service phone, comment page).
        Tactic.setJsonData(null);
        Tactic.setKfContact(null);
        Tactic.setMenuCommentUrl(null);
        // The last fix: the position poll uploads it, the behaviour reports carry it.
        setStatic(LocationHolder.class, "instance", newInstance(LocationHolder.class));
        WaybillRouteUtil.routeCode = null;
        WaybillRouteUtil.routeName = null;
        WaybillRouteUtil.refreshInterval = 0;
        BaseApplication.getInstance().setUser(null);
    }

    /**
     * Lets the app's background work end: PooledTask's pool, UploadTask's pool, the AsyncTasks
     * (the recording tasks, the patch check and download, the record cleanup) and a Wi-Fi upload
     * of recordings. What they post to the main looper is not run. Twice, as one may start another.
     */
    @After
    public void finishTasks() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            drain((ThreadPool) getStatic(PooledTask.class, "mThreadPool"));
            drain((ThreadPool) getStatic(UploadTask.class, "executor"));
            // AsyncTask.execute queues on SERIAL_EXECUTOR: what is queued after the others runs
            // after they end.
            CountDownLatch serial = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
            serial.await(10, TimeUnit.SECONDS);
            ThreadPoolExecutor parallel = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // The recordings' Wi-Fi upload goes on on the OSS client's threads until it clears
            // the scheduler's flag.
            for (int i = 0; i < 1000 && (parallel.getActiveCount() > 0 || uploadingRecords()); i++) {
                Thread.sleep(10);
            }
        }
    }

    private static boolean uploadingRecords() {
        RecordScheduler scheduler = RecordScheduler.instance;
        try {
            Field uploading = RecordScheduler.class.getDeclaredField("uploading");
            uploading.setAccessible(true);
            return scheduler != null && uploading.getBoolean(scheduler);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One waiting task per pool thread: once all of them run, every earlier task has ended. */
    public static void drain(ThreadPool pool) throws InterruptedException {
        final CountDownLatch running = new CountDownLatch(POOL_THREADS);
        for (int i = 0; i < POOL_THREADS; i++) {
            pool.submit(new PoolTask() {
                @Override
                public int run() {
                    running.countDown();
                    try {
                        running.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    return 0;
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
        }
        running.await(10, TimeUnit.SECONDS);
    }

    /**
     * Runs the main looper until the condition holds, for up to about 10 s: the app's tasks work on
     * PooledTask's pool and post their results to the main looper.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("still waiting after 10 s for: " + what);
    }

    /** Logs the seed driver in through the app's own call; its UserParser sets the user. */
    protected static void login() {
        HttpResponse<User> response = ApiClient.login(PHONE, PASSWORD);
        assertEquals(response.getMessage(), HttpResponse.SUCCESS, response.getCode());
    }

    /**
     * Starts the app as the launcher does: WelcomeActivity with the permissions it asks for
     * granted, then, once the splash has run out, the screen it opens.
     */
    protected static Activity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(Activity.class);
    }

    /** Logs the seed driver in, then starts the app, which opens MainActivity on its first tab. */
    protected static MainActivity startMain() {
        login();
        return (MainActivity) startApp();
    }

    /**
     * Creates, starts and resumes the screen the app started last (startActivity or
     * startActivityForResult), from the intent the app built.
     */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<? extends Activity> started;
        try {
            started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        assertTrue("started " + started.getName(), type.isAssignableFrom(started));
        return type.cast(Robolectric.buildActivity(started, intent).setup().get());
    }

    private static void clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        setStatic(owner, name, null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
