package com.mob.adsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import adcore.ad.AdApi;
import adcore.constant.AdType;
import adcore.log.Logger;
import adcore.model.AdConfig;
import adcore.service.EventReporter;
import adcore.service.ProviderManager;
import adcore.util.ActivityUtil;
import adcore.util.IdUtil;
import adcore.util.StringCodec;

public class ChainAdListener implements AdApi.SplashListener {public final AdSdk adSdk;public final AdConfig.Provider provider;public final boolean[] retryable;public final String appId;public final String posId;public final boolean[] finished;public final Runnable timeoutTask;public final AdSdk.SplashLoadCallback listener;public final Activity activity;public final int retryCount;public final long retryDeadline;public final ViewGroup container;public final View view;public final long splashDeadline;
public ChainAdListener(AdSdk adSdk,AdConfig.Provider provider,boolean[] retryable,String appId,String posId,boolean[] finished,Runnable timeoutTask,AdSdk.SplashLoadCallback listener,Activity activity,int retryCount,long retryDeadline,ViewGroup container,View view,long splashDeadline){this.adSdk=adSdk;this.provider=provider;this.retryable=retryable;this.appId=appId;this.posId=posId;this.finished=finished;this.timeoutTask=timeoutTask;this.listener=listener;this.activity=activity;this.retryCount=retryCount;this.retryDeadline=retryDeadline;this.container=container;this.view=view;this.splashDeadline=splashDeadline;}
@Override
public void onAdLoad(final AdApi.SplashAd ad) {
Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+""+provider.getEcpm());
retryable[0]=false;
EventReporter.getInstance().reportWithEcpm(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),6,0,null,"",Integer.valueOf(provider.getEcpm()));
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onLoad2(appId, ad);}});}}
@Override
public void onAdClick() {
Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+"");
retryable[0]=false;
EventReporter.getInstance().report(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),2,0,null);
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdClick(appId);}});}}
@Override
public void onAdDismiss() {
Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+"");
retryable[0]=false;
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdDismiss(appId);}});}}
@Override
public void onAdShow() {
Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+"");
retryable[0]=false;
EventReporter.getInstance().report(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),1,0,null);
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdShow(appId);}});}}
@Override
public void onError(final int code, String s) {
final String message=AdSdk.sanitizeId(adSdk,s);
Logger.d(AdSdk.getTag(), StringCodec.decode("")+code+StringCodec.decode("")+message+""+provider.getName()+"");
AdSdk.callReportError(adSdk,AdType.SPLASH,posId,provider,appId,code,s);
EventReporter.getInstance().report(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),4,code,s);
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
// retry the splash chain with a fresh request id while attempts and time remain
if (retryable[0]&&retryCount>1&&System.currentTimeMillis()<retryDeadline&&ProviderManager.getInstance().hasProviders(posId,AdSdk.getAdProviders(adSdk).keySet())) {
retryable[0]=false;
AdSdk.callLoadSplash(adSdk,activity,IdUtil.newId(),posId,container,view,splashDeadline,listener,retryCount-1,retryDeadline);
} else if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onError(appId, code, message);}});}}}
