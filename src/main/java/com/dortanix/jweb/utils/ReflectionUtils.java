package com.dortanix.jweb.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 反射工具类.
 */
public class ReflectionUtils {

    /**
     * The fields declared by the class, then those of each superclass.
     */
    public static List<Field> getAllField(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * Calls the getter named after the field, e.g. getName() for "name", and returns its value
     * as a String, or null for null.
     */
    public static String invokeGetterMethodReturnString(Object obj, String fieldName) {
        String getterName = "get" + StringUtils.capitalize(fieldName);
        try {
            Object value = obj.getClass().getMethod(getterName).invoke(obj);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Invoke " + getterName + " of " + obj.getClass() + " error", e);
        }
    }
}
