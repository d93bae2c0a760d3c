/*
 * Models one node of a nested address tree parsed from JSON, where a node may hold child nodes in
 * list. The static helpers read the tree from an internal file named by TAG. defaultAddressOverSea
 * wraps that tree as the children of a mainland entry, which sits beside an overseas entry that
 * has no children.
 */
package com.wellatro.app.wds.bean.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.model.utils.InternalFileUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressData extends Response {

    /**
     * TAG is also the name of the internal file that the address JSON is read from.
     */
    public static String TAG = "AddressData";
    public static String ID_MAINLAND = "mainland";
    public static String ID_OVERSEA = "oversea";
    private String city_id;
    private String id;
    private String name;
    /**
     * Child nodes of this entry, filled from a nested list in the JSON.
     */
    private List<AddressData> list;

    /**
     * Yields whatever parse returns for the file content, which is null when parsing fails.
     */
    public static List<AddressData> defaultAddress(){
        String json = InternalFileUtils.readFile(TAG, App.getInstance());
        return parse(json);
    }

    /**
     * 中国大陆（含本地地址列表）与海外地区两个选项
     */
    public static List<AddressData> defaultAddressOverSea(){
        // The mainland entry's children are the same parsed tree that defaultAddress returns, so
        // they can be null. The overseas entry gets no child list at all.
        List<AddressData> arrAddress = new ArrayList<>();
        AddressData mainland = new AddressData();
        String json = InternalFileUtils.readFile(TAG, App.getInstance());
        mainland.setList(parse(json));
        mainland.setName("中国大陆");
        mainland.setId(ID_MAINLAND);
        arrAddress.add(mainland);

        AddressData oversea = new AddressData();
        oversea.setName("海外地区");
        oversea.setId(ID_OVERSEA);
        arrAddress.add(oversea);

        return arrAddress;
    }

    /**
     * Any exception is swallowed and yields null, so bad input gives callers null rather than an
     * empty list.
     */
    public static List<AddressData> parse(String json) {
        List<AddressData> arrDatas= null;
        try {
            Gson gson = ResponseUtil.getGson();
            arrDatas = gson.fromJson(json, new TypeToken<List<AddressData>>() {
            }.getType());
        } catch (Exception e) {
        }
        return arrDatas;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getId() {
        return id;
    }

    public List<AddressData> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setList(List<AddressData> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
