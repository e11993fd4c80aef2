package com.dortanix.jweb.utils.excel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exl列注解
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExlCell {

	/**
	 * 标题
	 * @return
	 */
	String title() default "";
	
	/**
	 * 字体
	 * @return
	 */
	String fontName() default "宋体";

	/**
	 * 字体大小
	 * @return
	 */
	short fontSize() default 10;

	/**
	 * 字体颜色
	 * @return
	 */
	short color() default 8;

	/**
	 * 背景色
	 * @return
	 */
	short bgColor() default -1;
}
