/*
 * Drives RewardManager through a test Activity with the config cache filled by hand, so only the
 * first test uses the network. Each test starts from TestState.reset and then checks the stored
 * counters after start, showAd or applyReward. The claim callback records the amount in claimed.
 */
package com.velnelin.domestic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {
    private final RangeConfigCache cache = RangeConfigCache.getInstance();
    private Activity activity;
    private String claimed;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private int pref(String key) {
        // -1 marks a value that was never stored.
        return SpHelper.getInt(activity, key, -1);
    }

    private void showAd() {
        RewardManager.showAd(activity, amount -> claimed = amount);
    }

    @Test
    public void startAdvancesOnlyANewDayAndAFailedConfigShowsNoAd() throws Exception {
        int port;
        // Takes a free port and closes it at once, so the config request finds no server there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApiUrls.packageUrl = "http://127.0.0.1:" + port + "/package";
        SpHelper.saveInt(activity, PrefKeys.todayEventCountKey, 3);
        RewardManager.start(activity);
        TestState.drainPool();
        // With no stored day, start sets the day to 1 and resets today's count from 3 to 0.
        assertEquals(1, pref(PrefKeys.whichDaysKey));
        assertEquals(0, pref(PrefKeys.todayEventCountKey));

        SpHelper.saveInt(activity, PrefKeys.todayEventCountKey, 2);
        RewardManager.start(activity);
        TestState.drainPool();
        // A second start on the same day leaves both the day and today's count of 2 unchanged.
        assertEquals(1, pref(PrefKeys.whichDaysKey));
        assertEquals(2, pref(PrefKeys.todayEventCountKey));

        cache.putRangeValue(RangeConfigCache.TYPE_PROBABILITY, "1", 100);
        // Although probability 1 is 100, the failed config means showAd shows nothing and leaves
        // its counter unset.
        showAd();
        assertFalse(RewardManager.rewardEnabled);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, pref(PrefKeys.currentProbabilityCountKey));
    }

    @Test
    public void showAdPicksTheDialogByProbabilityAndDailyLimit() {
        SpHelper.saveInt(activity, PrefKeys.whichDaysKey, 2);
        SpHelper.saveInt(activity, PrefKeys.currentTotalCountKey, 1);
        cache.putRangeValue(RangeConfigCache.TYPE_COIN, "2", 3);
        cache.putRangeValue(RangeConfigCache.TYPE_REWARD, "2", 0.125);
        cache.putRangeValue(RangeConfigCache.TYPE_PROBABILITY, "1", 100);
        cache.putRangeValue(RangeConfigCache.TYPE_PROBABILITY, "2", 0);
        // Probabilities under keys 1 to 3 are 100, 0 and 100, and the three showAd calls below
        // show a dialog, then nothing, then a dialog.
        cache.putRangeValue(RangeConfigCache.TYPE_PROBABILITY, "3", 100);

        showAd();
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reward.isShowing());
        assertEquals("You won 13 coins!", shadowOf(reward).getMessage().toString());

        showAd();
        // The second call adds no dialog, so only the first one has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        SpHelper.saveInt(activity, PrefKeys.todayEventCountKey, 3);
        // Today's count now equals day 2's limit of 3, so the limit message shows instead of a
        // reward.
        showAd();
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Today's reward limit is reached.", shadowOf(limit).getMessage().toString());
        // After three showAd calls the counter reads 4.
        assertEquals(4, pref(PrefKeys.currentProbabilityCountKey));
    }

    @Test
    public void aClaimedRewardIsBookedOnlyForTheConfiguredAmount() {
        SpHelper.saveInt(activity, PrefKeys.whichDaysKey, 1);
        cache.putRangeValue(RangeConfigCache.TYPE_COIN, "1", 5);
        cache.putRangeValue(RangeConfigCache.TYPE_REWARD, "1", 0.35);
        cache.putRangeValue(RangeConfigCache.TYPE_PROBABILITY, "1", 100);
        showAd();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click handler is posted to the main looper, so it runs only once the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.35", claimed);

        // 0.3 is not the configured 0.35, so nothing is booked: the claim count and the last show
        // time stay unset.
        RewardManager.applyReward(activity, "0.3");
        assertEquals(-1, pref(PrefKeys.currentTotalCountKey));
        assertEquals(-1L, SpHelper.getLong(activity, PrefKeys.lastShowTimeKey, -1));

        RewardManager.applyReward(activity, claimed);
        assertEquals(1, pref(PrefKeys.currentTotalCountKey));
        // 0.35 times 100 gives 35 coins.
        assertEquals(35, pref(PrefKeys.currentTotalCoinsKey));
        assertEquals(1, pref(PrefKeys.todayEventCountKey));
        assertTrue(SpHelper.getLong(activity, PrefKeys.lastShowTimeKey, 0) > 0);
    }
}
