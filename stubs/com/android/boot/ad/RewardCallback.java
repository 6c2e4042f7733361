// Stand-in for the ad layer's reward-video callback.
package com.android.boot.ad;

public interface RewardCallback {
    void onReward();

    void onFailed();
}
