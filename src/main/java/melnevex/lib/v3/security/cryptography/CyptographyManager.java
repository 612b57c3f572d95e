/*
 * Builds AES encrypt and decrypt Cipher objects from one of two 128-bit keys. One is a center key
 * shared by every instance and made once by the first constructor call. The other is a
 * per-instance key made on first use or by initKey. Both come from getRawKey, which seeds a
 * SecureRandom with the given bytes and lets an AES KeyGenerator draw from it. In the cipher
 * getters, a true flag selects the instance key and false selects the center key.
 */
package melnevex.lib.v3.security.cryptography;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import crypto.PurchaseFlow;

public class CyptographyManager {

	/**
	 * Static, so it is computed once and reused by later instances; it stays null if generation
	 * fails.
	 */
	private static byte[] KEY_CENTER;
	private byte[] KEY;

	public CyptographyManager ( ) {
		if ( KEY_CENTER == null ) {
			try {
				KEY_CENTER = getRawKey( "obresource".getBytes() );
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	public byte[] getKey ( ) {
		if ( KEY == null ) {
			initKey( "monkey" );
		}
		return KEY;
	}

	public void initKey ( String key ) {

		String machineKey = "obresource" + "Machine ID" + key;

		try {
			KEY = getRawKey( machineKey.getBytes() );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public Cipher getEncryptCipher ( boolean imei ) {
		Key skeySpec;
		if ( imei ) {
			skeySpec = new SecretKeySpec( getKey(), "AES" );
		} else {
			skeySpec = new SecretKeySpec( getCenterKey(), "AES" );
		}
		try {
			Cipher cipher = Cipher.getInstance( "AES" );
			cipher.init( Cipher.ENCRYPT_MODE, skeySpec );

			return cipher;
		} catch ( Exception e ) {
			// Any provider or key failure yields null, so callers must check the result.
			return null;
		}
	}

	public Cipher getDecryptCipher ( boolean imei ) {

		Key skeySpec;
		if ( imei ) {
			skeySpec = new SecretKeySpec( getKey(), "AES" );
		} else {
			skeySpec = new SecretKeySpec( getCenterKey(), "AES" );
		}
		try {
			Cipher cipher = Cipher.getInstance( "AES" );
			cipher.init( Cipher.DECRYPT_MODE, skeySpec );
			return cipher;
		} catch ( Exception e ) {
			return null;
		}
	}

	private byte[] getRawKey ( byte[] seed ) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance( "AES" );
		SecureRandom sr = SecureRandom.getInstance( "SHA1PRNG", new PurchaseFlow() );
		sr.setSeed( seed );
		kgen.init( 128, sr );
		SecretKey key = kgen.generateKey();
		byte[] raw = key.getEncoded();
		return raw;
	}

	public byte[] getCenterKey ( ) {
		return KEY_CENTER;
	}

}
