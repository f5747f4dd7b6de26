/*
 * Converts UUIDs to and from a compact Base64 string of their 16 raw bytes.
 */
package io.github.soldedex.spring.utils;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class UUIDUtils {

    public static String uuidToBase64(@NotNull UUID uuid) {
        Objects.requireNonNull(uuid);
        return uuidToBase64(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public static String uuidToBase64(long mostSignificantBits, long leastSignificantBits) {
        // The two longs are written big-endian, ByteBuffer's default, so the 16 bytes encode as 24
        // Base64 characters ending in "==".
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(mostSignificantBits);
        bb.putLong(leastSignificantBits);
        return Base64.getEncoder().encodeToString(bb.array());
    }

    public static UUID uuidFromBase64(String base64) {
        Objects.requireNonNull(base64);
        // Malformed Base64 makes the decoder throw IllegalArgumentException. A valid string of the
        // wrong byte count is rejected just below.
        byte[] decode = Base64.getDecoder().decode(base64);
        if (decode.length != 16) {
            throw new IllegalArgumentException("Invalid UUID");
        }
        ByteBuffer bb = ByteBuffer.wrap(decode);
        return new UUID(bb.getLong(), bb.getLong());
    }
}
