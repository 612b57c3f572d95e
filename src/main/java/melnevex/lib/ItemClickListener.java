/*
 * Callback handed the IssueItem on which a click happened.
 */
package melnevex.lib;

import melnevex.lib.ui.c.items.IssueItem;

public interface ItemClickListener {
	
	public void onItemClick(IssueItem item);
	
}
