/*
 * Runs a timed splash load for one placement. With time left and a living activity, it either
 * races the regular provider chain against every bidding source and lets pickBestSplash choose,
 * or, with no bidding sources, loads the chain alone and shows its ad at once. Arrays shared by
 * all callbacks hold the state: responses and ids collect each slot's ad or AdException and
 * request id, and winIndex holds the chosen slot. Click, dismiss and show reach the listener only
 * from the winning slot.
 */
package com.mob.adsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import adcore.provider.AdProvider;
import adcore.log.Logger;
import adcore.config.AdSettings;
import adcore.core.AdException;
import adcore.core.ConfigManager;
import adcore.util.ActivityUtils;
import adcore.util.AdIds;
import adcore.util.StringCodec;

import java.util.List;

public class SplashLoader implements Runnable {public final AdSdk adSdk;public final long startTime;public final int timeout;public final AdSdk.SplashAdListener listener;public final Activity activity;public final String adId;public final String posId;public final ViewGroup container;public final View customLogo;
public SplashLoader(AdSdk adSdk,long startTime,int timeout,AdSdk.SplashAdListener listener,Activity activity,String adId,String posId,ViewGroup container,View customLogo){this.adSdk=adSdk;this.startTime=startTime;this.timeout=timeout;this.listener=listener;this.activity=activity;this.adId=adId;this.posId=posId;this.container=container;this.customLogo=customLogo;}
@Override
public void run(){long currentTime=System.currentTimeMillis();
// The deadline is startTime plus timeout; startTime 1000 and timeout 3000 fail with -10001 at 4000
// or later. When the activity is no longer alive, neither branch below runs and no callback fires.
if (startTime+timeout<=currentTime) {
Logger.error(AdSdk.TAG, StringCodec.decode(""));
if (listener!=null&&ActivityUtils.isAlive(activity)) {
listener.onError(adId, -10001, StringCodec.decode(""));}} else {
if (ActivityUtils.isAlive(activity)) {
final List<AdSettings.AdSource> usable=ConfigManager.getInstance().getBiddingSources(posId,adSdk.adProviders.keySet());
if (usable!=null&&!usable.isEmpty()) {
// one slot per bidding provider, the last slot for the regular chain
final Object[] responses=new Object[usable.size()+1];
final String[] ids=new String[usable.size()+1];
// winIndex starts at -1, so no slot forwards events until pickBestSplash sets a winner; with two
// bidding sources the arrays hold three slots and chainIndex is 2.
final int []winIndex={-1};
final int chainIndex=usable.size();
// The chain keeps the caller's adId, gets a retry count of 5 and a retry deadline 1500 ms from
// now, while the ad itself keeps the overall startTime plus timeout deadline.
adSdk.loadSplashInternal(activity,adId,posId,container,customLogo,startTime+timeout,new AdSdk.SplashLoadCallback(){@Override public void onAdLoaded(String adId,AdProvider.SplashAd ad){
responses[chainIndex]=ad;
ids[chainIndex]=adId;
adSdk.pickBestSplash(activity,container,responses,ids,winIndex,listener);}@Override public void onAdClick(String adId){
if (winIndex[0]==chainIndex) {
if (listener!=null) {
listener.onAdClick(adId);}}}@Override public void onAdDismiss(String adId){
if (winIndex[0]==chainIndex) {
if (listener!=null) {
listener.onAdDismiss(adId);}}}@Override public void onAdShow(String adId){
if (winIndex[0]==chainIndex) {
if (listener!=null) {
listener.onAdShow(adId);}}}@Override public void onError(String adId,int code,String message){
// An error before any result fills the slot with an AdException so pickBestSplash can weigh it; an
// error after the slot holds a result goes to the listener only if this slot won.
if (responses[chainIndex]==null) {
responses[chainIndex]=new AdException(code,message);
ids[chainIndex]=adId;
adSdk.pickBestSplash(activity,container,responses,ids,winIndex,listener);} else if (winIndex[0]==chainIndex) {
if (listener!=null) {
listener.onError(adId, code, message);}}}},5,currentTime+1500L);
for (int i=0;i<usable.size();i++) {
final AdSettings.AdSource provider=usable.get(i);
final int index=i;
// Each bidding source gets its own fresh id from AdIds.generate() and writes only to its own
// index.
adSdk.loadSplashProvider(provider,activity,AdIds.generate(),posId,container,customLogo,startTime+timeout,new AdSdk.SplashLoadCallback(){@Override public void onAdLoaded(String adId,AdProvider.SplashAd ad){
responses[index]=ad;
ids[index]=adId;
adSdk.pickBestSplash(activity,container,responses,ids,winIndex,listener);}@Override public void onAdClick(String adId){
if (winIndex[0]==index) {
if (listener!=null) {
listener.onAdClick(adId);}}}@Override public void onAdDismiss(String adId){
if (winIndex[0]==index) {
if (listener!=null) {
listener.onAdDismiss(adId);}}}@Override public void onAdShow(String adId){
if (winIndex[0]==index) {
if (listener!=null) {
listener.onAdShow(adId);}}}@Override public void onError(String adId,int code,String message){
if (responses[index]==null) {
responses[index]=new AdException(code,message);
ids[index]=adId;
adSdk.pickBestSplash(activity,container,responses,ids,winIndex,listener);} else if (winIndex[0]==index) {
if (listener!=null) {
listener.onError(adId, code, message);}}}});}} else {
adSdk.loadSplashInternal(activity,adId,posId,container,customLogo,startTime+timeout,new AdSdk.SplashLoadCallback(){@Override public void onAdLoaded(String adId,AdProvider.SplashAd ad){
// Without bidding there is nothing to compare, so the loaded ad is shown in the container right
// away and onAdLoad follows.
ad.show(activity,container);
if (listener!=null) {
listener.onAdLoad(adId);}}@Override public void onAdClick(String adId){
if (listener!=null) {
listener.onAdClick(adId);}}@Override public void onAdDismiss(String adId){
if (listener!=null) {
listener.onAdDismiss(adId);}}@Override public void onAdShow(String adId){
if (listener!=null) {
listener.onAdShow(adId);}}@Override public void onError(String adId,int code,String message){
if (listener!=null) {
listener.onError(adId, code, message);}}},5,currentTime+1500L);}}}}}
