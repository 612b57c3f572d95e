/*
 * Callback pair reporting a file path being added or removed.
 */
package melnevex.lib;

public interface FilePathListener {
	
	public void onPathAdded(String path);

	public void onPathRemoved(String path);

}
