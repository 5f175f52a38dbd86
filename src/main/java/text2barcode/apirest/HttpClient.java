/*
 * Acts as a single shared HTTP stack that adds an Authorization header to every request whose tag
 * is not "--login". The first time a token is needed, it logs in through Route, then caches the
 * token type and access token in its public fields. The login request carries that tag, so it
 * skips this step and does not loop back into login.
 */
package text2barcode.apirest;

import java.io.IOException;

import org.json.JSONObject;

import restlight.Call;
import restlight.HttpUrlStack;
import restlight.Request;
import restlight.ResponseBody;

public class HttpClient extends HttpUrlStack {

	private static final HttpClient HTTP_CLIENT = new HttpClient();
	
	private Route route;
	
	public String token_type, access_token, expires_at;
	
	private HttpClient() {
		route = Route.getRoute();
	}
	
	public static HttpClient getHttpClient() { return HTTP_CLIENT; }
	
	@Override
	public ResponseBody execute(Request request) throws IOException {
		
		request.setDebug(false);
		
		if (!request.getTag().equals("--login")) {
			try {
				String authorization = this.getAuthorization();
				request.addHeader("Authorization", authorization);
			}
			catch (IOException e) { throw e; }
			catch (Exception e) { throw new IOException(e.getMessage(), e); }
		}
		
		return super.execute( request );
	}
	
	/**
	 * Synchronized so that when threads race for a first token, later threads wait and then reuse
	 * the cached token instead of each logging in.
	 */
	private synchronized String getAuthorization() throws Exception {
		if (this.token_type != null && this.access_token != null)
			return this.token_type + " " + this.access_token;
		else
			return this.auth();
	}
	
	private String auth() throws Exception {
		Call<ResponseBody> call = route.login();
		try (ResponseBody response = call.execute()) {
			// Any status other than 200 throws before the fields are set, so the next request
			// tries to log in again.
			if (response.code != 200) throw new Exception("Server error code : " + response.code);

			JSONObject json = new JSONObject( response.string() );
			// optString gives an empty string for a missing field, and that empty string is
			// non-null, so it is cached and reused.
			this.token_type = json.optString( "token_type" );
			this.access_token = json.optString( "access_token" );
			this.expires_at = json.optString( "expires_at" );
			
			return this.token_type + " " + this.access_token;
		}
	}
	
}
