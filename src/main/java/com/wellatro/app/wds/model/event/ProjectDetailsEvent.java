/*
 * Wraps a single ResponseProject so it can travel as one event object; the value stays null until
 * setResponseProject is called.
 */
package com.wellatro.app.wds.model.event;

import com.wellatro.app.wds.bean.response.ResponseProject;

public class ProjectDetailsEvent {

    private ResponseProject responseProject;

    public ResponseProject getResponseProject() {
        return responseProject;
    }

    public void setResponseProject(ResponseProject responseProject) {
        this.responseProject = responseProject;
    }
}
