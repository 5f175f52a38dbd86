/*
 * Builds calls to the licensing server: login, license activation and deactivation. Each one is a
 * form-encoded POST to a base URL that the system property text2barcode.server can replace.
 * Loading the class installs a Restlight instance backed by the shared HttpClient, so these calls
 * pass through its authorization step.
 */
package text2barcode.apirest;

import restlight.Call;
import restlight.FormBody;
import restlight.Headers;
import restlight.HttpRequest;
import restlight.ResponseBody;
import restlight.Restlight;

import text2barcode.config.Conf;
import text2barcode.lib.Utils;
import text2barcode.model.Regedit;

public class Route {

    /**
     * Declared above the static block so it is assigned before that block pulls in HttpClient,
     * whose constructor calls getRoute.
     */
    private static final Route ROUTE = new Route();
    
    static {
    		HttpClient client = HttpClient.getHttpClient();
        Restlight rest = new Restlight(client, 1);
        Restlight.set(rest);
    }
    
    private Route() {}
    
    public static Route getRoute() {
    		return Route.ROUTE;
    }
    
	public static String url(String path) { 
		// The path is appended with no separator, so an override value must end with a slash.
		String server = System.getProperty("text2barcode.server", "https://payments.vendor.example/");
		return server + path; 
	}

    public Call<ResponseBody> login() {
    		FormBody body = new FormBody()
			.add("email", "no-reply@vendor.example")
			.add("password", "<password>");
		
    		HttpRequest request = new HttpRequest("POST", url("api/auth/login"), body);
		// With this tag, HttpClient sends the request without an Authorization header, since this
		// call is the one that gets the token.
		request.setTag("--login");
		
    		return request.newCall();
    }  
	
    public Call<ResponseBody> activar(String licencia, String correo, boolean promociones) {
		// Sends the stored MAC address formatted by Utils.fmac, the app version, the per-OS
		// software id, and the trimmed license and email. promociones is sent as 1 or 0.
		FormBody body = new FormBody()
			.add("mac", Utils.fmac( Regedit.get().macAddr() ))
			.add("version", Conf.APP_VERSION)
			.add("licencia", licencia.trim())
			.add("software_id", Conf.APP_ID)
			.add("correo", correo.trim())
			.add("promociones", promociones ? 1 : 0);
		
		HttpRequest request = new HttpRequest("POST", url("api/activar"), body);
		// Asks for a JSON reply and marks the request as an XMLHttpRequest.
		request.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));
		
		return request.newCall();
    }   
    
    public Call<ResponseBody> desactivar(String licencia) {
		FormBody body = new FormBody()
			.add("licencia", licencia.trim());
		
		HttpRequest request = new HttpRequest("POST", url("api/desactivar"), body);
		request.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));
		
		return request.newCall();
    }
}
