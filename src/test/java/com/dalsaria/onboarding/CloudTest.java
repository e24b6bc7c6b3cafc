package com.dalsaria.onboarding;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dalsaria.onboarding.Database.ARTIKDBHelper;
import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.StandInCloud;

/**
 * Base of the tests: a fresh stand-in cloud per test, the app pointed at it, helpers to wait
 * for the app's background calls and to look at the cloud's state over its REST API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
    protected static final String USER = "u1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6";
    protected StandInCloud cloud;
    protected String token;

    /** Retrofit answers on the main thread, as on a device: it tells a device by the VM's name */
    @BeforeClass
    public static void answerOnTheMainThread() throws Exception {
        // Platform picks its platform once, when its class loads. This must therefore run before
        // any Retrofit use, and the name is restored right after.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void startCloud() {
        // A fresh cloud from the seed file for each test, so devices added or deleted in one test
        // never reach another.
        cloud = StandInCloud.start(new File("stubs/cloud/seed.json"));
        // Set before anything builds a client. ApiClient reads it on every build.
        System.setProperty("artik.api.url", cloud.baseUrl());
        token = cloud.issueToken(USER);
    }

    @After
    public void stopCloud() throws Exception {
        Thread.sleep(200);
        cloud.stop();
        // Cleared so later builds fall back to the url the app passes.
        System.clearProperty("artik.api.url");
        ARTIKDBHelper.getInstance(null).removeDatabaseHelperObject();
    }

    /** Stores the credentials a sign-in leaves behind */
    protected void signIn() {
        Hawk.put("OnboardingAccessToken", token);
        Hawk.put("OnboardingUserId", USER);
    }

    protected DatabaseAccessor db() {
        return DatabaseAccessor.getInstance();
    }

    /** Collects the actions of the broadcasts the app sends from now on */
    protected List<String> listen(String... actions) {
        // Only the named actions are kept, and only those sent after this call. The receiver stays
        // registered for the rest of the test.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    /** Runs the main looper until the condition holds (the app's calls answer on other threads) */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when it is idled here. Without this the
            // condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Answer of the stand-in cloud to a call made with the user's token */
    protected String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Answers with status 400 or more are read from the error stream, so error bodies can be
        // asserted too.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // "\\A" makes the whole body one token. An empty body makes next() throw
        // NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
