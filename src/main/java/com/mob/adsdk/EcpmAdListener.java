/*
 * Relays a single splash provider's events to a SplashLoadCallback with no retry, so an error
 * always reaches the listener unless finished is already set. Load, click, show and error are
 * reported to EventReporter before the finished check, while dismiss is only logged. The finished
 * array is shared with the creator, and every event that passes that check removes timeoutTask
 * from the main handler before posting to the UI thread.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.provider.AdProvider;
import adcore.constant.AdType;
import adcore.log.Logger;
import adcore.config.AdSettings;
import adcore.core.EventReporter;
import adcore.util.ActivityUtils;
import adcore.util.StringCodec;

public class EcpmAdListener implements AdProvider.SplashListener {public final AdSdk adSdk;public final AdSettings.AdSource provider;public final String adId;public final String posId;public final boolean[] finished;public final Runnable timeoutTask;public final AdSdk.SplashLoadCallback listener;public final Activity activity;public EcpmAdListener(AdSdk adSdk,AdSettings.AdSource provider,String adId,String posId,boolean[] finished,Runnable timeoutTask,AdSdk.SplashLoadCallback listener,Activity activity){this.adSdk=adSdk;this.provider=provider;this.adId=adId;this.posId=posId;this.finished=finished;this.timeoutTask=timeoutTask;this.listener=listener;this.activity=activity;}
@Override
public void onAdLoad(final AdProvider.SplashAd ad) {Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+""+ad.getECPM());
// The eCPM reported here comes from the loaded ad through getECPM, not from the configured
// source's getEcpm.
EventReporter.getInstance().reportWithEcpm(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),6,0,null,"",ad.getECPM());
if (finished[0]) {
return;}
// Removing timeoutTask keeps the timeout from firing as well once a provider answer is accepted;
// the callback is posted only while the activity is alive.
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdLoaded(adId, ad);}});}}
@Override
public void onAdClick() {
Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+"");
EventReporter.getInstance().report(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),2,0,null);
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdClick(adId);}});}}
@Override
public void onAdDismiss() {
Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+"");
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdDismiss(adId);}});}}
@Override
public void onAdShow() {
Logger.debug(AdSdk.TAG, StringCodec.decode("")+provider.getProviderName()+"");
EventReporter.getInstance().report(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),1,0,null);
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdShow(adId);}});}}
@Override
public void onError(final int code, String s) {
// The log and the listener get the sanitized message; reportError and EventReporter get the raw s.
final String message=adSdk.sanitizeId(s);
Logger.debug(AdSdk.TAG, StringCodec.decode("")+code+StringCodec.decode("")+message+""+provider.getProviderName()+"");
adSdk.reportError(AdType.SPLASH,posId,provider,adId,code,s);
EventReporter.getInstance().report(adId, AdType.SPLASH,posId,provider.getProviderName(),provider.getPlacementId(),4,code,s);
if (finished[0]) {
return;}
adSdk.mainHandler.removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtils.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onError(adId, code, message);}});}}}
