/*
 * Holds an int array of ids that starts as an empty array, not null.
 */
package melnevex.lib.ookbeeme.service.ids;

public class IdList {
	public int[] getIds() {
		return ids;
	}

	private int[] ids = new int[0];
}
