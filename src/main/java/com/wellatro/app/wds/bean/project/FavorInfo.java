/*
 * Holds a desc string and a result string, filled by parse from a response string through
 * ResponseUtil. Parsing exceptions are swallowed and give a null result.
 */
package com.wellatro.app.wds.bean.project;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

public class FavorInfo extends Response {
    private String desc;
    private String result;

    /**
     * Callers must null-check: a thrown parse error and a null from ResponseUtil both come back as
     * null.
     */
    public static FavorInfo parse(String response) {
        FavorInfo favorInfo = null;
        try {
            favorInfo = ResponseUtil.parseObject(response, FavorInfo.class);
        } catch (Exception e) {

        }
        return favorInfo;
    }

    public String getDesc() {
        return desc;
    }

    public String getResult() {
        return result;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
