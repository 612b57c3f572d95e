/*
 * Downloads one catalog section and the files it needs into the lane's local folder, and reports
 * stage, progress, failure and cancellation to registered listeners. run() drives the work.
 * downloadSection either saves the section as an HTML page with its images and stylesheets, or
 * fetches its hero and media files directly. For private content, the UrlFetcher's callback
 * resolves the location and only then starts the real download. Every resource path is checked
 * against the canonical content folder before anything is written. Progress starts at 0.1 after
 * the page body arrives and then moves in equal steps per resource, with byte-level progress
 * filled in within each step.
 */
package com.ixvavel.gapp.download;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.StreamText;
import com.ixvavel.gapp.exception.DataException;
import com.ixvavel.gapp.exception.StateException;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.helper.Codec;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.LogUtil;
import com.ixvavel.gapp.util.SecureFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable whose run() does the whole download on the thread that calls it; listeners and the
 * written files are its only outputs.
 */
public class SectionDownloader implements Runnable {
	private static final String TAG = LogUtil.tag(SectionDownloader.class);

	public static final int LEVEL_NONE = -1, LEVEL_BASIC = 0, LEVEL_STANDARD = 1, LEVEL_FULL = 2;

	/**
	 * In MODE_PLAIN, page images are replaced by local SVG placeholders and are only fetched for
	 * sections that have a hero image; MODE_DEFAULT fetches every image.
	 */
	public static final int MODE_PLAIN = 0;
	public static final int MODE_DEFAULT = 1;

	private Context context;
	private Integer retryCount = 5;
	private String contentId;

	private CatalogSection section;
	private LaneInfo settings;

	private OkHttpClient httpClient;
	private FileManager fileStore;

	private List<DownloadListener> listeners;

	private int mode = MODE_DEFAULT;

	/**
	 * progressScale is the share of the 0..1 range given to one resource, progressBase is where
	 * the current resource's share starts, and progress is the last value interpolated inside that
	 * share.
	 */
	private float progressScale = 1.0f;
	private float progressBase = 0.0f;
	private float progress = progressBase;

	private int totalResources = 1;

	/**
	 * Volatile because downloadAndSaveContent may set it from a fetcher callback while run() reads
	 * it afterwards on its own thread.
	 */
	private volatile boolean failed = false;
	
	private UrlFetcher urlFetcher;

	/**
	 * mode should be MODE_PLAIN or MODE_DEFAULT; with any other value downloadResource matches no
	 * branch and downloads nothing.
	 */
	public SectionDownloader(Context context,
                             LaneInfo settings, CatalogSection section, int mode,UrlFetcher fetcher) {
		this.context = context;
		this.settings = settings;
		this.section = section;
		this.mode = mode;
		this.urlFetcher = fetcher;

		initialize();
	}

	/**
	 * Must run before addListener or any notify call, because the listeners list is also the lock
	 * object.
	 */
	private void initialize() {
		httpClient = new OkHttpClient();
		fileStore  = new FileManager(context);

		listeners = new ArrayList<>();
	}

	/**
	 * Synchronised on the same list the notify methods iterate under, so adding a listener never
	 * overlaps a notification.
	 */
	public void addListener(DownloadListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(DownloadListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}

	public Integer getRetryCount() {
		return retryCount;
	}

	/**
	 * Stage 0x01 marks the start and 0x02 marks completion. A DataException becomes onFailed and a
	 * StateException becomes onCancelled. If downloadAndSaveContent already reported a failure,
	 * the completion notices are skipped.
	 */
	@Override
	public void run() {
		try {
			failed = false;
			notifyStageChanged(0x01);
			notifyProgress(0.0f);

			downloadSection(section);
			if (failed) return;

			notifyProgress(1.0f);
			notifyStageChanged(0x02);
		} catch (DataException de) {
			notifyFailed();
		} catch (StateException se) {
			notifyCancelled();
		}
	}

	private void notifyFailed() {
		synchronized (listeners) {
			for (DownloadListener listener : listeners) {
				if (listener != null) listener.onFailed();
			}
		}
	}

	private void notifyCancelled() {
		synchronized (listeners) {
			for (DownloadListener listener : listeners) {
				if (listener != null) listener.onCancelled();
			}
		}
	}

	private void notifyStageChanged(int stage) {
		synchronized (listeners) {
			for (DownloadListener listener : listeners) {
				if (listener != null) listener.onStageChanged(stage);
			}
		}
	}

	/**
	 * Values above 1.0 are clamped, so 1.09 becomes 1.0. Values below the field progress are
	 * dropped, and that field changes only inside downloadFileTo's listener.
	 */
	private void notifyProgress(float progress) {
		synchronized (listeners) {
			if (progress > 1.0f) progress = 1.0f;
			if (progress < this.progress) return;

			for (DownloadListener listener : listeners) {
				if (listener != null) listener.onProgress(progress);
			}
		}
	}

	/**
	 * Sections without a hero image are treated as HTML pages; sections with one are fetched as
	 * the hero and media files only.
	 */
	private void downloadSection(CatalogSection section) throws DataException, StateException {
		LogUtil.debug(TAG, "Downloading section: " + section.name);

		if (!section.hasHeroImage()) {
			downloadStandardSection(section);
		} else {
			downloadSectionFiles(section);
		}
	}

	/**
	 * The page is saved as settings.path/section.name and skipped if a secure file already exists
	 * there. Private pages need a nonzero permission, and the fetcher's callback supplies the
	 * location to fetch. Public pages are fetched from settings.url plus the section name.
	 */
	private void downloadStandardSection(CatalogSection section) throws DataException, StateException {
		final String path = settings.path + "/" + section.name;
		if (SecureFileUtils.isSecureFile(path)) return;

		LogUtil.debug(TAG, "Downloading standard section: " + section.name);

		LogUtil.debug(TAG, "Finding section download url");
		String url = settings.url + section.name;
		if (section.type.equals("private")) {
			if (!canDownload(settings)) {
				LogUtil.debug(TAG, "User have no permission to download");
				return;
			}
			urlFetcher.fetchUrl(url, new ContentCallback() {
				@Override
				public void onContent(String content) {
					if(content != null){
						downloadAndSaveContent(content, path);
					}

				}
				@Override
				public void onError(String errorMessage) {

				}
			});
		} else {
			if (url != null) {
				downloadAndSaveContent(url, path);
			}
		}
	}

	/**
	 * Public files go through downloadResource, so they are fetched only if they start with Fonts,
	 * Images or Styles and stay inside the content folder. Private files need a permission above
	 * zero, which is stricter than canDownload's nonzero test.
	 */
	private void downloadSectionFiles(CatalogSection section) throws DataException, StateException {
		String location = settings.url + section.hero;
		if (section.type.equalsIgnoreCase("public")) {
			if (section.hero != null && section.hero.trim().length() > 0) {
				downloadResource(section.hero);
			}

			if (section.media != null && section.media.trim().length() > 0) {
				downloadResource(section.media);
			}

		} else if(section.type.equalsIgnoreCase("private")){
			// A negative permission stops here, although it would pass canDownload.
			if(settings.refreshPermission() <=0) return;
			if (section.hero != null && section.hero.trim().length() > 0) {
								queueFileDownload(section.hero, location);
			}

			if (section.media != null && section.media.trim().length() > 0) {
				queueFileDownload(section.media, settings.url + section.media);
			}
		}
	}

	/**
	 * Returns at once if the file exists. Otherwise the write happens in the fetcher callback, so
	 * when this method returns the file may not be written yet.
	 */
	private void queueFileDownload(String filename, String location) {
		final String path = settings.path + "/" + filename;
		if (SecureFileUtils.isFile(path)) {
			return;
		}

		urlFetcher.fetchUrl(location, new ContentCallback() {
			@Override
			public void onContent(String content) {
				downloadFromUrl(content,path);
			}

			@Override
			public void onError(String errorMessage) {

			}
		});
	}

	/**
	 * Steps: fetch the body, move progress to 0.1, download the referenced resources, rewrite
	 * image names to their placeholders, then save the page encrypted with a key built from the
	 * isbn. A non-2xx body is turned into an IOException, so every fetch problem takes the same
	 * path: set failed and notify the listeners.
	 */
	private void downloadAndSaveContent(String location, String path) {
		LogUtil.debug(TAG, "Download and save all needed content to local: " + location);

		try {
			String content = fetchPageBody(location);
			if (content == null) {
				throw new IOException("Unable to fetch content: " + location);
			}

			progressBase = 0.1f;
			notifyProgress(progressBase);

			ArrayList<String> resources = downloadRequiredResources(content);
			LogUtil.debug(TAG, "Required resources downloaded, saving content");

			String key = Codec.buildDeviceKey(settings.isbn);

			content = replaceSvgPlaceholders(content, resources);

			fileStore.saveSecureContent(content, path, key);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			failed = true;
			notifyFailed();
		}
	}

	/**
	 * Each success advances progressBase by one step. With three resources the scale is 0.33, so
	 * the base goes 0.1, 0.43, 0.76, 1.09, and the last value is clamped to 1.0. A failed resource
	 * does not advance the base.
	 */
	private ArrayList<String> downloadRequiredResources(String htmlString) {
		LogUtil.debug(TAG, "Downloading all resource required by content");
		
		ArrayList<String> resources = findResourceLocations(htmlString);
		
		totalResources = resources.size();
		computeProgressScale(resources.size());

		for (String resource : resources) {
			boolean success = downloadResource(resource);
			if(!success) continue;
			
			progressBase += progressScale;
			notifyProgress(progressBase);
			
		}

		return resources;
	}

	/**
	 * Rejects paths that resolve outside the content folder and counts an existing file as
	 * success; otherwise the path prefix decides how the file is fetched.
	 */
	private boolean downloadResource(String resource) {
		LogUtil.debug(TAG, "Downloading resource: " + resource);
		
		boolean succeed = false;
		String path = settings.path + "/" + resource;

		if (!isInsideContentFolder(path)) {
			return false;
		}
		
		if(SecureFileUtils.isFile(path)){
			return true;
		}
		
		String url = settings.url + resource;
		if (mode == MODE_PLAIN) {
			if (resource.startsWith("Fonts")) {
				succeed = downloadFileTo(url, path);
			}else if(section.hasHeroImage() && resource.startsWith("Images")) {
				succeed = downloadFileTo(url, path);
			}else if (resource.startsWith("Styles")) {
				succeed = downloadStylesheet(url, path);
			}
		} else if (mode == MODE_DEFAULT) {
			if (resource.startsWith("Fonts")) {
				succeed = downloadFileTo(url, path);
			} else if (resource.startsWith("Images")) {
				succeed = downloadFileTo(url, path);
			} else if (resource.startsWith("Styles")) {
				succeed = downloadStylesheet(url, path);
			}
		}
		
		return succeed;
	}

	/**
	 * Maps the per-file fraction into this resource's share. For example, base 0.43, scale 0.33
	 * and value 0.5 give 0.595.
	 */
	private boolean downloadFileTo(String location, String path) {
		// Skip when the file already exists
		if (SecureFileUtils.isFile(path)) {
			return true;
		}

		return FileManager.downloadFile(path, location, new FileManager.ProgressListener() {
			public void onProgress(float value) {
				float scaledValue = value * progressScale;
				progress = progressBase + scaledValue;

				notifyProgress(progress);
			}
		});
	}
	
	/**
	 * The stylesheet's own imports and fonts are fetched before the sheet is written. Their result
	 * does not change the return value, which depends only on the HTTP status and the write.
	 */
	private boolean downloadStylesheet(String location, String path) {
		try {
		
			Request request = new Request.Builder().url(location).build();
			Response response = httpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				String styleContent = response.body().string();
				downloadStylesheetResources(styleContent);
				
				return FileManager.writeTextFile(path, styleContent);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Every import must succeed. A font face counts as done if any of its sources succeeds, but
	 * all of its sources are still attempted.
	 */
	private boolean downloadStylesheetResources(String styles) {
		boolean succeed = true;
		for (String url : findCssImports(styles)) {
			boolean success = downloadResource(url);
			if (!success) {
				succeed = false;
			}
		}

		// Each font face counts as downloaded when at least one of its sources succeeds
		for (ArrayList<String> urlFamily : findCssImageUrls(styles)) {
			
			boolean status = false;
			
			for(String url: urlFamily){
				boolean success = downloadResource(url);
				if (success) {
					status = true;
				}
			}
			
			if(!status) succeed = false;
		} 

		return succeed;
	}

	/**
	 * Collects img sources starting with Images and stylesheet hrefs starting with Styles, without
	 * duplicates and in document order. In plain mode each source gets the ".___.svg" suffix and a
	 * placeholder sized from its attributes. Missing or unparsable sizes fall back to 480x800; for
	 * example, width="100%" gives 480.
	 */
	private ArrayList<String> findResourceLocations(String htmlString) {
		LogUtil.debug(TAG, "retrieveResourceLocations luu");
		
		ArrayList<String> resources = new ArrayList<>();

		HtmlCleaner htmlCleaner = new HtmlCleaner();
		TagNode root = htmlCleaner.clean(htmlString);

		TagNode imgs[] = root.getElementsByName("img", true);
		for (int index = 0; index < imgs.length; ++index) {
			String src = imgs[index].getAttributeByName("src");
			
			if (mode == MODE_PLAIN && src != null && !src.equals("")) {
				src += ".___.svg";

				String width  = imgs[index].getAttributeByName("width");
				String height = imgs[index].getAttributeByName("height");
				
				int w = 480, h = 800;
				if (width != null && !width.equals("")) {
					try {
						w = Integer.parseInt(width);
					} catch (NumberFormatException nfe) {
						LogUtil.debug(TAG, "Unsupported image width: " + width);
					}
				} 
				
				if (height != null && !height.equals("")) {
					try {
						h = Integer.parseInt(height);
					} catch (NumberFormatException nfe) {
						LogUtil.debug(TAG, "Unsupported image height: " + height);
					}
				}
				
				String placeholderPath = settings.path + "/" + src;
				if (isInsideContentFolder(placeholderPath)) {
					saveSvgPlaceholder(placeholderPath, w, h);
				}
			}
			
			// In plain mode src already carries the suffix, so the list holds the placeholder
			// name, which downloadResource then finds as an existing file.
			if (src != null && src.startsWith("Images") && !resources.contains(src))
				resources.add(src);
		}

		TagNode links[] = root.getElementsByAttValue("rel", "stylesheet", true, false);
		for (int index = 0; index < links.length; ++index) {
			String href = links[index].getAttributeByName("href");

			if (href != null && href.startsWith("Styles") && !resources.contains(href))
				resources.add(href);
		}
		
		return resources;
	}
	
	/**
	 * The greedy group runs to the last ");" on the same line. Names ending in .css are taken
	 * relative to Styles, so url(base.css) becomes "Styles/base.css".
	 */
	private ArrayList<String> findCssImports(String css) {
		ArrayList<String> result = new ArrayList<>();
		Pattern pattern = Pattern.compile("@import\\s*url\\s*\\((.*)\\);");
		Matcher matcher = pattern.matcher(css);
		while (matcher.find()) {
			String url = matcher.group(1).trim();
			if (url.endsWith(".css")) url = "Styles/" + url;
			result.add(url);
		}
		
		return result;
	}

	/**
	 * Each match ends at the first closing brace, so a face block must not contain nested braces.
	 */
	private ArrayList<String> findFontFaces(String css) {
		ArrayList<String> result = new ArrayList<>();

		Pattern pattern = Pattern.compile("@font\\-face\\s*\\{[^\\}]*\\}");
		Matcher matcher = pattern.matcher(css);
		while(matcher.find()) {
			result.add(matcher.group());
		}

		return result;
	}

	/**
	 * A single leading "../" is stripped, so "../Fonts/a.ttf" becomes "Fonts/a.ttf". Quoted data
	 * URIs are skipped, and other quotes are kept as written.
	 */
	private ArrayList<String> findCssUrls(String css) {
		ArrayList<String> result = new ArrayList<>();

		Pattern pattern = Pattern.compile("url\\s*\\(([^\\)]*)\\)");
		Matcher matcher = pattern.matcher(css);
		while(matcher.find()) {
			String url = matcher.group(1).trim();
			
			if (url.startsWith("'data:")) {
			    continue;
			}
			
			if (url.startsWith("../")) {
				url = url.substring(3);
			}
			
			result.add(url);
		}

		return result;
	}

	/**
	 * Returns one list of source urls per font face; faces without urls are left out.
	 */
	private ArrayList<ArrayList<String>> findCssImageUrls(String css) {
		ArrayList<ArrayList<String>> result = new ArrayList<>();
		ArrayList<String> fontFaces = findFontFaces(css);

		for (String fontFace : fontFaces) {
			ArrayList<String> urls = findCssUrls(fontFace);
			if (urls != null && urls.size() > 0) {
				result.add(urls);
			}
		}

		return result;
	}

	/**
	 * An existing file is kept; otherwise it writes a half-transparent grey rectangle of the given
	 * size.
	 */
	private boolean saveSvgPlaceholder(String path, int width, int height) {
		if(SecureFileUtils.isFile(path)){
			return true;
		}
		
		String imageMarkup = String.format("<svg width=\"%d\" height=\"%d\" "
				+ "xmlns=\"http://www.w3.org/2000/svg\"><g>"
				+ "<rect width=\"%d\" height=\"%d\" fill=\"#e6e6e6\" fill-opacity=\"0.5\"/>"
				+ "</g></svg>", width, height, width, height);
		
		return FileManager.writeFakeImage(path, imageMarkup);
	}

	/**
	 * A malformed location is only logged; listeners are not told.
	 */
	private void downloadFromUrl(String location, String path) {
		try {
			fileStore.writeXorUrlWithProgress(settings.isbn, path, new URL(location), null);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the "url" field only for a 200 response whose value starts with "http". A missing
	 * field gives an empty string and so null; a JSON parse error is logged and returns null.
	 */
	private String fetchSignedUrl(String location) throws DataException, StateException {
		StreamText response = ApiClient.getInstance().getPrivateContent(settings, location);
		if (response.statusCode != 200) {
			return null;
		}

		String url = null;
		try {
			JSONObject rootObj = new JSONObject(response.getText());
			url = rootObj.optString("url");
			if (url == null || !url.startsWith("http")) {
				return null;
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}

		return url;
	}
	
	/**
	 * For each suffixed name, replaces every occurrence of the plain name in the page. For
	 * example, "Images/a.png" becomes "Images/a.png.___.svg".
	 */
	private String replaceSvgPlaceholders(String content, ArrayList<String> files) {
		for (String path: files) {
			String target = path.replace(".___.svg", "");
			
			if (path.contains(".___.svg"))
				content = content.replace(target, path);
		}
		
		return content;
	}
	
	
	/**
	 * Divides 0.99 evenly among the resources; with none, a single step of 0.99 is kept.
	 */
	private void computeProgressScale(int size) {
		if (size == 0) { 
			progressScale = 0.99f;
		} else {
			progressScale = 0.99f / size;
		}
	}
	
	/**
	 * Returns null for any non-2xx response; network errors propagate as IOException.
	 */
	private String fetchPageBody(String location) throws IOException {
		Request request = new Request.Builder().url(location).build();
		Response response = httpClient.newCall(request).execute();
		
		if (response.isSuccessful()) {
			return response.body().string();
		}
		
		return null;
	}
	
	/**
	 * Same contract as fetchSignedUrl: a url starting with "http" from a 200 response, otherwise
	 * null.
	 */
	private String fetchRemoteUrl(String location) throws DataException, StateException {
		StreamText response = ApiClient.getInstance().getPrivateContent(settings, location);
		if (response.statusCode != 200) {
			return null;
		}

		try {
			JSONObject rootObj = new JSONObject(response.getText());
			String url = rootObj.optString("url");
			if (url == null || !url.startsWith("http")) {
				return null;
			}
			
			return url;
		} catch (JSONException je) {
			je.printStackTrace();
		}

		return null;
	}

	/**
	 * Canonical paths resolve ".." and links. Appending the separator stops a sibling folder such
	 * as "content2" from matching "content". Any IOException counts as outside the folder.
	 */
	private boolean isInsideContentFolder(String path) {
		try {
			String base = new File(settings.path + "/").getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			String target = new File(path).getCanonicalPath();
			return target.startsWith(prefix);
		} catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * Any nonzero permission allows the download, including a negative one.
	 */
	private boolean canDownload(LaneInfo laneInfo) {
		int permission = laneInfo.refreshPermission();
		return permission != 0;
	}

	/**
	 * Callbacks are made while the listener lock is held, on whichever thread runs the download or
	 * the fetcher callback.
	 */
	public interface DownloadListener {
		void onFailed();
		void onCancelled();
		void onStageChanged(int stage); 		
		void onProgress(float progress);
	}

	/**
	 * The string passed to onContent is used as the location to download from, not as the file
	 * body.
	 */
	public interface UrlFetcher{
		void fetchUrl(String location, ContentCallback callback);
	}

	public interface ContentCallback{
		void onContent(String url);

		void onError(String errorMessage);
	}
}
