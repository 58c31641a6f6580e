/*
 * Adds nothing to BaseJSONResponse; all parsing happens in the inherited constructor.
 */
package com.melderia.doctoronline.base;

public class CommonLemonResponse extends BaseJSONResponse {
    public CommonLemonResponse(String json) {
        super(json);
    }
}
