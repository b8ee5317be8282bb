package com.mob.adsdk;

import android.app.Activity;

import adcore.ad.AdApi;
import adcore.constant.AdType;
import adcore.log.Logger;
import adcore.model.AdConfig;
import adcore.service.EventReporter;
import adcore.util.ActivityUtil;
import adcore.util.StringCodec;

public class EcpmAdListener implements AdApi.SplashListener {public final AdSdk adSdk;public final AdConfig.Provider provider;public final String appId;public final String posId;public final boolean[] finished;public final Runnable timeoutTask;public final AdSdk.SplashLoadCallback listener;public final Activity activity;public EcpmAdListener(AdSdk adSdk,AdConfig.Provider provider,String appId,String posId,boolean[] finished,Runnable timeoutTask,AdSdk.SplashLoadCallback listener,Activity activity){this.adSdk=adSdk;this.provider=provider;this.appId=appId;this.posId=posId;this.finished=finished;this.timeoutTask=timeoutTask;this.listener=listener;this.activity=activity;}
@Override
public void onAdLoad(final AdApi.SplashAd ad) {Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+""+ad.getECPM());
EventReporter.getInstance().reportWithEcpm(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),6,0,null,"",Integer.valueOf(ad.getECPM()));
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onLoad2(appId, ad);}});}}
@Override
public void onAdClick() {
Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+"");
EventReporter.getInstance().report(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),2,0,null);
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdClick(appId);}});}}
@Override
public void onAdDismiss() {
Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+"");
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdDismiss(appId);}});}}
@Override
public void onAdShow() {
Logger.d(AdSdk.getTag(), StringCodec.decode("")+provider.getName()+"");
EventReporter.getInstance().report(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),1,0,null);
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onAdShow(appId);}});}}
@Override
public void onError(final int i, String s) {
final String message=AdSdk.sanitizeId(adSdk,s);
Logger.d(AdSdk.getTag(), StringCodec.decode("")+i+StringCodec.decode("")+message+""+provider.getName()+"");
AdSdk.callReportError(adSdk,AdType.SPLASH,posId,provider,appId,i,s);
EventReporter.getInstance().report(appId, AdType.SPLASH,posId,provider.getName(),provider.getId(),4,i,s);
if (finished[0]) {
return;}
AdSdk.getMainHandler(adSdk).removeCallbacks(timeoutTask);
if (listener!=null&&ActivityUtil.isAlive(activity)) {
activity.runOnUiThread(new Runnable(){@Override public void run(){listener.onError(appId, i, message);}});}}}
