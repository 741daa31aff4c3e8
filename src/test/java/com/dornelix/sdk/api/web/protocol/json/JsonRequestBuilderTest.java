/*
 * Checks the request hash of JsonRequestBuilder. Objects with the same keys and values in another
 * order hash alike, and a hash entry in the object is left out. Another secret or a changed nested
 * value gives a different hash. The second test builds a body from a map and checks that
 * calculateHash on the map equals hash on the built JSON.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.web.message.filter.ShopFilter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestBuilderTest {

    @Test
    public void hashIgnoresKeyOrderAndChangesWithAnyValue() throws Exception {
        JSONObject first = new JSONObject().put("b", 1.5).put("a", new JSONObject().put("y", "2").put("x", true));
        JSONObject second = new JSONObject().put("a", new JSONObject().put("x", true).put("y", "2")).put("b", 1.5)
                .put("hash", "left out");
        String hash = JsonRequestBuilder.hash(first, "secret");
        assertEquals(hash, JsonRequestBuilder.hash(second, "secret"));
        assertNotEquals(hash, JsonRequestBuilder.hash(first, "other secret"));
        // Changing a nested string shows that values inside nested objects are hashed too.
        second.getJSONObject("a").put("y", "3");
        assertNotEquals(hash, JsonRequestBuilder.hash(second, "secret"));
    }

    @Test
    public void hashOfTheMapIsTheHashOfTheSentBody() throws Exception {
        ShopFilter filter = new ShopFilter();
        filter.setServiceType("vending");
        Map<String, Object> request = new HashMap<>();
        request.put("amount", 2.5);
        request.put("count", 3);
        // The map holds a double, an int, a string array and a ShopFilter, so each of these value
        // kinds must hash the same way once built into JSON.
        request.put("query_id", new String[]{"a", "b"});
        request.put("filter", filter);
        JsonRequestBuilder builder = new JsonRequestBuilder();
        assertEquals(builder.calculateHash(request, "secret"),
                JsonRequestBuilder.hash(new JSONObject(builder.build(request)), "secret"));
    }
}
