/*
 * Reacts to a resolved stream URL by updating the service's current item and scheduling a retry,
 * with a delay and attempt limit chosen by whether the device is on Wi-Fi. A usable original URL
 * counts as success and starts the progress ticker. Otherwise the resolved URL is tried,
 * retryCount grows and the longer maximum wait applies. In every case pending retries are cleared,
 * and onResolveFinished runs last.
 */
package com.Za.Dev.music.maroc.arabe;

final class ServiceResolveListener implements ResolveCallback
{
    final AudioService service;

    ServiceResolveListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onResolved(String originalUrl, String resolvedUrl)
    {
        // The baseline is 10 s, raised to the minimum wait only when that is at least 10000 ms.
        // For example, a minWait of 5000 leaves 10000, while 15000 gives 15000.
        long delayMs = 10000;

        boolean isWifi = ConnectivityHelper.isWifi(service);

        long minWait;
        if(isWifi)
        {
            minWait = AudioService.WIFI_MIN_WAIT;
        }
        else
        {
            minWait = AudioService.MOBILE_MIN_WAIT;
        }
        if(minWait >= 10000)
        {
            delayMs = minWait;
        }

        // An original URL is usable when it is non-null, non-empty and not "unspecified" in any
        // letter case.
        if(originalUrl != null && !"".equals(originalUrl) && !"unspecified".equalsIgnoreCase(originalUrl))
        {
            if((service.currentItem == null) || !originalUrl.equals(service.currentItem.getUri()))
            {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = originalUrl;
                service.currentItem = builder.build();
                service.notifyItemChanged(service.currentItemSnapshot());
                service.updateNotification();
            }
            service.startProgressTicker();
        }
        else
        {
            if(resolvedUrl != null && !"".equals(resolvedUrl) && !"unspecified".equalsIgnoreCase(resolvedUrl)
                    && ((service.currentItem == null) || !resolvedUrl.equals(service.currentItem.getUri())))
            {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = resolvedUrl;
                service.currentItem = builder.build();
                service.notifyItemChanged(service.currentItemSnapshot());
                service.updateNotification();
            }

            // Only this branch increments retryCount, so fallbacks move toward the attempt limit
            // and successes never do.
            service.retryCount++;

            if(isWifi)
            {
                delayMs = AudioService.WIFI_MAX_WAIT;
            }
            else
            {
                delayMs = AudioService.MOBILE_MAX_WAIT;
            }
            // The delay is capped at 60 s: a maximum wait of 90000 becomes 60000, and 45000 is
            // kept.
            if(delayMs > 60000)
            {
                delayMs = 60000;
            }
        }

        // The pending retry is cleared even when none is scheduled below, which happens once
        // retryCount has reached maxAttempts.
        service.clearPendingRetry();

        int maxAttempts;
        if(isWifi)
        {
            maxAttempts = AudioService.WIFI_MAX_ATTEMPTS;
        }
        else
        {
            maxAttempts = AudioService.MOBILE_MAX_ATTEMPTS;
        }

        // With a limit of 3, retries are scheduled for counts 0 to 2 and none at 3. currentItem
        // must be non-null here for getId.
        if(service.retryCount < maxAttempts)
        {
            service.scheduleRetry(service.currentItem.getId(), delayMs);
        }

        service.onResolveFinished();
    }    
}
