package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer written and read back in order
 * (UUID, VarInt, byte, long, byte arrays and UTF-8 strings with a VarInt length). A string over its
 * maximum throws on write and on read; a byte array over its maximum throws on read.
 * Host: {@code new FriendlyByteBuf(wire)} reads received bytes, {@link #toByteArray()} gives the written ones.
 */
public class FriendlyByteBuf {

    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        bytes = new byte[256];
    }

    /**
     * The byte-array constructor and toByteArray are this stub's way in and out, while the game's
     * buffer wraps a Netty ByteBuf.
     */
    public FriendlyByteBuf(byte[] wire) {
        bytes = wire.clone();
        writerIndex = wire.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer (" + writerIndex + " bytes)");
        }
        return bytes[readerIndex++];
    }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (readByte() & 0xFF);
        }
        return value;
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeByteArray(byte[] array) {
        writeVarInt(array.length);
        for (byte b : array) {
            writeByte(b);
        }
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength) {
            // The game throws Netty's DecoderException here, not IllegalStateException.
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        return readBytes(length);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        if (text.length() > maxLength || utf.length > maxLength * 3) {
            // The game throws Netty's EncoderException for an oversize string, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return writeByteArray(utf);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            // For both string checks the game throws DecoderException, not IllegalStateException.
            throw new IllegalStateException("The received encoded string buffer length is not allowed: " + length + " (max " + maxLength * 3 + ")");
        }
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string is longer than allowed: " + text.length() + " (max " + maxLength + ")");
        }
        return text;
    }

    private byte[] readBytes(int length) {
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("Need " + length + " bytes, " + readableBytes() + " left");
        }
        readerIndex += length;
        return Arrays.copyOfRange(bytes, readerIndex - length, readerIndex);
    }
}
