package melnevex.lib.v3.request;

/**
 * Holds a request's outcome as a state, an optional return value and an optional Error, with
 * factory methods for the common cases.
 */
public class RequestResult 
{
	private RequestResultState state;
	private Object returnValue;
	private Error error;
	
	public RequestResult(final RequestResultState state, final Object returnValue, final Error error)
	{
		this.state = state;
		this.returnValue = returnValue;
		this.error = error;
	}
	
	public RequestResult(final Object returnValue, final Error error)
	{
		this.returnValue = returnValue;
		this.error = error;
		// State is derived from the error alone. A non-null error gives Failed, otherwise Succeed,
		// even when returnValue is null. Cancelled comes only from the three-argument constructor.
		this.state = error != null ? RequestResultState.Failed : RequestResultState.Succeed;
	}
    
	public RequestResultState getState()
	{
		return state;
	}
	
	public boolean succeed()
	{
		// True only for Succeed; both Failed and Cancelled return false.
		return RequestResultState.Succeed == state;
	}
	
	public Object getReturnValue()
	{
		return returnValue;
	}
	
	public Error getError()
	{
		return error;
	}
	
	public static RequestResult resultWithReturnValue(final Object returnValue, final Error error) 
	{
		return new RequestResult(returnValue, error);
	}
	
	public static RequestResult succeedResult()
	{
		return new RequestResult(null, null);
	}
	
	public static RequestResult cancelResult()
	{
		return new RequestResult(RequestResultState.Cancelled, null, null);
	}
	
	public static RequestResult failedResultWithErrorMessage(final String errorMessage)
	{
		return new RequestResult(null, new Error(errorMessage));
	}
}
