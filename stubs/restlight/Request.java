/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): a request's
 * method, address, headers, form body and tag.
 */
package restlight;

public class Request {

    String method;
    String url;
    FormBody body;
    Headers headers = new Headers();
    boolean debug;
    private Object tag = "";

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag == null ? "" : tag;
    }

    public void addHeader(String name, String value) {
        headers.values.put(name, value);
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }
}
