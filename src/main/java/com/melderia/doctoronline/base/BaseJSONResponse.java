/*
 * Parses a JSON reply string into a JSONObject and keeps its "code" member as a string for
 * subclasses to build on.
 */
package com.melderia.doctoronline.base;

import org.json.JSONObject;

public class BaseJSONResponse {
    public JSONObject mObj;
    public String mCode;

    public BaseJSONResponse(String jsonStr) {
        try {
            mObj = new JSONObject(jsonStr);
            // optString yields an empty string, not null, when "code" is absent.
            mCode = mObj.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "BaseJSONResponse{" +
                "mCode='" + mCode + '\'' +
                ", mObj=" + mObj +
                '}';
    }

    protected void setCode(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
