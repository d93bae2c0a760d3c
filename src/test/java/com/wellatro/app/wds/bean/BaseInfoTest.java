/*
 * Parses literal JSON into BaseInfo with Gson and checks how the status field decides success or
 * failure and how the nested data string is cleaned of empty values.
 */
package com.wellatro.app.wds.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import org.junit.Test;

/** The answer envelope that every request of the app is read through. */
public class BaseInfoTest {

    private static BaseInfo read(String json) {
        return new Gson().fromJson(json, BaseInfo.class);
    }

    @Test
    public void statusWordsDecideSuccessAndFailure() {
        // Status "0" and "ok" both count as success, and so does an answer with no status field at
        // all; "1" is not a success, and "2" is a failure that keeps its message.
        assertTrue(read("{\"status\":\"0\",\"data\":\"1\"}").isSuccess());
        assertTrue(read("{\"status\":\"ok\"}").isSuccess());
        assertTrue(read("{\"a\":0}").isSuccess());
        BaseInfo failed = read("{\"status\":\"2\",\"message\":\"验证码错误\"}");
        assertTrue(failed.isFailed());
        assertFalse(failed.isSuccess());
        assertEquals("验证码错误", failed.getMessage());
        assertFalse(read("{\"status\":\"1\"}").isSuccess());
    }

    @Test
    public void emptyValuesInDataBecomeNull() {
        // The data field is a JSON string whose empty list, empty object and empty string all
        // become null, while "x" is kept as it was.
        BaseInfo info = read("{\"status\":\"0\",\"data\":\"{\\\"l\\\":[],\\\"m\\\":{},\\\"n\\\":\\\"\\\",\\\"o\\\":\\\"x\\\"}\"}");
        assertEquals("{\"l\":null,\"m\":null,\"n\":null,\"o\":\"x\"}", info.getData());
        assertNull(read("{\"status\":\"0\"}").getData());
    }
}
