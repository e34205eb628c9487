/*
 * Handles a periodic stream metadata refresh. It cancels any pending refresh and prepares the
 * fallback track when the metadata or its URL is missing. Otherwise it updates the current item's
 * URL if it changed, then schedules the next refresh with a delay that depends on the connection
 * type.
 */
package com.Za.Dev.music.maroc.arabe;

final class MetadataRefreshListener implements MetadataListener
{
    final AudioService service;

    MetadataRefreshListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onMetadata(StreamMetadata metadata)
    {
        // Cancelling first means that when metadata or its URL is missing, no further refresh is
        // scheduled from this listener.
        service.cancelPendingRefresh();
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            // With empty metadata and no fallback track, the method returns with nothing queued.
            if(service.fallbackTrack != null)
            {
                service.prepareUrl(service.fallbackTrack.getUri());
            }
            else
            {
                return;
            }
        }
        else
        {
            String audioUrl = metadata.getUrl();
            if(audioUrl == null || "".equals(audioUrl))
            {
                if(service.fallbackTrack != null)
                {
                    service.prepareUrl(service.fallbackTrack.getUri());
                }
            }
            else
            {
                // Only a changed URL rebuilds the item, notifies listeners and updates the
                // notification; an unchanged URL skips these but still reschedules.
                if((service.currentItem == null) || !audioUrl.equals(service.currentItem.getUri()))
                {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.url = audioUrl;
                    service.currentItem = builder.build();
                    service.notifyItemChanged(service.currentItemSnapshot());
                    service.updateNotification();
                }

                long delay;
                // Wi-Fi uses WIFI_DELAY, and any other connection uses MOBILE_DELAY.
                if(ConnectivityHelper.isWifi(service))
                {
                    delay = AudioService.WIFI_DELAY;
                }
                else
                {
                    delay = AudioService.MOBILE_DELAY;
                }
                service.scheduleRefresh(service.currentItem.getId(), delay);
            }
        }
    }
}
