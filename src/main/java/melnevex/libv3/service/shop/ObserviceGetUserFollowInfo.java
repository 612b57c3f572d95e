/*
 * Fetches the user's follow data, filtered by a list of byte type codes supplied by the caller.
 * The body carries the shared token context, an "optionalParams" key holding null, and the type
 * codes as an array. The class also exposes name strings, dotted suffix strings and the byte codes
 * 1 to 4, one per followable kind.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObserviceGetUserFollowInfo extends BaseMelnevexRequest<GetUserFollowRequestResult> {
    /**
     * Plain names for the four followable kinds: author, publisher, magazine category and book
     * category.
     */
    public final static String StrAuthor = "Author";
    public final static String StrPublisher = "Publisher";
    public final static String StrMagazineCategory = "MagazineCategory";
    public final static String StrBookCategory = "BookCategory";

    /**
     * Dot-prefixed suffix strings. Author and publisher variants end in ".sub", and publisher has
     * separate book and magazine forms.
     */
    public final static String StrAuthor_Request = ".item_of_categories_fake.author.sub";
    public final static String StrPublisherBook_Request = ".item_of_categories_fake.publisherbook.sub";
    public final static String StrPublisherMagazine_Request = ".item_of_categories_fake.publishermagazine.sub";
    public final static String StrMagazineCategory_Request = ".item_of_categories_magazine";
    public final static String StrBookCategory_Request = ".item_of_categories_book";

    /**
     * Byte codes 1 to 4, matching the Byte element type of the list passed to the constructor.
     */
    public final static byte BookCategory = 1;
    public final static byte MagazineCategory = 2;
    public final static byte Author = 3;
    public final static byte Publisher = 4;

    private List<Byte> _type;

    /**
     * The list reference is stored as is, so changes the caller makes before execution are sent. A
     * null list throws at toArray.
     */
    public ObserviceGetUserFollowInfo(String url, String appcode, List<Byte> type) {
        super(url, GetUserFollowRequestResult.class, appcode);
        this._type = type;
    }

    @Override
    public GetUserFollowRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokencontext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokencontext);
        // HashMap accepts null values, so the "optionalParams" key is present in the body with a
        // null value.
        params.put("optionalParams", null);


        // toArray turns the List<Byte> into an Object[] of Byte values. For example, [1, 3]
        // becomes {1, 3}, and an empty list becomes an empty array.
        params.put("type", _type.toArray());
        final GetUserFollowRequestResult objectResult = getCustomHeaderRest().postForObject(getUrl(), params, GetUserFollowRequestResult.class);
        return objectResult;
    }
}
