/*
 * Names the three run modes, numbered 1 to 3. valueOf(int) looks one up and returns DEVELOP for
 * any other number, such as 0.
 */
package com.dortanix.jweb.enums;

public enum ModeEnum {
	DEVELOP(1,"开发"), SNAPSHOT(2,"测试"),RELEASE(3,"正式");
	
	private int value;
	
	private String name;
	
	private ModeEnum(int value, String name){
		this.value = value;
		this.name = name;
	}
	
	public int getValue() {
	    return value;
    }
	
	public String getName() {
	    return name;
    }
	public String getCode() {
		return name();
	}
	
	public static ModeEnum valueOf(int value){
		ModeEnum result = DEVELOP;
		for(ModeEnum e :ModeEnum.values()){
			if (e.getValue()== value){
				result =e;
			}
		}
		return result;
	}
}
