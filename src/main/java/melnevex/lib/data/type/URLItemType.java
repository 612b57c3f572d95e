package melnevex.lib.data.type;

/**
 * The item type sent by name to the store's item-URL call.
 */
public enum URLItemType {
    Magazine,
    Book
}
