package melnevex.lib.ui.interactive.listener;

import melnevex.lib.ui.interactive.BaseWidgetView;

/** The page that hosts widgets: a widget that the reader touches registers as the active one. */
public interface InteractionListenerRegistry {

    void addListener(BaseWidgetView widget);

    void removeListener(BaseWidgetView widget);
}
