/*
 * Posts an error with the stored code and message to the loader's listener on the activity's UI
 * thread, skipping it when there is no listener or the activity is no longer alive.
 */
package com.mob.adsdk;

import adcore.util.ActivityUtils;

public class VideoErrorRunnable implements Runnable {public final VideoLoader loader;public final int code;public final String message;public VideoErrorRunnable(VideoLoader loader,int code,String message){this.loader=loader;this.code=code;this.message=message;}
@Override
public void run() {
if (loader.listener != null && ActivityUtils.isAlive(loader.activity)) {
loader.activity.runOnUiThread(new Runnable(){@Override public void run(){
loader.listener.onError(loader.adId, code, message);}});}}}
