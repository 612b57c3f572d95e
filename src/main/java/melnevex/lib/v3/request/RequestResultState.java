package melnevex.lib.v3.request;

/**
 * State of result
 * Succeed -> succeed
 * Failed -> not succeed
 *
 */
public enum RequestResultState
{
	/**
	 * Cancelled is set only explicitly, never derived from an error.
	 */
	Succeed, Failed, Cancelled
}
