package com.mob.adsdk;

import adcore.util.ActivityUtil;

public class VideoErrorRunnable implements Runnable {public final VideoLoader loader;public final String message;public VideoErrorRunnable(VideoLoader loader,String message){this.loader=loader;this.message=message;}
@Override
public void run() {
if (loader.listener != null && ActivityUtil.isAlive(loader.activity)) {
loader.activity.runOnUiThread(new Runnable(){@Override public void run(){
loader.listener.onLoadError(loader.adId, message);}});}}}
