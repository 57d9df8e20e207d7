/*
 * Checks that JsonTool.toMap turns the server's JSON envelope into nested Maps and Lists whose
 * scalar values come back as strings. It also checks that a body which is not JSON becomes a map
 * holding "-10000" under "key" instead of an exception.
 */
package com.mirerix.edu.API.json;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonToolTest {

    @Test
    public void toMapReadsTheServersEnvelopeWithNestedErrorAndLists() {
        Map<String, Object> map = JsonTool.toMap("{\"result\":{\"items\":[{\"id\":3}],\"totalCount\":1},"
                + "\"success\":false,\"error\":{\"code\":0,\"message\":\"bad\"},\"__abp\":true}");
        assertEquals("false", map.get("success"));
        assertEquals("bad", ((Map<?, ?>) map.get("error")).get("message"));
        List<?> items = (List<?>) ((Map<?, ?>) map.get("result")).get("items");
        // The number 3 is read back as the string "3".
        assertEquals("3", ((Map<?, ?>) items.get(0)).get("id"));
    }

    @Test
    public void toMapTurnsABodyThatIsNotJsonIntoTheServerErrorMarker() {
        Map<String, Object> map = JsonTool.toMap("<html>502</html>");
        assertEquals("-10000", map.get("key"));
    }
}
