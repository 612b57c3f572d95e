/*
 * Computes message digests with java.security.MessageDigest, using SHA-256 unless another
 * algorithm name is passed to the constructor. The byte overload returns the raw digest. The
 * string overloads encode the text to bytes, digest it and pass the digest to HashEncoder.encode.
 */
package melnevex.lib.v3.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import melnevex.lib.HashEncoder;

public class HashWrapper
{
	public final String HASH_ALGORITHM_MD5 = "MD5";
	public final String HASH_ALGORITHM_SHA256 = "SHA-256";
	private String algorithm = HASH_ALGORITHM_SHA256;
	public HashWrapper()
	{
		
	}
	
	public HashWrapper(final String algorithm)
	{
		this.algorithm = algorithm;
	}
	
	private byte[] calculate(String algorithm, byte[] data)
	{
		try
		{
	        MessageDigest d = MessageDigest.getInstance(algorithm);
	        return d.digest(data);
		}
		catch (NoSuchAlgorithmException ex)
		{
			
		}
		// Reached when the algorithm name is unknown, so callers get null instead of an exception.
		return null;
		
	}
    public byte[] computeHash(byte[] data)
    {
    	return calculate(algorithm, data);
    }
    
    public String computeHash(String data)
    {
    	String output = null;
		try
		{
			output = HashEncoder.encode(calculate(algorithm,data.getBytes("UTF-8") ));
		}
		catch (Exception e)
		{
			// Any failure, including null data, yields an empty string rather than null.
			e.printStackTrace();
			output = "";
		}
    	
    	return output;
    }
    
    public String computeHash(String data, String encoding)
    {
    	String output = null;
		try
		{
			// An encoding name that Java does not support throws here, and the catch turns it into
			// an empty string.
			output = HashEncoder.encode(calculate(algorithm, data.getBytes(encoding)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			output = "";
		}
    	
    	return output;
    }
    
    public static HashWrapper getInstance()
    {
    	return new HashWrapper();
    }
}
