/*
 * Reads a package document already converted to JSON and builds two lookups. XHTML items map
 * chapter href to overlay id, and SMIL items map overlay id to SMIL href. getMediaOverlay chains
 * the two; all parsing happens in the constructor.
 */
package melnevex.lib.epub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an EPUB package manifest into media overlay lookups.
 */
public class EpubManifest {

    private Map<String, String> mediaOverlays = new HashMap<>();
    private Map<String, String> mediaHrefs = new HashMap<>();
    private boolean ready;

    public EpubManifest() {

    }

    public EpubManifest(JSONObject parsed) {

        try {
            // Expects package.manifest.item as an array. A missing level throws JSONException,
            // which is swallowed and leaves both maps empty.
            JSONObject package_ = parsed.getJSONObject("package");
            JSONObject manifest = package_.getJSONObject("manifest");
            JSONArray items = manifest.getJSONArray("item");
            JSONObject item;
            for (int i = 0; i < items.length(); i++) {
                item = items.optJSONObject(i);
                if (item != null) {
                    String mediaType = item.optString("media-type",null);
                    if (mediaType != null) {
                        // Uses contains, not equals, so media types with extra parameters still
                        // match. Items without a media-type are skipped.
                        if (mediaType.contains("application/xhtml+xml")) {
                            // maps with chapter media_overlay id
                            mediaOverlays.put(item.optString("href",null), item.optString("media-overlay",null));

                        } else if (mediaType.contains("application/smil+xml")) {
                            mediaHrefs.put(item.optString("id",null), item.optString("href",null));
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    // resolves a chapter href to the href of its media overlay
    public String getMediaOverlay(String href) {
        // Example: ch1.xhtml with media-overlay mo1, plus a SMIL item mo1 at ch1.smil, gives
        // ch1.smil. An unknown href gives null.
        String overlay_id = mediaOverlays.get(href);
        return mediaHrefs.get(overlay_id);
    }

    public boolean isReady() {
        return ready;
    }
}
