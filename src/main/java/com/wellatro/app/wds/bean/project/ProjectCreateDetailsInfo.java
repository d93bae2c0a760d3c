/*
 * Holds two amount strings and a list of product orders, reusing
 * ResponseProductOrderList.ProductOrder as the element type. parseObject fills it from a response
 * string through ResponseUtil, and a parse failure is swallowed and gives null.
 */
package com.wellatro.app.wds.bean.project;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseProductOrderList;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.List;

public class ProjectCreateDetailsInfo extends Response {
    /**
     * Amounts stay strings as received; nothing here parses them into numbers or relates the two.
     */
    private String all_amount;
    private String pay_amount;
    /**
     * The element type is shared with ResponseProductOrderList, so a change to ProductOrder
     * affects both responses.
     */
    private List<ResponseProductOrderList.ProductOrder> order_list;

    /**
     * Returns null whenever ResponseUtil throws, so callers cannot tell a malformed response from
     * a null parse result.
     */
    public static ProjectCreateDetailsInfo parseObject(String response) {
        ProjectCreateDetailsInfo projectDetailInfo = null;
        try {
            projectDetailInfo = ResponseUtil.parseObject(response, ProjectCreateDetailsInfo.class);
        } catch (Exception e) {

        }
        return projectDetailInfo;
    }

    public String getAll_amount() {
        return all_amount;
    }

    public List<ResponseProductOrderList.ProductOrder> getOrder_list() {
        return order_list;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setAll_amount(String all_amount) {
        this.all_amount = all_amount;
    }

    public void setOrder_list(List<ResponseProductOrderList.ProductOrder> order_list) {
        this.order_list = order_list;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }
}
