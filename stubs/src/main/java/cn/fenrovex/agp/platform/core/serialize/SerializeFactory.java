// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.serialize;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * JSON through fastjson, so the entities' @JSONField names and exclusions apply. Dates are written
 * as epoch milliseconds, or with the "custom date" forms as text in DATE_PATTERN; both read back
 * exactly. Binary data (toData) is the UTF-8 JSON text.
 */
public class SerializeFactory {
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /** customDate: write dates as text in DATE_PATTERN, as parseJsonByCustumDate reads them. */
    public static String toJson(Object obj, boolean customDate) {
        return customDate ? JSON.toJSONStringWithDateFormat(obj, DATE_PATTERN) : toJson(obj);
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    public static <T> T parseJsonByCustumDate(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        DefaultJSONParser parser = new DefaultJSONParser(json, ParserConfig.getGlobalInstance(), JSON.DEFAULT_PARSER_FEATURE);
        try {
            parser.setDateFormat(DATE_PATTERN);
            T value = parser.parseObject(cls);
            parser.handleResovleTask(value);
            return value;
        } finally {
            parser.close();
        }
    }

    /** A copy made by a JSON round trip, so it may be of another class with the same JSON names. */
    public static <T> T clone(Object src, Class<T> target) {
        return src == null ? null : parseJson(toJson(src), target);
    }

    public static byte[] toData(Object obj) {
        return obj == null ? null : JSON.toJSONBytes(obj);
    }

    public static String base64Encoder(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    /** Reads back base64Encoder(toData(x)) as an object of the given class. */
    public static <T> T byteStringToObject(String base64, Class<T> cls) {
        if (base64 == null) {
            return null;
        }
        return parseJson(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8), cls);
    }
}
