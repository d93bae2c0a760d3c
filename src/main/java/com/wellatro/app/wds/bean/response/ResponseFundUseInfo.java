/*
 * Holds the fund-use details of a record: disease, location ids and names, hospital, timestamps,
 * an open flag and a list of diagnosis picture strings. The static parse builds an instance from
 * JSON through ResponseUtil.parseObject and swallows any exception, so a failed parse returns null
 * and callers must null-check. Everything arrives as strings. The only derived value is the
 * boolean from if_open(), which reads the raw if_open field.
 */
package com.wellatro.app.wds.bean.response;

import java.util.List;

public class ResponseFundUseInfo extends Response {

    /**
     * Returns null instead of throwing when the JSON cannot be mapped to this class.
     */
    public static ResponseFundUseInfo parse(String json){
        ResponseFundUseInfo result = null;
        try {
            result = ResponseUtil.parseObject(json, ResponseFundUseInfo.class);
        } catch (Exception e) {
        }
        return result;
    }

    private String if_show;
    private String id;
    private String disease;
    private String pro_id;
    private String province_id;
    private String city_id;
    private String hospital_id;
    private String ctime;
    private String mtime;
    private String if_open;
    private String province;
    private String city;
    private String hospital_name;
    /**
     * Picture entries are kept as plain strings in response order; the list is null when the key
     * is absent.
     */
    private List<String> diagnose_pic;

    /**
     * True only for "1"; null, "0" or any other value gives false.
     */
    public boolean if_open() {
        return "1".equalsIgnoreCase(if_open);
    }

    public String getIf_show() {
        return if_show;
    }

    public void setIf_show(String if_show) {
        this.if_show = if_show;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getIf_open() {
        return if_open;
    }

    public void setIf_open(String if_open) {
        this.if_open = if_open;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public List<String> getDiagnose_pic() {
        return diagnose_pic;
    }

    public void setDiagnose_pic(List<String> diagnose_pic) {
        this.diagnose_pic = diagnose_pic;
    }
}
