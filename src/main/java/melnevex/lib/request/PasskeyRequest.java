/*
 * Asks a SOAP web service for a passkey on a background thread and posts the parsed result. start2
 * spawns the thread. fetchPasskey builds the envelope, sends it through buildRequest, and hands
 * the UTF-8 response body to the parser supplied at construction. A non-null parsed value is
 * posted as a success; every other outcome posts one failure result with null data and a network
 * message.
 */
package melnevex.lib.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.AppUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PasskeyRequest<E> extends BaseRequest<E> {

	
	String baseUrl = "http://ws1-carrierbill.ais.co.th/";
	String operation = "generatePasskey";
	String suffix = "";
	String endpointUrl = baseUrl + "directcharging/gssoweb";
	Parser<E> parser;

	public PasskeyRequest(Parser<E> optionalParser) {
		parser = optionalParser;
	}

	@Override
	protected void start2() {
		Thread t = new Thread() {
			public void run() {
				fetchPasskey();
			}
		};
		t.start();
	}

	private void fetchPasskey() {		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		Date startDate = new Date(System.currentTimeMillis());
		SimpleDateFormat formattedDate = new SimpleDateFormat("yyyyMMddHHmmss");
		// The transaction id is the 14-digit yyyyMMddHHmmss timestamp in the default time zone
		// plus four zeros, 18 characters in all.
		String date = formattedDate.format(startDate);
		date = date + "0000";

		String xml = "";
		xml = xml + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:ws=\"http://ws.sso.gsso/\">";
		xml = xml + "<soapenv:Header/>";
		xml = xml + "<soapenv:Body>";
		xml = xml + "<ws:generatePasskey>";
		xml = xml + "<msisdn></msisdn>";
		xml = xml + "<transactionID>" + date + "</transactionID>";
		xml = xml + "<service>DirectCharging</service>";
		xml = xml + "<orderName></orderName>";
		xml = xml + "<orderRef></orderRef>";
		xml = xml + "</ws:generatePasskey>";
		xml = xml + "</soapenv:Body>";
		xml = xml + "</soapenv:Envelope>";
		byte[] body = xml.getBytes();

		HttpPost httpPost = buildRequest(xml);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Stays 0 when execute threw and there is no response, which leads to the failure result.
		int statusCode = 0;
		if (httpResponse != null) {
			StatusLine statusLine = httpResponse.getStatusLine();
			statusCode = statusLine.getStatusCode();
		}
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity httpEntity = httpResponse.getEntity();
			try {
				InputStream is = httpEntity.getContent();
				byte[] bytes = AppUtils.readAllBytes(is);
				is.close();
				String resultBody = new String(bytes, "UTF-8");
				// A null from the parser also counts as failure; an IOException while reading is
				// swallowed and ends the same way.
				E e = parser.parse(resultBody);
				if (e != null) {
					Result<E> r = new Result<E>(e, "Success.", true);
					postResult(r);
					return;
				}
			} catch (IOException e) {
			}		
		}
		String responseMessage = "Please check you network.";
		Result<E> r2 = new Result<E>(null, responseMessage, false);
		postResult(r2);
	}

	private HttpPost buildRequest(String requestBody) {
		HttpPost httpPost = new HttpPost(endpointUrl);
		// Sends an empty SOAPAction header, with the body as UTF-8 text/xml.
		httpPost.setHeader("SOAPAction", "");
		StringEntity entity = null;
		try {
			entity = new StringEntity(requestBody, "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("text/xml; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		return httpPost;
	}

	@Override
	protected void cleanup() {
		
	}

}
