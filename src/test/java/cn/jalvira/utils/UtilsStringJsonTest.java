/*
 * Pins the text and JSON helpers that screens use to read input and server replies. StringUtils
 * and EmptyUtils decide emptiness for strings, lists, arrays and text views, and format numbers
 * for display. JsonUtil turns JSON text into lists, maps and single fields, and the tests fix that
 * bad or missing input gives an empty list or null rather than an exception.
 */
package cn.jalvira.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsStringJsonTest {

    @Test
    public void emptinessAndInputText() {
        assertTrue(StringUtils.isEmpty((String) null));
        assertTrue(StringUtils.isEmpty(""));
        // A blank string counts as not empty for a plain string.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEmpty((List<String>) null));
        assertTrue(StringUtils.isEmpty(new ArrayList<String>()));
        assertFalse(StringUtils.isEmpty(Arrays.asList("a")));

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        assertTrue(StringUtils.isEmpty(view));
        view.setText("  13800000000 ");
        // A text view holding only padded digits is not empty, and getEditText returns its text
        // with the spaces trimmed; a null view reads as an empty string.
        assertFalse(StringUtils.isEmpty(view));
        assertEquals("13800000000", StringUtils.getEditText(view));
        assertEquals("", StringUtils.getEditText(null));

        assertEquals("", StringUtils.checkEmpty(null));
        assertTrue(EmptyUtils.isEmpty(new String[0]));
        assertTrue(EmptyUtils.isNotEmpty("全部"));
    }

    @Test
    public void numberFormats() {
        // getFormatDouble always keeps two decimals, so 99.5 prints as 99.50. getFormatDouble100
        // drops trailing zeros, so 9850 cents print as 98.5 and 100.0 prints as 100.
        assertEquals("99.50", StringUtils.getFormatDouble(99.5));
        assertEquals("0.00", StringUtils.getFormatDouble(0));
        assertEquals("98.5", StringUtils.getFormatDouble100(9850 / 100.0));
        assertEquals("100", StringUtils.getFormatDouble100(100.0));
    }

    @Test
    public void jsonListsNeverComeBackNull() {
        java.lang.reflect.Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
        // Empty, null and malformed JSON all give an empty list, so callers can iterate over the
        // result without a null check.
        assertTrue(JsonUtil.convertJsonToList("", type).isEmpty());
        assertTrue(JsonUtil.convertJsonToList(null, type).isEmpty());
        assertTrue(JsonUtil.convertJsonToList("{not json", type).isEmpty());

        List<Map<String, String>> list = JsonUtil.convertJsonToList("[{\"name\":\"政策通\"}]", type);
        assertEquals("政策通", list.get(0).get("name"));

        // A JSON text passed as a String is stored as JSON, so it reads back as an empty list.
        String reset = JsonUtil.getJson("[]");
        assertEquals("[]", reset);
        assertTrue(JsonUtil.convertJsonToList(reset, type).isEmpty());
        // Serialising a parsed list and parsing it again gives an equal list.
        assertEquals(list, JsonUtil.convertJsonToList(JsonUtil.getJson((Object) list), type));
    }

    @Test
    public void jsonFieldsAndObjects() {
        assertEquals("ok", JsonUtil.getString("{\"ret\":\"ok\"}", "ret"));
        // A numeric field is returned as text. A missing key, a non-JSON body such as an HTTP
        // error line, or an empty body all give null.
        assertEquals("3", JsonUtil.getString("{\"ret\":3}", "ret"));
        assertNull(JsonUtil.getString("{\"ret\":\"ok\"}", "error"));
        assertNull(JsonUtil.getString("HTTP 500", "ret"));
        assertNull(JsonUtil.getString("", "ret"));

        Map<String, Object> map = JsonUtil.convertJsonToObject("{\"groupid\":12,\"groupname\":\"g\"}", Map.class);
        // Numbers in a JSON object read into a raw Map come back as doubles, so the group id 12
        // reads as 12.0.
        assertEquals(12.0, (double) map.get("groupid"), 0);
        assertEquals("g", map.get("groupname"));
    }
}
