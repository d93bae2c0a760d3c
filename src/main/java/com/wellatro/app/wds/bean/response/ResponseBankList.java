/*
 * Turns the bank_type object of a JSON response into a list of code and name pairs that serve as
 * selector items. It also supplies one fixed default bank.
 */
package com.wellatro.app.wds.bean.response;

import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ResponseBankList extends GetMessageFromWX.Resp {

    /**
     * Each key of bank_type becomes a code and its string value becomes the name, in whatever
     * order the key iterator yields. An error stops the loop and returns what was collected so
     * far, which may be an empty list but is never null.
     */
    public static List<BankInfo> parse(String json){
        List<BankInfo> arrBankInfos = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("bank_type");
            Iterator<String> keys = jsonObject.keys();
            BankInfo info;
            while(keys.hasNext()){
                String key = keys.next();
                String value = jsonObject.getString(key);
                info = new BankInfo(key, value);
                arrBankInfos.add(info);
            }
        }catch (Exception e){}
        return arrBankInfos;
    }

    public static class BankInfo extends Response implements SelectorItem{

        /**
         * Cached default instance, created on the first call to defaultBank.
         */
        private static BankInfo bankInfo;
        private String code;
        private String name;

        public BankInfo(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Every call after the first returns the same shared instance. A caller that changes its
         * code or name through the setters therefore changes it for all later callers.
         */
        public static BankInfo defaultBank(){
            if(bankInfo == null){
                bankInfo = new BankInfo("1001", "招商银行");
            }
            return bankInfo;
        }

        public String getCode() {
            return code;
        }

        /**
         * The selector key is the bank code, and the title is the bank name.
         */
        @Override
        public String getKey() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getTitle() {
            return name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
