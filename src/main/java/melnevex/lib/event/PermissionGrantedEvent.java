package melnevex.lib.event;

/** Posted on the EventBus once the permissions the app asked for are granted. */
public class PermissionGrantedEvent {
}
