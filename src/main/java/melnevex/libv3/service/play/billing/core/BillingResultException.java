package melnevex.libv3.service.play.billing.core;

/**
 * An exception containing a BillingResult
 */
public class BillingResultException extends java.lang.Exception {

	/**
	 * Contains the BillingResult that triggered this exception
	 */
	BillingResult result;

	/**
	 * Constructs a new BillingResultException.
	 * 
	 * @param result
	 *            The result that triggered this exception.
	 */
	public BillingResultException(final BillingResult result) {

		// The cause is left null here.
		this(result, null);

	}

	/**
	 * Constructs a new BillingResultException.
	 * 
	 * @param responseCode
	 *            The response code triggering this exception.
	 * @param detailMessage
	 *            The detailed message, may be used in logging, etc.
	 */
	public BillingResultException(final int responseCode, final String detailMessage) {

		this(new BillingResult(responseCode, detailMessage));

	}

	/**
	 * Constructs a new BillingResultException.
	 * 
	 * @param result
	 *            The result that triggered this exception.
	 * @param cause
	 *            The exception that triggered this exception, may be null
	 */
	public BillingResultException(final BillingResult result, final Exception cause) {

		// result must not be null; getMessage is read from it before the field is set.
		super(result.getMessage(), cause);

		this.result = result;

	}

	/**
	 * Constructs a new BillingResultException.
	 * 
	 * @param responseCode
	 *            The response code, triggering this exception.
	 * @param detailMessage
	 *            The detailed message, may be used in logging, etc.
	 * @param cause
	 *            The exception that triggered this exception, may be null
	 */
	public BillingResultException(final int responseCode, final String detailMessage, final Exception cause) {

		this(new BillingResult(responseCode, detailMessage), cause);

	}

	/**
	 * Property Getter result
	 * 
	 * @return The result triggering this exception
	 */
	public BillingResult getResult() {

		return result;

	}

}
