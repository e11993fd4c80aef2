package com.dortanix.jweb.utils.excel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel类注解
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Exl {

    /**
     * 文件名
     * 
     * @return
     */
    String fileName() default "file";

    /**
     * Sheet名
     * 
     * @return
     */
    String sheetName() default "sheet1";
}
