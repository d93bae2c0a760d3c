/*
 * Pairs a string code with one project list item in a single event object. Both fields start null
 * and are set independently, so a receiver may see either value without the other.
 */
package com.wellatro.app.wds.model.event;

import com.wellatro.app.wds.bean.response.ResponseProjectList;

public class ProjectManagementEvent {
    private String code;
    private ResponseProjectList.ProjectItem mProjectItem;

    public String getCode() {
        return code;
    }

    public ResponseProjectList.ProjectItem getProjectItem() {
        return mProjectItem;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setProjectItem(ResponseProjectList.ProjectItem item) {
        mProjectItem = item;
    }
}
