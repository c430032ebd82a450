/*
 * Serializes one SituationDto into a little-endian binary message. The message has a fixed header
 * holding the current time in seconds, then a length-prefixed security block, then tagged fields
 * for ids, status, GPS fix and time, position, speed, bearing and accuracy. Each field writer
 * emits a tag byte, a short and the value, and skips null values entirely, so absent fields leave
 * nothing in the output. The result is the written prefix of a 1000-byte buffer, or null when any
 * step throws.
 */
package cz.quadelia.mft.localization;

import timber.log.Timber;

import cz.quadelia.mft.common.helpers.SecurityHelper;
import cz.quadelia.mft.dto.SituationDto;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AvlMessageHelper {

    /**
     * Applies to every multi-byte value, including the length shorts, because the buffer's order
     * is set before the first write.
     */
    static ByteOrder serializationByteOrder = ByteOrder.LITTLE_ENDIAN;

    public static byte[] createAvlMessage(SituationDto mSituationDto, String deviceKey) {
        byte[] resultByteArray = null;
        // Content beyond 1000 bytes makes a put throw BufferOverflowException, which the catch
        // below turns into a null result.
        ByteBuffer byteBuffer = ByteBuffer.allocate(1000); // TODO: think about sufficient array size
        byteBuffer.order(serializationByteOrder);
        // Seconds since the epoch, cast to int. It is written as four bytes right after the two
        // fixed header bytes.
        int now = (int)(System.currentTimeMillis() / 1000);

        try {
            // fixed length fields
            byteBuffer.put((byte)1);
            byteBuffer.put((byte)123);
            byteBuffer.putInt(now);     // timestamp
            byteBuffer.put((byte)0);
            byteBuffer.put((byte)0);

            // The security block is built from the org id, device id, GPS time and deviceKey. Its
            // byte count is written as a short just before it.
            byte[] securityBytes = SecurityHelper.GetSecurityBytes(mSituationDto.getIdOrg(), mSituationDto.getIdDevice(), mSituationDto.getGpsTime(), deviceKey);
            
            byteBuffer.putShort((short)securityBytes.length);
            byteBuffer.put(securityBytes);

            writeString(mSituationDto.getIdOrg(), SituationDto.tagIdOrg, byteBuffer);
            writeInteger(mSituationDto.getIdDevice(), SituationDto.tagIdDevice, byteBuffer);
            writeInteger(mSituationDto.getIdVehicle(), SituationDto.tagIdVehicle, byteBuffer);
            writeInteger(mSituationDto.getIdStatus(), SituationDto.tagIdStatus, byteBuffer);

            writeBool(mSituationDto.getGpsFix(), SituationDto.tagGpsFix, byteBuffer);
            writeLong(mSituationDto.getGpsTime(), SituationDto.tagGpsTime, byteBuffer);

            writeDouble(mSituationDto.getLat(), SituationDto.taglat, byteBuffer);
            writeDouble(mSituationDto.getLon(), SituationDto.taglon, byteBuffer);
            writeDouble(mSituationDto.getAlt(), SituationDto.tagAlt, byteBuffer);

            writeShort(mSituationDto.getSpeed(), SituationDto.tagSpeed, byteBuffer);
            writeShort(mSituationDto.getBearing(), SituationDto.tagBearing, byteBuffer);

            writeFloat(mSituationDto.getAccuracy(), SituationDto.tagAccuracy, byteBuffer);

            // position() is the number of bytes written so far. rewind resets the position to
            // zero, so get copies exactly that many bytes from the start. For example, if the
            // fields total 120 bytes, the result has length 120 and the rest of the buffer is
            // dropped.
            resultByteArray = new byte[byteBuffer.position()];
            byteBuffer.rewind();
            byteBuffer.get(resultByteArray);
        }
        catch(Exception ex) {
            Timber.e(ex, "Can't create AVL msg");
        }

        return resultByteArray;
    }

    /**
     * Writes the UTF-8 byte count, not the character count. A two-character string with one
     * accented letter takes three bytes and gets length 3. The count is cast to short.
     */
    public static void writeString(String value, byte tag, ByteBuffer byteBuffer) throws UnsupportedEncodingException {
        if (value == null) {
            return;
        }
        byte[] bytes = value.getBytes("UTF-8");

        byteBuffer.put(tag);
        byteBuffer.putShort((short)bytes.length);
        byteBuffer.put(bytes);
    }
    /**
     * A boolean takes one byte, 1 for true and 0 for false, after a short of 1.
     */
    public static void writeBool(Boolean value, byte tag, ByteBuffer byteBuffer) {
        if (value == null) {
            return;
        }
        byteBuffer.put(tag);
        byteBuffer.putShort((short)1);
        byteBuffer.put(value ? (byte)1 : (byte)0);
    }
    /**
     * In the numeric writers, the short after the tag is 16, 32 or 64, equal to the value's bit
     * width. The value then follows in 2, 4 or 8 bytes.
     */
    public static void writeInteger(Integer value, byte tag, ByteBuffer byteBuffer) {
        if (value == null) {
            return;
        }
        byteBuffer.put(tag);
        byteBuffer.putShort((short)32);
        byteBuffer.putInt(value);
    }
    public static void writeLong(Long value, byte tag, ByteBuffer byteBuffer) {
        if (value == null) {
            return;
        }
        byteBuffer.put(tag);
        byteBuffer.putShort((short)64);
        byteBuffer.putLong(value);
    }
    public static void writeFloat(Float value, byte tag, ByteBuffer byteBuffer) {
        if (value == null) {
            return;
        }
        byteBuffer.put(tag);
        byteBuffer.putShort((short)32);
        byteBuffer.putFloat(value);
    }
    public static void writeDouble(Double value, byte tag, ByteBuffer byteBuffer) {
        if (value == null) {
            return;
        }
        byteBuffer.put(tag);
        byteBuffer.putShort((short)64);
        byteBuffer.putDouble(value);
    }
    public static void writeShort(Short value, byte tag, ByteBuffer byteBuffer) {
        if (value == null) {
            return;
        }
        byteBuffer.put(tag);
        byteBuffer.putShort((short)16);
        byteBuffer.putShort(value);
    }
}
