package melnevex.lib.analytic;

/**
 * A message that AnalyticEvents hands to its observers: what happened (the type) and what it
 * carries. Names that tell of the same happening share one type.
 */
public class AnalyticsEvent {

    public static final int TYPE_LOGIN = 1;
    public static final int LOGGED_IN = TYPE_LOGIN;
    public static final int LOGOUT = 2;
    public static final int LOGGED_OUT = LOGOUT;
    public static final int FOLLOW = 3;
    public static final int UNFOLLOW = FOLLOW;
    public static final int FOLLOW_CHANGED = FOLLOW;
    public static final int PARENTAL_CONTROL_CHANGED = 6;
    public static final int EVENT_PARENTAL_CONTROL = PARENTAL_CONTROL_CHANGED;
    public static final int PARENTAL_CONTROL_ENABLED = 7;
    public static final int REFRESH = 8;
    public static final int EVENT_REFRESH = REFRESH;
    public static final int TYPE_REFRESH = REFRESH;
    public static final int EVENT_ON_REFRESHING = REFRESH;
    public static final int RELOAD = REFRESH;
    public static final int DATA_CHANGED = 9;
    public static final int CONTENT_UPDATED = DATA_CHANGED;
    public static final int EVENT_UPDATE = DATA_CHANGED;
    public static final int TYPE_UPDATED = DATA_CHANGED;
    public static final int EVENT_SYNC = 10;
    public static final int EVENT_CLEAR = 11;
    /** A reader is opening, so an audio sample that plays stops. */
    public static final int STOP_AUDIO_SAMPLE = 12;
    public static final int EVENT_STOP_AUDIO = STOP_AUDIO_SAMPLE;
    /** The audio player service has stopped. */
    public static final int TYPE_STOPPED = 13;
    /** The answer to a runtime permission request (14) carries the request's result. */
    public static final int BADGE_COUNT_CHANGED = 15;
    public static final int CONTENT_WARNING_DECLINED = 16;
    public static final int MEDIA_BUTTON = 17;
    public static final int OPEN_SEARCH = 18;
    public static final int REQUEST_SEARCH = OPEN_SEARCH;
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

    public int getEventType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
