/*
 * Converts serializable objects to Base64 text and back, so they can be kept where only strings
 * fit. The two methods form a matching pair.
 */
package kd.epm.eb.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * 对象序列化工具类：Java 序列化后以 Base64 文本存放（如页面缓存）
 */
public class ObjectSerialUtil {

    public static String toByteSerialized(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray runs, so its buffered bytes are flushed into the
        // array. An object that cannot be serialized surfaces as IllegalStateException.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializedBytes(String text) {
        // Null or empty text yields null instead of a decode error.
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Malformed Base64 makes the decoder throw IllegalArgumentException, which is outside the
        // catch. Stream and class errors become IllegalStateException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
