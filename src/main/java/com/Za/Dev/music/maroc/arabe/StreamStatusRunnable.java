/*
 * Runnable that, when run, asks the AudioService to check the stream status.
 */
package com.Za.Dev.music.maroc.arabe;

final class StreamStatusRunnable implements Runnable
{
    final AudioService service;

    StreamStatusRunnable(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        service.checkStreamStatus();
    }
}
