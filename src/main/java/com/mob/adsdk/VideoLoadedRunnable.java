package com.mob.adsdk;

import adcore.ad.AdApi;

public class VideoLoadedRunnable implements Runnable {public final VideoLoader loader;public final AdApi.VideoAd loaded;
public VideoLoadedRunnable(VideoLoader loader,AdApi.VideoAd loaded){this.loader=loader;this.loaded=loaded;}
@Override
public void run() {
loader.listener.onAdLoad(loader.adId, loaded);}}
