/*
 * Calls init on a new BoundsService before any lookup. It then parses the JSON string returned for
 * key "1,2,3", checks two of its numbers exactly, and checks that an unknown key yields null.
 */
package com.dortanix.jweb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class BoundsServiceTest {

    @Test
    public void looksUpShippedBounds() {
        BoundsService service = new BoundsService();
        service.init();
        JSONObject bounds = JSONObject.parseObject(service.getBounds("1,2,3"));
        assertEquals(116.0, bounds.getDoubleValue("minLng"), 0);
        assertEquals(40.2, bounds.getDoubleValue("maxLat"), 0);
        assertNull(service.getBounds("9,9,9"));
    }
}
