/*
 * Parses project category data with the Gson instance from ResponseUtil, either as a bare array
 * through parse or as a wrapping object through parseObject. Both methods return null when parsing
 * throws. Each CategoryListBean maps the JSON keys desc and logo onto detail and image.
 */
package com.wellatro.app.wds.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.List;

/**
 * 项目分类列表
 */
public class ProjectCategoryList extends Response {
    private List<CategoryListBean> categoryList;

    /**
     * The anonymous TypeToken keeps the generic element type, so Gson builds CategoryListBean
     * items rather than untyped maps.
     */
    @SuppressWarnings("unchecked")
    public static List<CategoryListBean> parse(String data) {
        List<CategoryListBean> obj = null;
        try {
            obj = ResponseUtil.getGson().fromJson(data, new TypeToken<List<ProjectCategoryList.CategoryListBean>>() {
            }.getType());
        } catch (Exception ex) {
        }
        return obj;
    }

    public static ProjectCategoryList parseObject(String data) {
        ProjectCategoryList obj = null;
        try {
            obj = ResponseUtil.parseObject(data, ProjectCategoryList.class);
        } catch (Exception ex) {
        }
        return obj;
    }

    public List<ProjectCategoryList.CategoryListBean> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<ProjectCategoryList.CategoryListBean> categoryList) {
        this.categoryList = categoryList;
    }

    public static class CategoryListBean {
        @SerializedName("desc")
        private String detail;
        private String id;
        @SerializedName("logo")
        private String image;
        private ProjectType projectType;
        private String title;

        public String getDetail() {
            return detail;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        /**
         * Derives the type from id on every call and never reads the stored projectType field, so
         * setProjectType does not change this result. For example, id "2" gives TYPE_LOVELY.
         */
        public ProjectType getProjectType() {
            return ProjectType.getProjectType(id);
        }

        public String getTitle() {
            return title;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setProjectType(ProjectType projectType) {
            this.projectType = projectType;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
