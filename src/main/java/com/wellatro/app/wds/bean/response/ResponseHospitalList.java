/*
 * Parses a JSON array of hospitals into HospitalItem objects through ResponseUtil's Gson; any
 * exception yields null. Each item adapts to SelectorItem, exposing its id as the key and its name
 * as the title. This lets a generic selector list hospitals, with city_id kept alongside.
 */
package com.wellatro.app.wds.bean.response;

import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.bean.selector.SelectorItem;

import java.util.List;

public class ResponseHospitalList extends Response {

    public static List<HospitalItem> parse(String string) {
        List<HospitalItem> result = null;
        try {
            result = ResponseUtil.getGson().fromJson(string, new TypeToken<List<HospitalItem>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * SelectorItem view of a hospital: getKey returns id and getTitle returns name, so a selection
     * maps back to the hospital id.
     */
    public static class HospitalItem extends Response implements SelectorItem {

        private String city_id;
        private String id;
        private String name;

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        @Override
        public String getKey() {
            return id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getTitle() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
