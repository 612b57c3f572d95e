package melnevex.lib.analytic;

/**
 * A message that AnalyticEvents hands to its observers: what happened (the type) and what it
 * carries.
 */
public class AnalyticsEvent {

    public static final int TYPE_LOGIN = 1;
    public static final int LOGOUT = 2;
    public static final int FOLLOW = 3;
    public static final int PARENTAL_CONTROL_CHANGED = 6;
    public static final int PARENTAL_CONTROL_ENABLED = 7;
    public static final int REFRESH = 8;
    public static final int DATA_CHANGED = 9;
    public static final int EVENT_SYNC = 10;
    public static final int EVENT_CLEAR = 11;
    /** A reader is opening, so an audio sample that plays stops. */
    public static final int STOP_AUDIO_SAMPLE = 12;
    /** The audio player service has stopped. */
    public static final int TYPE_STOPPED = 13;
    public static final int BADGE_COUNT_CHANGED = 15;
    public static final int CONTENT_WARNING_DECLINED = 16;
    public static final int MEDIA_BUTTON = 17;
    public static final int OPEN_SEARCH = 18;
    public static final int TYPE_STARTED = 20;
    public static final int TYPE_PAUSE = 21;
    public static final int TYPE_NEXT = 22;
    public static final int TYPE_PREVIOUS = 23;

    private final int type;
    private final Object data;

    public AnalyticsEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
