/*
 * Describes a comic's pages, metadata URL, info and viewer config. It is filled either by Jackson
 * through the annotated fields or by hand from an org.json object. toJson writes the same keys
 * back out in the shape the JSONObject constructor reads. Parsing problems are swallowed, so
 * malformed input yields a partly filled object rather than an exception.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicDetail {

    /**
     * Starts as an empty list so loadPages can append to it, and objects built by the JSON
     * constructor never return null from getPages.
     */
    @JsonProperty("pages")
    private List<PageInfo> pages = new ArrayList<PageInfo>();

    @JsonProperty("metadataUrl")
    private String metadataUrl;

    @JsonProperty("info")
    private ApiError info;

    @JsonProperty("viewerConfig")
    private RtlInfo viewerConfig;


    public ComicDetail() {
        super();
    }

    /**
     * Keys are read in order, and the first missing or mistyped key silently stops the rest. For
     * example, if info is absent, metadataUrl is already set but viewerConfig stays null and no
     * pages load.
     */
    public ComicDetail(JSONObject jobj) {
        try {
            this.metadataUrl = jobj.getString("metadataUrl");
            this.info = new ApiError(jobj.getJSONObject("info"));
            this.viewerConfig = new RtlInfo(jobj.getJSONObject("viewerConfig"));
            loadPages(jobj);
        } catch (JSONException e1) {
        }
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }


    public RtlInfo getViewerConfig() {
        return viewerConfig;
    }

    public ApiError getInfo() {
        return info;
    }

    /**
     * Appends to the existing list. A missing pages key or a bad element ends the loop, and the
     * pages added before it are kept.
     */
    private void loadPages(JSONObject jsonObject) {

        try {
            JSONArray pagesArray = jsonObject.getJSONArray("pages");
            for (int i = 0; i < pagesArray.length(); i++) {
                JSONObject jsonObj = pagesArray.getJSONObject(i);
                pages.add(new PageInfo(jsonObj, true));
            }


        } catch (JSONException e1) {
        } catch (NullPointerException e2) {
        }
    }


    private JSONArray buildPagesJson() {
        JSONArray jarray = new JSONArray();
        try {

            // A null element throws NullPointerException inside the loop, which ends it and
            // returns the pages written so far.
            for (PageInfo pageInfo : pages) {
                jarray.put(pageInfo.parsePageInfoToJson());
            }
        } catch (NullPointerException e2) {
        }
        return jarray;
    }

    /**
     * Writes the same four keys the JSON constructor reads. A null info or viewerConfig is passed
     * as null, which org.json's put treats as removing the key.
     */
    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("metadataUrl", this.metadataUrl);
            jobj.put("info", this.info == null ? null : this.info.toJson());
            jobj.put("viewerConfig", this.viewerConfig == null ? null : this.viewerConfig.toJson());
            jobj.put("pages", buildPagesJson());

        } catch (JSONException e) {
        }
        return jobj;

    }
}
