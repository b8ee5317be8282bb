/*
 * Handles the HTTP reply for a video loader on the given Looper: only a successful response whose
 * body has code 0 runs onSuccess. Every other outcome is reported to EventReporter with the HTTP
 * status, -100 for a missing body, the body's own code, or -101 for a transport failure. In all
 * cases the loader is then marked finished and, unless it was already closed, its listener gets
 * onAdClose.
 */
package com.mob.adsdk;

import android.os.Looper;

import adcore.constant.AdType;
import adcore.http.HttpCallback;
import adcore.http.HttpRequest;
import adcore.http.HttpResponse;
import adcore.log.Logger;
import adcore.model.ApiResponse;
import adcore.core.EventReporter;
import adcore.util.ActivityUtils;
import adcore.util.StringCodec;

public class RequestHandler extends HttpCallback<ApiResponse> {public final VideoLoader loader;public final Runnable onSuccess;public RequestHandler(VideoLoader loader , Looper looper, Runnable onSuccess){super(looper);this.loader = loader;this.onSuccess = onSuccess;}@Override
public void onResponse(HttpRequest request, HttpResponse<ApiResponse> response) {if(!response.isSuccessful()){
Logger.error(AdSdk.TAG, StringCodec.decode("")+ response.code());
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId,loader.provider.getProviderName(),loader.provider.getPlacementId(),9,response.code(),null);}else{ApiResponse body = response.body();if(body == null){
Logger.error(AdSdk.TAG, StringCodec.decode(""));
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId,loader.provider.getProviderName(),loader.provider.getPlacementId(),9,-100,null);}else{if(body.getCode() != 0){
Logger.error(AdSdk.TAG, StringCodec.decode("")+body.getCode()+StringCodec.decode("")+body.getMessage());
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId,loader.provider.getProviderName(),loader.provider.getPlacementId(),9,body.getCode(),body.getMessage());}else{onSuccess.run();}
}
}
// Runs after success and failure alike, so the close callback follows every completed request,
// provided the activity is still alive.
loader.finished = true;
if (!loader.closed && loader.listener != null && ActivityUtils.isAlive(loader.activity)) {
loader.listener.onAdClose(loader.adId);}}
@Override
public void onFailure(HttpRequest request, Throwable t) {if(!request.isCanceled()){
Logger.error(AdSdk.TAG, StringCodec.decode("")+t.getMessage());
}
// Reported even for a cancelled request, which only skips the log line above.
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId, loader.provider.getProviderName(),loader.provider.getPlacementId(),9,-101,t.getMessage());
loader.finished = true;
if (!loader.closed && loader.listener != null && ActivityUtils.isAlive(loader.activity)) {
loader.listener.onAdClose(loader.adId);}}}
