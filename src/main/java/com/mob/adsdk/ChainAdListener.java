/*
 * Relays one splash provider's events to a SplashLoadCallback and, on error, restarts the splash
 * chain when retries remain. The retryable and finished one-element arrays are shared with the
 * creator, so a flag set on one side is seen by the other. Load, click, show and error are
 * reported to EventReporter before the finished check, so late events are still reported while the
 * callback stays silent.
 */
package com.mob.adsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import adcore.provider.AdProvider;
import adcore.constant.AdType;
import adcore.log.Logger;
import adcore.config.AdSettings;
import adcore.core.EventReporter;
import adcore.core.ConfigManager;
import adcore.util.ActivityUtils;
import adcore.util.AdIds;
import adcore.util.StringCodec;

public class ChainAdListener implements AdProvider.SplashListener {public final AdSdk adSdk;public final AdSettings.AdSource provider;public final boolean[] retryable;public final String adId;public final String posId;public final boolean[] finished;public final Runnable timeoutTask;public final AdSdk.SplashLoadCallback listener;public final Activity activity;public final int retryCount;public final long retryDeadline;public final ViewGroup container;public final View customLogo;public final long splashDeadline;
public ChainAdListener(AdSdk adSdk,AdSettings.AdSource provider,boolean[] retryable,String adId,String posId,boolean[] finished,Runnable timeoutTask,AdSdk.SplashLoadCallback listener,Activity activity,int retryCount,long retryDeadline,ViewGroup container,View customLogo,long splashDeadline){this.adSdk=adSdk;this.provider=provider;this.retryable=retryable;this.adId=adId;this.posId=posId;this.finished=finished;this.timeoutTask=timeoutTask;this.listener=listener;this.activity=activity;this.retryCount=retryCount;this.retryDeadline=retryDeadline;this.container=container;this.customLogo=customLogo;this.splashDeadline=splashDeadline;}
@Override
public void onAdLoad(final AdProvider.SplashAd ad) {
Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+""+provider.getEcpm());
// Any successful event clears retryable, so a later onError from this provider ends in a callback
// error instead of a new attempt.
retryable[0]=false;
EventReporter.getInstance().reportWithEcpm(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),6,0,null,"",provider.getEcpm());
if (finished[0]) {
return;}
// Removing timeoutTask keeps the timeout from also firing once the provider has answered; the
// callback is then posted to the UI thread only while the activity is alive.
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdLoaded(adId, ad);}});}}
@Override
public void onAdClick() {
Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+"");
retryable[0]=false;
EventReporter.getInstance().report(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),2,0,null);
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdClick(adId);}});}}
@Override
public void onAdDismiss() {
Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+"");
retryable[0]=false;
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdDismiss(adId);}});}}
@Override
public void onAdShow() {
Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+"");
retryable[0]=false;
EventReporter.getInstance().report(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),1,0,null);
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdShow(adId);}});}}
@Override
public void onError(final int code, String s) {
// The log and the listener get the sanitized text, while reportError and EventReporter receive the
// raw s.
final String message=adSdk.sanitizeId(s);
Logger.debug(AdSdk.TAG, StringCodec.decode("")+code+StringCodec.decode("")+message+""+provider.getProviderName()+"");
adSdk.reportError(AdType.SPLASH,posId,provider,adId,code,s);
EventReporter.getInstance().report(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),4,code,s);
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
// retry the splash chain with a fresh request id while attempts and time remain
if (retryable[0]&&retryCount>1&&System.currentTimeMillis()<retryDeadline&&ConfigManager.getInstance().hasProviders(posId,adSdk.adProviders.keySet())) {
// All four conditions must hold: no earlier success, more than one attempt left, time before
// retryDeadline, and ConfigManager still listing providers for posId among the registered ones.
// Clearing retryable first stops this listener from launching a second retry. With retryCount 3
// the chain restarts with 2, and the attempt holding 1 passes its error to the listener.
retryable[0]=false;
// The retry gets a new id from AdIds.generate() but the same listener and deadlines, so its events
// reach the caller under that new id.
adSdk.loadSplashInternal(activity,AdIds.generate(),posId,container,customLogo,splashDeadline,listener,retryCount-1,retryDeadline);
} else if (listener!=null&&ActivityUtils.isAlive(activity)) {
// Reached when no retry applies; the error carries this attempt's adId and the sanitized message.
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onError(adId, code, message);}});}}}
