/*
 * Tells the loader's listener, when run, that the ad for its adId was shown.
 */
package com.mob.adsdk;

public class VideoShowRunnable implements Runnable {public final VideoLoader loader;
public VideoShowRunnable(VideoLoader loader) {
this.loader = loader;}
@Override
public void run() {
loader.listener.onAdShow(loader.adId);}}
