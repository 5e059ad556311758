/*
 * Builds and shows one AlertDialog per showResult call, with the message chosen by isLimit. The
 * claim button passes the configured reward to the host's callback.
 */
package com.velnelin.domestic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The result dialog of showAd: the next reward to claim, or the note that today's limit is reached. */
public class RewardDialog {
    private final Context context;
    private final boolean isLimit;
    private final RewardCallback cb;

    public RewardDialog(Context context, boolean isLimit, RewardCallback cb) {
        this.context = context;
        this.isLimit = isLimit;
        this.cb = cb;
    }

    /**
     * Only an Activity that is not finishing can host the dialog; an application context gives
     * false.
     */
    public boolean canShowReward() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public void showResult() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (isLimit) {
            builder.setMessage("Today's reward limit is reached.")
                .setNegativeButton("Close", null);
        } else {
            int totalCount = SpHelper.getInt(context, PrefKeys.currentTotalCountKey, 0);
            // Looks one claim ahead: with 1 claim stored the key is "2", and RewardManagerTest
            // expects a reward of 0.125 there to show as 13 coins.
            final double reward = RangeConfigCache.getInstance()
                .getRangeValue(RangeConfigCache.TYPE_REWARD, String.valueOf(totalCount + 1));
            builder.setMessage("You won " + RewardManager.multiplyToInt(reward, 100d) + " coins!")
                .setPositiveButton("Claim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the double as text, so 0.35 becomes "0.35", the form the test
                        // then books through applyReward.
                        cb.onReward(String.valueOf(reward));
                    }
                });
        }
        builder.show();
    }
}
