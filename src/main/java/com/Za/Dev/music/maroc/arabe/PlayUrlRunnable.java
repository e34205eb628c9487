/*
 * Runnable that, when run, asks the AudioService to play the URL it was created with.
 */
package com.Za.Dev.music.maroc.arabe;

final class PlayUrlRunnable implements Runnable
{
    final AudioService service;
    final String url;

    PlayUrlRunnable(AudioService service, String url)
    {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run()
    {
        service.playUrl(url);
    }
}
