/*
 * Hands the loaded reward video ad to the loader's listener under the loader's adId when run, with
 * no thread switch or checks of its own.
 */
package com.mob.adsdk;

import adcore.provider.AdProvider;

public class VideoLoadedRunnable implements Runnable {public final VideoLoader loader;public final AdProvider.RewardVideoAd loaded;
public VideoLoadedRunnable(VideoLoader loader,AdProvider.RewardVideoAd loaded){this.loader=loader;this.loaded=loaded;}
@Override
public void run() {
loader.listener.onAdLoaded(loader.adId, loaded);}}
