/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): a request whose
 * call goes through the stack set in Restlight.
 */
package restlight;

public class HttpRequest extends Request {

    public HttpRequest(String method, String url, FormBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public Call<ResponseBody> newCall() {
        return new Call<>(this);
    }
}
