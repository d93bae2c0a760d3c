/*
 * Parses the FAQ data into a list of entries, each with a title, content and optional link. parse
 * returns only the list and drops the wrapper object.
 */
package com.wellatro.app.wds.bean.response;

import java.util.List;

/**
 * 常见问题（main/faq_list），data 形如 {"list":[{"title":..,"content":..,"links":..}]}
 */
public class ResponseFAQ extends Response {
    private List<ListEntity> list;

    /**
     * Returns the list, or null when the data is empty or cannot be parsed.
     */
    public static List<ListEntity> parse(String json) {
        // No try/catch here, so any exception thrown by parseObject reaches the caller.
        ResponseFAQ faq = ResponseUtil.parseObject(json, ResponseFAQ.class);
        return faq == null ? null : faq.getList();
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * 一条问题：标题、解答，以及可选的详情链接
     */
    public static class ListEntity extends Response {
        private String title;
        private String content;
        /**
         * Link kept as the raw string received.
         */
        private String links;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLinks() {
            return links;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLinks(String links) {
            this.links = links;
        }
    }
}
