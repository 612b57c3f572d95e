/*
 * Turns JSON text into typed values: a subclass defines parseCore for one JSONObject, and parse
 * applies it to a whole document. The list converters wrap this converter in a new one that reads
 * a named array ("d", "GetBookInfosResult" or "GetMagazineIssueInfosResult") from the top-level
 * object and runs the outer parseCore on each element. JSONExceptions from parse and the public
 * parseArray are rethrown as ParseException2, so callers handle one checked exception.
 */
package melnevex.lib.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConverter2<E> {

    public JsonConverter2<List<E>> listConverter() {
        return new JsonConverter2<List<E>>() {
            @Override
            protected List<E> parseCore(JSONObject json) throws JSONException {
                return parseList(json);
            }

            protected List<E> parseList(JSONObject json) throws JSONException {
                // JsonConverter2.this reaches the outer element converter; this inner object's own
                // parseCore returns whole lists, not elements.
                return JsonConverter2.this.parseArray(json, "d");
            }
        };
    }
    
    
    
    public JsonConverter2<List<E>> listConverterBookInfoV3() {
        return new JsonConverter2<List<E>>() {
            @Override
            protected List<E> parseCore(JSONObject json) throws JSONException {
                return parseList(json);
            }

            protected List<E> parseList(JSONObject json) throws JSONException {
                return JsonConverter2.this.parseArray(json, "GetBookInfosResult");
            }
        };
    }
    
    
    
    public JsonConverter2<List<E>> listConverterMagazineInfoV3() {
        return new JsonConverter2<List<E>>() {
            @Override
            protected List<E> parseCore(JSONObject json) throws JSONException {
                return parseList(json);
            }

            protected List<E> parseList(JSONObject json) throws JSONException {
                return JsonConverter2.this.parseArray(json, "GetMagazineIssueInfosResult");
            }
        };
    }

    protected abstract E parseCore(JSONObject json) throws JSONException;

    public E parse(String content) throws ParseException2 {
        try {
            return parseCore(new JSONObject(content));
        } catch (JSONException e) {
            throw new ParseException2(e);
        }
    }

    private List<E> parseArray(JSONObject jobj, String name) throws JSONException {
        List<E> items = new ArrayList<E>();
        // getJSONArray throws when the key is missing or not an array, and getJSONObject throws on
        // any element that is not an object, so one bad element fails the whole list. Results keep
        // the array's order, and an empty array yields an empty list.
        JSONArray arr = jobj.getJSONArray(name);
        for (int ii = 0; ii < arr.length(); ii++) {
            items.add(parseCore(arr.getJSONObject(ii)));
        }
        return items;
    }

    public List<E> parseArray(String jsonStr, String arrName) throws ParseException2 {
        try {
            JSONObject json = new JSONObject(jsonStr);
            return parseArray(json, arrName);
        } catch (JSONException e) {
            throw new ParseException2(e);
        }
    }

}
