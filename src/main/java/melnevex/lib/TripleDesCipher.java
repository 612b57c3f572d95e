/*
 * Encrypts and decrypts strings with DESede in CBC mode with PKCS5 padding, turning ciphertext
 * into text and back through HashEncoder. When no IV has been set, both methods use
 * StorageManager.folderName and store it, so later calls reuse that value.
 */
package melnevex.lib;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import melnevex.lib.config.StorageManager;

public class TripleDesCipher {
	private String iv;
	private String key;
	
	public TripleDesCipher(String key) {
		this.key = key;
	}
	
	public void setIv(String iv) {
		this.iv = iv;
	}

	public String encrypt(String sResult) throws Exception {
		if(TextUtils.isEmpty(iv))
			iv = StorageManager.folderName;
		byte[] results;
		// Here the key string's own bytes form the key, whereas decrypt first passes the key
		// through HashEncoder.decode.
		byte[] keyBytes = key.getBytes();
		byte[] ivBytes = iv.getBytes();
		// DESede is Java.crypto's nickname for TripleDES
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// Initialize the Cipher with our key and parameters
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"), new IvParameterSpec(ivBytes));
		byte[] input = sResult.getBytes();
		results = cipher.doFinal(input);
		return HashEncoder.encode(results);
	}

	public String decrypt(String sResult) throws Exception {
		if(TextUtils.isEmpty(iv))
			iv = StorageManager.folderName;
		byte[] bResult = HashEncoder.decode(sResult);
		Cipher cp = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		byte[] kbytes = HashEncoder.decode(key);
		SecretKeySpec desKey = new SecretKeySpec(kbytes, "DESede");
		byte[] ivBytes = iv.getBytes("ASCII");
		// IV is the first 8 ASCII bytes of the iv string, zero-padded
		byte[] temps = { 0, 0, 0, 0, 0, 0, 0, 0 };
		int index = 0;
		for (byte temp : ivBytes) {
			if(index ==8) break;
			temps[index] = temp;
			index++;
		}
		IvParameterSpec iv = new IvParameterSpec(temps);
		cp.init(Cipher.DECRYPT_MODE, desKey, iv);
		bResult = cp.doFinal(bResult);
		String sDecrypInfo = new String(bResult);
		return sDecrypInfo;
	}
}
