package melnevex.lib.analytic.event;

import java.util.HashMap;

/** The properties of one logged event, by name. */
public class EventData extends HashMap<String, String> {
}
