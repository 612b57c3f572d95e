/*
 * Callback for showing the chosen speed label by name.
 */
package melnevex.lib.v3.audio.player;

public interface setTextSpeedListener {
    void setTextSpeed(String name);

    @Deprecated
    void setText1x();

    @Deprecated
    void setText2x();

    @Deprecated
    void setText3x();
}
