/*
 * Wraps a single my_reference object parsed from a response string, which carries content, a
 * relation type and its relationship text. parseObject hands the string to ResponseUtil and
 * returns null instead of throwing when parsing fails.
 */
package com.wellatro.app.wds.bean.project;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

public class ConfirmDataInfo extends Response {
    private MyReference my_reference;

    /**
     * Every exception from ResponseUtil is swallowed here, so callers must null-check the result
     * rather than expect an error.
     */
    public static ConfirmDataInfo parseObject(String response) {
        ConfirmDataInfo confirmDataInfo = null;
        try {
            confirmDataInfo = ResponseUtil.parseObject(response, ConfirmDataInfo.class);
        } catch (Exception e) {

        }
        return confirmDataInfo;
    }

    public MyReference getMy_reference() {
        return my_reference;
    }

    public void setMy_reference(MyReference my_reference) {
        this.my_reference = my_reference;
    }

    /**
     * Declared as an inner, non-static class, unlike ConfirmListInfo.ConfirmList. Creating one
     * outside a parser therefore needs an enclosing ConfirmDataInfo instance.
     */
    public class MyReference extends Response {
        private String content;
        private String relation_type;
        private String relationship_text;

        public String getContent() {
            return content;
        }

        public String getRelation_type() {
            return relation_type;
        }

        public String getRelationship_text() {
            return relationship_text;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setRelation_type(String relation_type) {
            this.relation_type = relation_type;
        }

        public void setRelationship_text(String relationship_text) {
            this.relationship_text = relationship_text;
        }
    }
}
