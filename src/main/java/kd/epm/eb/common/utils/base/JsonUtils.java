/*
 * Wraps Jackson with shared mappers that ignore unknown properties on read and turn the checked
 * IOException into UncheckedIOException. Both mappers share the same read settings;
 * NON_NULL_MAPPER differs only in leaving out nulls when writing.
 */
package kd.epm.eb.common.utils.base;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 工具类（Jackson）
 */
public class JsonUtils {

    /**
     * Ignoring unknown properties lets JSON that has extra fields still bind to a narrower class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * A copy is taken so the non-null setting does not reach MAPPER, which getJsonString and all
     * reads use.
     */
    private static final ObjectMapper NON_NULL_MAPPER = MAPPER.copy()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    public static String getJsonString(Object obj) {
        return write(MAPPER, obj);
    }

    /**
     * 转 JSON，略去值为 null 的属性
     */
    public static String getWithoutNullJsonString(Object obj) {
        // For example, an object with name "a" and code null gives {"name":"a"} here, while
        // getJsonString also writes "code":null.
        return write(NON_NULL_MAPPER, obj);
    }

    public static JsonNode readTree(String json) {
        try {
            // Malformed JSON surfaces as UncheckedIOException.
            return MAPPER.readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readValue(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readValue(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readValue(JsonNode node, Class<T> clazz) {
        try {
            // treeToValue binds a tree that is already parsed, so the text is not parsed twice.
            return MAPPER.treeToValue(node, clazz);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * JsonProcessingException is an IOException, so every write failure is rethrown unchecked.
     */
    private static String write(ObjectMapper mapper, Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
