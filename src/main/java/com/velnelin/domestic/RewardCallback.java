/*
 * amount is the reward's double as text, such as "0.35".
 */
package com.velnelin.domestic;

/** Handed in by the host to showAd; told the amount when the user claims a reward. */
public interface RewardCallback {
    void onReward(String amount);
}
