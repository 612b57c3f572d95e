package melnevex.lib.event;

/** Posted on the EventBus when the app must restart its main screen. */
public class RestartEvent {
}
