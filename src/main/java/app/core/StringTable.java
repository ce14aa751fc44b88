package app.core;

/**
 * The keys of the files the SDK stores. They are kept opaque here: decodeString hands its
 * argument back as it is.
 */
public class StringTable {
    public static final String tableA = "q7Ld2VfX9wKs";
    public static final String tableB = "Zc4Hn8TgRb1M";
    public static final String tableC = "Pe6Yu3JkWm0A";

    public static String decodeString(String value) {
        return value;
    }
}
