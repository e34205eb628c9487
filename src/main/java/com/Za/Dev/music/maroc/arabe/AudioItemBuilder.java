/*
 * Mutable holder of AudioItem fields that build() hands to the AudioItem constructor. It either
 * starts from empty defaults or copies an existing item, so a caller can change one field such as
 * url and rebuild.
 */
package com.Za.Dev.music.maroc.arabe;

public final class AudioItemBuilder
{
    String id;
    String url;
    String title;
    SourceType sourceType;
    String subtitle;
    String artworkUrl;
    String tag;
    int duration;

    public AudioItemBuilder()
    {
        // Text fields start empty rather than null, the source type is URI and duration is zero.
        this.id = "";
        this.url = "";
        this.title = "";
        this.sourceType = SourceType.URI;
        this.subtitle = "";
        this.artworkUrl = "";
        this.tag = "";
        this.duration = 0;
    }

    public AudioItemBuilder(AudioItem item)
    {
        // The item must be non-null, because each field is read from it directly.
        this.id = item.id;
        this.url = item.url;
        this.title = item.title;
        this.sourceType = item.sourceType;
        this.subtitle = item.subtitle;
        this.artworkUrl = item.artworkUrl;
        this.tag = item.tag;
        this.duration = item.duration;
    }
    
    public AudioItem build()
    {
        return new AudioItem(this);
    }
}
