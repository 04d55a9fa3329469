/*
 * Volley string request that always uses POST and sends the given map as its form body. The
 * response and error listeners are passed straight to StringRequest.
 */
package network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

// a POST whose body is the given form parameters
public class ParamsStringRequest extends StringRequest {
    private final Map<String, String> params;

    public ParamsStringRequest(String url, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley calls getParams when it builds the form-encoded POST body. The map is held by
        // reference, so changes made to it before sending are sent too.
        return params;
    }
}
