package melnevex.lib.screen;

/** The reading area measured by CheckerScreenActivity, in pixels, in both orientations. */
public class ScreenSize {

    public static int portraitWidth;
    public static int portraitHeight;
    public static int landscapeWidth;
    public static int landscapeHeight;
}
