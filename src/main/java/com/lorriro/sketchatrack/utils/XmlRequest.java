package com.lorriro.sketchatrack.utils;

import com.lorriro.sketchatrack.activities.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequest for web APIs that answer with a JSON object: a response body is parsed and handed to
 * parse(), or onParseError() is called when it isn't a JSON object. A failed request (null body)
 * reaches neither; subclasses see it through mHttpRequestSuccessful.
 */
public abstract class XmlRequest extends HttpRequest {

    public XmlRequest(BaseActivity activity) {
        super(activity);
    }

    /**
     * Runs on the main thread, before the subclass's own onPostHttpExecute code.
     */
    @Override
    protected void onPostHttpExecute(String response) {
        super.onPostHttpExecute(response);
        if (response == null) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Utils.log(Utils.LOG_TAG, "XmlRequest parse error: " + e.getMessage());
            onParseError();
            return;
        }
        parse(json);
    }

    protected abstract void parse(JSONObject json);

    protected abstract void onParseError();
}
