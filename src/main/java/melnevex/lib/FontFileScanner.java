/*
 * Collects font files from three fixed directories into a map from absolute path to the name
 * FontNameResolver reads from each file. Directories that are missing or cannot be listed, and
 * files without a resolved name, are skipped. An empty result comes back as null rather than an
 * empty map, so callers must check for null.
 */
package melnevex.lib;

import java.io.File;
import java.util.HashMap;

public class FontFileScanner {
	
	public static HashMap<String, String> scanSystemFonts() {
		
		final String[] FONT_PATHS = new String[] {
	       "/system/fonts",
	       "/system/font",
	       "/data/fonts",
		};
		
		HashMap<String, String> parsedFonts = new HashMap<String, String>();
		FontNameResolver fontResolver = new FontNameResolver();
		
		for (String fontPathString : FONT_PATHS) {
	        
	        File fontPath = new File(fontPathString);
	        
	        if (fontPath.exists()) {
	        	
	        	File[] fontFiles = fontPath.listFiles();
	        	
	        	if (null != fontFiles) {
	        		
		        	for (File fontFile : fontFiles) {
		        		
		        		String fontName = fontResolver.resolve(fontFile.getAbsolutePath());
		        		
		        		if (null != fontName) {
		        			
		        			parsedFonts.put(fontFile.getAbsolutePath(), fontName);
		        			
		        		}
		        	}
		        	
	        	}
	        }
	        
		}
		
		return (parsedFonts.isEmpty()) ? null : parsedFonts;
		
	}
	

}
