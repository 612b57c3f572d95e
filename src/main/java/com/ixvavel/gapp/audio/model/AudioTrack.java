/*
 * Plain serializable holder for one audio track's display text (title, artist, caption), a local
 * path and a URL, and its playback state; every field is set and read through its own accessor
 * with no checks, so any field may be null until a caller sets it, and nothing here relates one
 * field to another.
 */
package com.ixvavel.gapp.audio.model;

import java.io.Serializable;

public class AudioTrack implements Serializable
{
    /**
     * Song title
     */
    private String title;

    /**
     * Song artist
     */
    private String artist;

    /**
     * Song local path
     */
    private String localPath;

    /**
     * Song url
     */
    private String url;

    /**
     * Track is playing
     */
    private boolean playing;
    /**
     * Track is Paused
     */
    private boolean paused;

    /**
     * Track caption
     */
    private String caption;

    /**
     * Song title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Song title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Song artist
     */
    public String getArtist()
    {
        return artist;
    }

    /**
     * Song artist
     */
    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Track is playing
     */
    public boolean isPlaying()
    {
        return playing;
    }

    /**
     * Track is playing
     */
    public void setPlaying(boolean playing)
    {
        this.playing = playing;
    }

    /**
     * Set independently of the playing flag; nothing here clears one when the other changes, so a
     * track can report both playing and paused unless callers keep the two in step.
     */
    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Track caption
     */
    public String getCaption() { return caption; }

    /**
     * Track caption
     */
    public void setCaption(String caption) { this.caption = caption; }
}
