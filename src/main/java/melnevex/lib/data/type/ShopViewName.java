package melnevex.lib.data.type;

/**
 * The shop pages a reader can ask the app to open.
 */
public enum ShopViewName {
    Book,
    Magazine,
    Audio
}
