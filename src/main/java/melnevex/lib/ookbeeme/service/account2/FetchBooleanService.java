/*
 * A Boolean-typed AuthorizedService request whose result is whatever fetchBoolean returns;
 * fetchBoolean makes no network call and returns null.
 */
package melnevex.lib.ookbeeme.service.account2;

public class FetchBooleanService extends AuthorizedService<Boolean> {


    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        return fetchBoolean();
    }

    public FetchBooleanService(Class<Boolean> clazz, String url, AuthToken author) {
        super(clazz, url, author);
    }


    public Boolean fetchBoolean() throws Exception {


        return null;

    }
}
