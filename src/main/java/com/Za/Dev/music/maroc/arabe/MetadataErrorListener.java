/*
 * Decides what happens when stream metadata comes back after a playback problem. Missing or empty
 * metadata and an offline stream each post an error. Otherwise the first failure schedules a
 * retry, and a failure that has already happened posts an error.
 */
package com.Za.Dev.music.maroc.arabe;

final class MetadataErrorListener implements MetadataListener
{
    final AudioService service;

    MetadataErrorListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onMetadata(StreamMetadata metadata)
    {
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            service.postError(service.getString(R.string.error_accessing_audio_file));
            return;
        }

        if(!metadata.isOnline())
        {
            service.postError(service.getString(R.string.shoutcast_stream_offline));
            return;
        }

        // On the first failure, retryRunnable is posted 100 ms out. The player is then stopped,
        // marked Stopped and fixAudioItem adjusts the item.
        if(!service.playbackFailed)
        {
            service.handler.postDelayed(service.retryRunnable, 100);
            service.player.stop();
            service.state = PlaybackState.Stopped;
            service.fixAudioItem();
        }
        else
        {
            service.postError(service.getString(R.string.error_accessing_audio_file));
        }
    }
}
