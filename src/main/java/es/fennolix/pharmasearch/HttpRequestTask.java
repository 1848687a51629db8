/*
 * Performs one HTTP GET for a fixed URL off the UI thread and reports the outcome to a callback on
 * the UI thread. doInBackground delegates to request, which stores either the response body or an
 * error message in fields. onPostExecute then hands both to the callback through deliverResult.
 * Connection and read timeouts both come from the timeout_conexion_servidor string resource. The
 * boolean success value is not passed on, so the callback tells outcomes apart by the error
 * argument, which stays null after a successful request.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * An AsyncTask that runs an HTTP request on a background thread to fetch
 * the specified resource.
 */
public class HttpRequestTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Callback that receives the response body or the error message once the
	 * request has finished.
	 */
	public interface SimpleResultCallback {
		public void onResult(Context context, String result, String error);
	}

	final Context context;
	String url;
	SimpleResultCallback callback;
	String responseBody;
	private String errorMessage;
	
	public HttpRequestTask(Context context, SimpleResultCallback callback, String url) {
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	protected Boolean doInBackground(String... nothing) {
		return this.request(nothing);
	}
	
	/**
	 * The varargs are ignored, since the URL comes from the constructor. Catch order matters:
	 * SocketTimeoutException and ClientProtocolException are both IOExceptions, so they must come
	 * before the IOException branch to get their own messages. A non-numeric timeout resource
	 * surfaces as a NumberFormatException in the IllegalArgumentException branch.
	 */
	protected Boolean request(String... nothing) {
		HttpGet httpget = null;
		try {
			httpget = new HttpGet(this.url);
			httpget.setHeader("content-type", "application/json");
			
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

			// Any status other than 200 becomes a failure. The server's body, or the fixed
			// resource message for a 404, is kept in responseBody and also used as the error text.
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

    protected void deliverResult(Boolean success) {
		callback.onResult(context, responseBody, errorMessage);
    }
}
