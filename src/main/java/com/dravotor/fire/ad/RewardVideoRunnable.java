/*
 * Shared Runnable that, when run, requests a reward video through
 * AdManager.ShowRewardVideo(String) under a fixed name.
 */
package com.dravotor.fire.ad;

public class RewardVideoRunnable implements Runnable{
    public static final RewardVideoRunnable INSTANCE = new RewardVideoRunnable();

    private RewardVideoRunnable() {
    }

    @Override
    public final void run() {
        AdManager.ShowRewardVideo("rewared");
    }
}
