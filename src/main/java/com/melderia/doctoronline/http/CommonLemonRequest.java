/*
 * Volley request that POSTs a form-encoded map and parses the reply body into a JSONObject,
 * handing it to a single success listener.
 */
package com.melderia.doctoronline.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 描述：POST 请求，参数以表单提交，返回 JSONObject
 */
public class CommonLemonRequest extends Request<JSONObject> {

    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public CommonLemonRequest(Map<String, String> params, String url,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // With null params, as from the shorter constructor, Volley sends no form body.
        this.params = params;
        this.listener = listener;
    }

    /** 不带参数 */
    public CommonLemonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(null, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response headers declare.
            String json = new String(response.data, "UTF-8");
            // Cache headers from the response decide whether and how long Volley may reuse this
            // entry.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both decode and JSON failures become ParseError, which Volley routes to the error
            // listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this on the main thread, so the listener may touch views directly.
        listener.onResponse(response);
    }
}
