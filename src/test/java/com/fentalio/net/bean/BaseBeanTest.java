/*
 * Checks that cloning a BaseResponse copies code, msg and clicked, and gives the copy its own
 * result list.
 */
package com.fentalio.net.bean;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BaseBeanTest {
    @Test
    public void cloneIsADeepCopy() throws Exception {
        BaseResponse response = new BaseResponse();
        response.setCode(200);
        response.setMsg("ok");
        List<String> items = new ArrayList<>(List.of("a"));
        response.setResult(items);
        response.setClicked(true);

        BaseResponse copy = (BaseResponse) response.clone();
        assertNotSame(response, copy);
        assertEquals(200, copy.getCode());
        assertEquals("ok", copy.getMsg());
        assertTrue(copy.isClicked());
        assertEquals(items, copy.getResult());
        assertNotSame(items, copy.getResult());
        // Changing the original list after cloning leaves the copy's list as it was.
        items.add("b");
        assertEquals(List.of("a"), copy.getResult());
    }
}
