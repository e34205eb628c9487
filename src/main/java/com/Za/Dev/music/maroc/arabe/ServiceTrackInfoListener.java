/*
 * Applies resolved track info to the service by copying its URL into a rebuilt current item, then
 * notifying listeners and the notification.
 */
package com.Za.Dev.music.maroc.arabe;

final class ServiceTrackInfoListener implements TrackInfoCallback
{
    final AudioService service;

    ServiceTrackInfoListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo)
    {
        if(trackInfo != null && trackInfo != TrackInfo.empty())
        {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.url = trackInfo.getUrl();
            service.currentItem = builder.build();
            service.notifyItemChanged(service.currentItemSnapshot());
            service.updateNotification();
        }
        // This runs for null or empty track info too, so the finish step always follows a
        // callback.
        service.onTrackInfoFinished();
    }    
}
