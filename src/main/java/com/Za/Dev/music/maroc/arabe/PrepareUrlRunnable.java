/*
 * Runnable that, when run, asks the AudioService to prepare the URL it was created with.
 */
package com.Za.Dev.music.maroc.arabe;

final class PrepareUrlRunnable implements Runnable
{
    final AudioService service;
    final String url;

    PrepareUrlRunnable(AudioService service, String url)
    {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run()
    {
        service.prepareUrl(url);
    }
}
