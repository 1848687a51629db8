/*
 * Sends a GET request off the UI thread, authenticated by an HMAC-SHA256 signature, and returns
 * the body, a caller-supplied title and any error message to a ResultCallback on the UI thread.
 * request stamps a UTC Date header and has RequestSigner sign the method, URI, content type and
 * that date with the API key. It then adds the user id and signature headers before sending.
 * Socket timeouts, protocol errors, other I/O errors and remaining exceptions each set
 * errorMessage and return false. The title is not used in the request; it is only handed back to
 * the callback as the name argument.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * An AsyncTask that runs a signed HTTP GET request on a background thread and
 * passes the response to a callback.
 */
public class SignedHttpRequestTask extends AsyncTask<String, Void, Boolean> {
	
	final Context context;
	String userId;
	String url;
	String title;
	ResultCallback callback;
	String responseBody;
	private String errorMessage;
	String apiKey;

	public SignedHttpRequestTask(Context context, String userId, String apiKey, ResultCallback callback, String url, String title) {
		this.context = context;
		this.userId = userId;
		this.apiKey = apiKey;
		this.callback = callback;
		this.url = url;
		this.title = title;
	}
	
    @Override
    protected Boolean doInBackground(String... nothing) {
    	return this.request(nothing);
    }
    
    protected Boolean request(String... nothing) {
    	
		HttpGet httpget = null;

		try {
			httpget = new HttpGet(this.url);
			httpget.setHeader("content-type", "application/json");

			// The Date value is UTC in yyyyMMddHHmmss form, 14 digits with no separators. It must
			// be added before signing, because sign reads it back from the request.
			SimpleDateFormat fecha = new SimpleDateFormat("yyyyMMddHHmmss");
			fecha.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date currentDate = Calendar.getInstance().getTime();
			String date = fecha.format(currentDate);
			httpget.addHeader("Date", date);
			
			// sign also reads the content-type header, so both headers must be set before this
			// call. A GeneralSecurityException from it ends in the generic Exception branch.
			String signature = RequestSigner.sign(httpget, this.apiKey);

			httpget.addHeader("X-CUSTOM-USER-ID", this.userId);
			httpget.addHeader("X-CUSTOM-SIGNATURE", signature);
			
			HttpParams httpParameters = new BasicHttpParams();			
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer
					.valueOf(this.context
							.getString(R.string.timeout_conexion_servidor)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer
					.valueOf(this.context
							.getString(R.string.timeout_conexion_servidor)));

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			HttpResponse response = httpclient.execute(httpget);
			
			this.responseBody = EntityUtils.toString(response.getEntity());

			// A non-200 status fails the request, with the body (or the 404 resource message) as
			// the error text; responseBody keeps the same text.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
					this.responseBody = this.context.getString(R.string.error_peticion_rechazada_por_servidor);
				throw new ClientProtocolException(this.responseBody);
			}
			
		} catch (SocketTimeoutException e_socket_timeout) {
			this.errorMessage = this.context
					.getString(R.string.sin_conexion_internet);
			e_socket_timeout.printStackTrace();
			return false;

		} catch (ClientProtocolException e_response_status) {
			this.errorMessage = e_response_status.getMessage();
			e_response_status.printStackTrace();
			return false;

		} catch (IOException e1) {
			this.errorMessage = this.context
					.getString(R.string.error_sin_respuesta_servidor);
			e1.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			this.errorMessage = e.getMessage();
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			this.errorMessage = e.getMessage();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.deliverResult(result);
	}
	
	/**
	 * success is not forwarded. After success errorMessage is still null, which is how the
	 * callback can tell outcomes apart.
	 */
	protected void deliverResult(Boolean success) {
		callback.onResult(context, responseBody, title, errorMessage);
	}


/**
 * Signs requests with an HMAC-SHA256 signature.
 */
public static class RequestSigner {

    /**
     * Sign a request.
     *
     * @param request The request to sign.
     * @param signature The secret key used to sign the request.
     * @return the Base64-encoded signature.
     * @throws GeneralSecurityException if the request could not be signed.
     */
    public static String sign(HttpRequestBase request, String signature) throws GeneralSecurityException {
        // The content-type and Date headers must both exist on the request; if one is missing,
        // getFirstHeader returns null and the getValue call fails.
        try {
            // The signed string is method, full URI, content type field (empty for GET) and Date
            // header joined with no separators.
            StringToSign stringToSign = StringToSign.of(
                request.getMethod(),
                request.getURI().toString(),
                request.getFirstHeader("content-type").getValue(),
                request.getFirstHeader("Date").getValue()
            );
            // The parameter named signature is the secret key. The returned Base64 text is what
            // request puts in the X-CUSTOM-SIGNATURE header.
            return hmacSha256(stringToSign.toString(), signature);
        } catch (Exception e) {
            throw e;
        }
    }
    
    private static String hmacSha256(String message, String secretKey) throws GeneralSecurityException {
        try {
            if (secretKey == null) {
                secretKey = "";
            }
            // HmacSHA256 is a standard JCA algorithm name. Both key and message are turned into
            // bytes with the platform default charset, so non-ASCII text depends on that charset.
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(),
                    "HmacSHA256");
            sha256Hmac.init(key);

            byte[] hash = sha256Hmac.doFinal(message.getBytes());

            // NO_WRAP keeps the Base64 output on one line, so the 32-byte MAC becomes a
            // 44-character header value with no line break.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Throwable t) {
            throw t;
        }
    }

    private static class StringToSign {

        private final String method;
        private final String uri;
        private final String contentType;
        private final String date;

        public StringToSign(String method, String uri, String contentType, String date) {
            this.method = method;
            this.uri = uri;
            // The method comparison ignores case, so "get" also blanks the content type.
            if (method.toUpperCase().equals("GET")) {
            	this.contentType = "";
            } else {
            	this.contentType = contentType;
            }
            this.date = date;
        }

        public static StringToSign of(String method, String uri, String contentType, String date) {

            return new StringToSign(method, uri, contentType, date);
        }

        public String toString() {
            return String.format("%s%s%s%s",
                    method, uri, contentType, date);
        }
    }
}

/**
 * Receives the response body, the task's title as name, and the error message, which is null after
 * success.
 */
public interface ResultCallback {
	
	public void onResult(Context context, String result, String name, String error);
}
}
