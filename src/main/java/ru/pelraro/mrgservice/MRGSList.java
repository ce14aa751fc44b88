package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * The SDK's list type, converted to and from JSON arrays by JsonUtils.
 */
public class MRGSList extends ArrayList<Object> {
}
