/*
 * Runs RewardManager.start against a local server process launched from stubs/RewardServer.java
 * with a temporary config file. The tests check what reaches the cache, the server and the window.
 * setUp reads the base config, starts the server and points ApiUrls at the port it prints. Each
 * start call writes the config with isOpen set, then waits for the pool and the main looper.
 */
package com.velnelin.domestic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** RewardManager.start against the stand-in of stubs/, run as its own process. */
@RunWith(RobolectricTestRunner.class)
public class RewardServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private JSONObject config;
    private Path configFile;
    private Process server;
    private BufferedReader serverOut;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds stubs/.
        config = new JSONObject(Files.readString(Paths.get("stubs/config.json")));
        configFile = Files.createTempFile("config", ".json");
        // Launches the server source file with the running JDK's java; port 0 lets the server
        // choose a free port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/RewardServer.java", "0", configFile.toString()).start();
        serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The first output line is "listening on PORT", so stripping the prefix leaves the port.
        String base = "http://127.0.0.1:" + serverOut.readLine().replace("listening on ", "");
        ApiUrls.packageUrl = base + "/package";
        ApiUrls.userUrl = base + "/user";
    }

    @After
    public void tearDown() throws Exception {
        server.destroy();
        Files.delete(configFile);
    }

    private void start(boolean isOpen) throws Exception {
        // put changes config itself and returns it, and the server rereads the file on each
        // request, so every start sees the new isOpen.
        Files.writeString(configFile, config.put(RequestKeys.isOpenKey, isOpen).toString());
        RewardManager.start(context);
        TestState.drainPool();
        // Runs the main-looper messages queued by start's work; Robolectric keeps them queued
        // until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startCachesTheConfigReportsTheDeviceAndShowsTheCoins() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SpHelper.saveInt(context, PrefKeys.currentTotalCoinsKey, 35);
        start(true);
        assertTrue(RewardManager.rewardEnabled);
        String[] groups = {RequestKeys.limitKey, RequestKeys.rewardKey, RequestKeys.probabilityKey};
        int[] types = {RangeConfigCache.TYPE_COIN, RangeConfigCache.TYPE_REWARD, RangeConfigCache.TYPE_PROBABILITY};
        for (int i = 0; i < 3; i++) {
            JSONObject values = config.getJSONObject(groups[i]).getJSONObject(RequestKeys.valueKey);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value of the limit, reward and probability groups must come back exactly,
                // under its own key and the matching type.
                assertEquals(values.getDouble(key), RangeConfigCache.getInstance().getRangeValue(types[i], key), 0);
            }
        }

        // Blocks until the server prints the decrypted report line.
        JSONObject report = new JSONObject(serverOut.readLine());
        assertEquals(DeviceIdHelper.getDeviceId(context), report.getString(RequestKeys.deviceIdKey));
        assertEquals(context.getPackageName(), report.getString(RequestKeys.packageKey));
        assertTrue(report.getLong(RequestKeys.timeKey) > 0);
        assertEquals(35, report.getInt(RequestKeys.goldCoinKey));

        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        assertEquals("Coins: 35", ((TextView) windows.getViews().get(0)).getText().toString());
        // A second start must not add a second overlay.
        start(true);
        assertEquals(1, windows.getViews().size());
    }

    @Test
    public void aClosedConfigCachesNothingSendsNoReportAndShowsNoAd() throws Exception {
        start(false);
        assertFalse(RewardManager.rewardEnabled);
        // 0 is also the cache's answer for a missing key, so this shows nothing was cached under
        // key 1.
        assertEquals(0, RangeConfigCache.getInstance().getRangeValue(RangeConfigCache.TYPE_PROBABILITY, "1"), 0);
        // No line is waiting from the server, because start sent no report.
        assertFalse(serverOut.ready());
        RewardManager.showAd(context, null);
        assertEquals(-1, SpHelper.getInt(context, PrefKeys.currentProbabilityCountKey, -1));
    }
}
