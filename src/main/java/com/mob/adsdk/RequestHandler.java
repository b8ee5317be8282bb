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
public void onResponse(HttpRequest resp, HttpResponse<ApiResponse> result) {if(!result.isSuccessful()){
Logger.error(AdSdk.TAG, StringCodec.decode("")+ result.code());
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId,loader.provider.getProviderName(),loader.provider.getPlacementId(),9,result.code(),null);}else{ApiResponse resource = result.body();if(resource == null){
Logger.error(AdSdk.TAG, StringCodec.decode(""));
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId,loader.provider.getProviderName(),loader.provider.getPlacementId(),9,-100,null);}else{if(resource.getCode() != 0){
Logger.error(AdSdk.TAG, StringCodec.decode("")+resource.getCode()+StringCodec.decode("")+resource.getMessage());
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId,loader.provider.getProviderName(),loader.provider.getPlacementId(),9,resource.getCode(),resource.getMessage());}else{onSuccess.run();}
}
}
VideoLoader.setFinished(loader, true);
if (VideoLoader.isFinished(loader) && !VideoLoader.isClosed(loader) && loader.listener != null && ActivityUtils.isAlive(loader.activity)) {
loader.listener.onAdClose(loader.adId);}}
@Override
public void onFailure(HttpRequest resp, Throwable t) {if(!resp.isCanceled()){
Logger.error(AdSdk.TAG, StringCodec.decode("")+t.getMessage());
}
EventReporter.getInstance().report(loader.adId,AdType.VIDEO,loader.slotId, loader.provider.getProviderName(),loader.provider.getPlacementId(),9,-101,t.getMessage());
VideoLoader.setFinished(loader, true);
if (VideoLoader.isFinished(loader) && !VideoLoader.isClosed(loader) && loader.listener != null && ActivityUtils.isAlive(loader.activity)) {
loader.listener.onAdClose(loader.adId);}}}
