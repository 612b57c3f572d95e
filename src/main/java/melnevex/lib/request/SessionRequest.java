/*
 * Gets a session salt for AccountApiClient and delivers it as this request's result, using the
 * client's state to decide what to do. From Empty, start2 moves to Starting, then either restores
 * a saved token through a refresh request or logs in remotely on a new thread. From Starting the
 * request registers with the client; from Active it posts the current salt at once. Each login
 * path ends by setting the state, posting a result and calling completeAll with the outcome, and
 * the salt is kept in token.txt.
 */
package melnevex.lib.request;

import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import melnevex.lib.AppUtils;
import melnevex.lib.request.AccountApiClient.AccountState;
import melnevex.lib.config.StorageManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequest extends BaseRequest<String> {
	
	private static final int ERROR_RESTORE = 301;
	private static final int ERROR_LOGIN = 302;
	private static final int ERROR_RESET = 303;
	
	private URL baseUrl;
	private String path;
	private AccountApiClient session;
	private String requestBody;
	private String cachedToken;

	public SessionRequest(URL baseUrl, String path, String requestBody, AccountApiClient session) {
		this.baseUrl = baseUrl;
		this.path = path;
		this.requestBody = requestBody;
		this.session = session;
	}
	
	/**
	 * Posts the client's current salt with the given success flag and leaves the client's state
	 * unchanged.
	 */
	public void deliverSession(boolean success) {
		Result<String> r = new Result<String>(session.getSalt(), "session", success);
		postResult(r);
	}
	
	/**
	 * Handles the reply to restoreSession's refresh request, where the value sits under key "d".
	 * The literal string "null" means the token was refused, so it is deleted and a reset login
	 * starts, the same as when the refresh itself fails.
	 */
	private RequestCallback<String> restoreCallback = new RequestCallback<String>() {
		@Override
		public void onResult(Result<String> data) {
			if (data.isSuccess()) {
				JSONObject obj;
				try {
					obj = new JSONObject(data.getData());
					String nSalt = obj.getString("d");
					if(nSalt.equals("null")){
						deleteToken();
						loginRemote(true);
						return;
					}else {
						// For an accepted token, the storage flag is set first; then the salt is
						// written to token.txt, stored on the client, and the state becomes
						// Active.
						StorageManager.setUseExternal(true);
						saveToken(nSalt.getBytes("UTF-8"));
						session.setSalt(nSalt);
						session.setState(AccountState.Active);
						System.out.println("Restore Success");
						Result<String> newToken = Result.ofSuccess(session.getSalt(), "session");
						postResult(newToken);
						session.completeAll(true);						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					session.setState(AccountState.Empty);
					postResult(new Result<String>(null, "error code : "+ERROR_RESTORE, false));
					session.completeAll(false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				deleteToken();
				loginRemote(true);				
			}
		}

		@Override
		public void onCancelled() {
			
		}
	};


	/**
	 * Reads token.txt, the file that saveToken writes, and goes straight to a reset login when it
	 * cannot be read. The refresh request uses this request's context and reports to
	 * restoreCallback.
	 */
	private void restoreSession() {
		String oldSalt = readStoredFile("token");
		System.out.println("old sessionID " + oldSalt);
		if (oldSalt != null) {
			AccountApiClient client = AppSession.getInstance().getApiClient();
			BaseRequest<String> restoreRequest = client.refreshToken(oldSalt);
			restoreRequest.setCallback(restoreCallback);
			restoreRequest.execute2(context);
		} else {
			loginRemote(true);
		}
	}

	/**
	 * With reset true a successful login also shows a toast; in both cases the new salt is posted
	 * and waiters are released.
	 */
	private void loginRemote(boolean reset) {
		try {
			// Builds the client from the session's connection manager and params; on success its
			// cookie store is stored on the session.
			DefaultHttpClient httpClient = new DefaultHttpClient(
					session.getConnManager(), session.getHttpParams());
			HttpPost httpPost = buildPost(requestBody);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = entity.getContent();
				byte[] bytes = AppUtils.readAllBytes(is);
				is.close();
				String result = new String(bytes, "UTF-8");
				// parse
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Success needs a 200 reply whose JSON has "d". A 200 without "d", a JSON
					// error, another status or any exception all fall through to the failure
					// block.
					if(obj.has("d")){
						session.setCookieStore(httpClient.getCookieStore());
						String newSalt = obj.getString("d");
						saveToken(newSalt.getBytes("UTF-8"));
						session.setState(AccountState.Active);
						session.setSalt(newSalt);
						
						if(reset){
							Toast.makeText(context, "Please signout and signin again",
									Toast.LENGTH_SHORT).show();
						}
						Result<String> newToken = Result.ofSuccess(newSalt, "session");
						postResult(newToken);	
						session.completeAll(true);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				httpClient.clearResponseInterceptors();
				httpClient.clearRequestInterceptors();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// The state goes back to Empty, so the next start2 begins a fresh attempt.
		session.setState(AccountState.Empty);
		// The error result is built with the success flag set to false; 301 marks a failed restore
		// path, 302 a failed plain login.
		Result<String> r = reset ?  new Result<String>(null, "error code : "+ERROR_RESTORE, false) : new Result<String>(null, "error code : "+ERROR_LOGIN, false); 
		postResult(r);
		session.completeAll(false);
	}

	@Override
	protected void start2() {
		if (session.getState() == AccountState.Empty) {
			// Setting Starting before any work sends later requests to the waiting branch until a
			// login path finishes.
			session.setState(AccountState.Starting);
			if (hasStoredUser()) {
				// The static flag lets the restore run only once per process; a later Empty state
				// with a stored user logs in remotely.
				if(!StorageManager.debugLog){
					StorageManager.debugLog = true;
					restoreSession();	
				} else {
					Thread lt = new Thread(new Runnable() {
						public void run() {
							loginRemote(false);
						}
					});
					lt.start();
				}			
			} else {
				// With no stored user, a plain login runs on a new thread, so a failure reports
				// 302.
				Thread t = new Thread(new Runnable() {
					public void run() {
						loginRemote(false);
					}
				});
				t.start();
			}
		} else if (session.getState() == AccountState.Starting) {
			// Registers this request with the client through addRequest and posts nothing itself.
			waitForSession();
		} else if (session.getState() == AccountState.Active) {
			Result<String> r = Result.ofSuccess(session.getSalt(), "session");
			postResult(r);
		}
	}

	private void waitForSession() {
		session.addRequest(this);
	}

	@Override
	protected void cleanup() {

	}

	private HttpPost buildPost(String body) {
		HttpPost httpPost = new HttpPost(baseUrl.toString() + path);
		StringEntity entity = null;
		try {
			// The body is encoded as UTF-8, matching the header.
			entity = new StringEntity(body, "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		return httpPost;
	}

	/**
	 * Overwrites token.txt with the given bytes; failures are only printed.
	 */
	private void saveToken(byte[] bytes) {
		File file = new File(StorageManager.getPrimaryAppDir(), "token.txt");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			try {
				fos.write(bytes);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void deleteToken(){
		File tokenFile = new File(StorageManager.getPrimaryAppDir(), "token.txt");
		tokenFile.delete();
	}

	/**
	 * Checks only that user.txt exists, not what it contains.
	 */
	private boolean hasStoredUser() {
		File userFile = new File(StorageManager.getPrimaryAppDir(), "user.txt");
		boolean result = false;
		if(userFile.exists()){
			result=true;
		}
		return result ;
	}

	/**
	 * Returns the UTF-8 content of <filename>.txt in the primary app dir, or null when the file
	 * cannot be opened or read.
	 */
	private String readStoredFile(String filename) {
		String value = null;
		File userFile = new File(StorageManager.getPrimaryAppDir(), filename
				+ ".txt");
		FileInputStream fis;
		try {
			fis = new FileInputStream(userFile);
			try {
				byte[] bytes = AppUtils.readAllBytes(fis);
				fis.close();
				value = new String(bytes, "UTF-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

}
