package com.dortanix.jweb.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具类.
 */
public class ReflectionUtils {

    /**
     * The instance fields declared by the class, then those of each superclass.
     */
    public static List<Field> getAllField(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Calls the getter named after the field, e.g. getName() for "name", or isPaid() for "paid"
     * when there is no getPaid(), and returns its value as a String, or null for null.
     */
    public static String invokeGetterMethodReturnString(Object obj, String fieldName) {
        String getterName = "get" + StringUtils.capitalize(fieldName);
        try {
            Method getter;
            try {
                getter = obj.getClass().getMethod(getterName);
            } catch (NoSuchMethodException e) {
                getterName = "is" + StringUtils.capitalize(fieldName);
                getter = obj.getClass().getMethod(getterName);
            }
            Object value = getter.invoke(obj);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Invoke " + getterName + " of " + obj.getClass() + " error", e);
        }
    }
}
