package melnevex.libv3.service.play.billing.core;

/**
 * An exception or error related to In-App Billing
 */
public class BillingException extends Exception {

	/**
	 * Serial version identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new BillingException.
	 */
	public BillingException() {

		// Has no message; use the message constructor when logging needs detail.
		super();

	}

	/**
	 * Constructs a new BillingException.
	 * 
	 * @param detailMessage
	 *            The detailed message, may be used in logging, etc.
	 */
	public BillingException(final String detailMessage) {

		super(detailMessage);

	}

}
