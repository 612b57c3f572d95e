/*
 * Declares tempo access and previous/next track navigation for a player.
 */
package melnevex.lib.v3.audio.player;

public interface ObAudioPlayer {
    float getTempo();
    void setTempo();
    void prevTrack();
    void nextTrack();

}
