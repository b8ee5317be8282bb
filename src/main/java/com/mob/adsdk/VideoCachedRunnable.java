/*
 * Delivers the video-cached event for the loader's adId to its listener when run.
 */
package com.mob.adsdk;

public class VideoCachedRunnable implements Runnable {public final VideoLoader loader;
public VideoCachedRunnable(VideoLoader loader) {
this.loader = loader;}
@Override
public void run() {
loader.listener.onVideoCached(loader.adId);}}
