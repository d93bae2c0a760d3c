/*
 * Maps the id strings "1" to "4" onto project types, each paired with a display-name string
 * resource.
 */
package com.wellatro.app.wds.bean;

import com.wellatro.app.wds.R;

public enum ProjectType {
    TYPE_NORMAL("4", R.string.project_type_normal),
    TYPE_FANS("1", R.string.project_type_fans),
    TYPE_LOVELY("2", R.string.project_type_lovely),
    TYPE_SAVE("3", R.string.project_type_save);

    public int nameRes;
    public String key;

    ProjectType(String key, int nameRes) {
        this.key = key;
        this.nameRes = nameRes;
    }

    /**
     * A null or unknown id falls back to TYPE_NORMAL, which is also the match for "4".
     */
    public static ProjectType getProjectType(String id) {
        for (ProjectType projectType : ProjectType.values()) {
            if (projectType.key.equalsIgnoreCase(id)) {
                return projectType;
            }
        }
        return TYPE_NORMAL;
    }
}
