package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;

/**
 * Binary archive of an MRGSMap, as stored by AppInfo, InitSessionTask and UserManager: each value
 * is a type tag followed by its data. Maps, lists, strings, numbers, booleans and null are kept;
 * any other value is stored as its string.
 */
public class ArchiveCodec {
    private static final int NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, FLOAT = 5, BOOLEAN = 6, MAP = 7, LIST = 8;

    public Object root;
    public byte[] buffer;
    public byte[] input;
    public int position;

    public static ArchiveCodec encode(Object root) {
        ArchiveCodec codec = new ArchiveCodec();
        codec.root = root;
        return codec;
    }

    /**
     * The archive of root.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * The value archived in data, or null when data is not a whole archive.
     */
    public static Object decode(byte[] data) {
        ArchiveCodec codec = new ArchiveCodec();
        codec.buffer = data;
        codec.input = data;
        try {
            return codec.readArchive();
        } catch (IOException e) {
            MrgLog.logErrorWithCause("ArchiveCodec decode failed", e);
            return null;
        }
    }

    /**
     * Reads one value from input at position and moves position past it.
     */
    public Object readArchive() throws IOException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(input, position, input.length - position);
        Object value = read(new DataInputStream(bytes));
        position = input.length - bytes.available();
        root = value;
        return value;
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeByte(INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) value);
        } else if (value instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.writeByte(MAP);
            out.writeInt(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                write(out, entry.getKey());
                write(out, entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (Object item : list) {
                write(out, item);
            }
        } else {
            byte[] text = value.toString().getBytes("UTF-8");
            out.writeByte(STRING);
            out.writeInt(text.length);
            out.write(text);
        }
    }

    private static Object read(DataInputStream in) throws IOException {
        int type = in.readByte();
        switch (type) {
            case NULL:
                return null;
            case STRING:
                byte[] text = new byte[in.readInt()];
                in.readFully(text);
                return new String(text, "UTF-8");
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case DOUBLE:
                return in.readDouble();
            case FLOAT:
                return in.readFloat();
            case BOOLEAN:
                return in.readBoolean();
            case MAP:
                MRGSMap map = new MRGSMap();
                for (int i = in.readInt(); i > 0; i--) {
                    map.put(read(in), read(in));
                }
                return map;
            case LIST:
                MRGSList list = new MRGSList();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(in));
                }
                return list;
            default:
                throw new IOException("Unknown archive tag " + type);
        }
    }
}
