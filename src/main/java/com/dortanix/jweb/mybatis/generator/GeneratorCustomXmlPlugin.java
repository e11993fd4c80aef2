/*
 * MyBatis Generator plugin that turns the generated delete-by-key statement into a soft delete.
 */
package com.dortanix.jweb.mybatis.generator;

import java.util.List;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.xml.TextElement;
import org.mybatis.generator.api.dom.xml.XmlElement;

public class GeneratorCustomXmlPlugin extends PluginAdapter {

	/**
	 * Always true, so validation never turns the plugin off.
	 */
	@Override
	public boolean validate(List<String> warnings) {
		return true;
	}
    
	/**
	 * 修改 sqlMapDeleteByPrimaryKeyElementGenerated
	 *
	 * @param element
	 * @param introspectedTable
	 * @return 更改内容：生成的sql语句为逻辑删除
	 */
	@Override
	public boolean sqlMapDeleteByPrimaryKeyElementGenerated(XmlElement element, IntrospectedTable introspectedTable) {
		String tableName = introspectedTable.getTableConfiguration().getTableName();
		// Clearing first drops the generated delete text, and the comment is added afterwards so
		// it survives. The new statement needs id and is_deleted columns in the table.
		element.getElements().clear();
		context.getCommentGenerator().addComment(element);

		//逻辑删除
		element.addElement(new TextElement("update "+tableName+" set is_deleted = 1 where id = #{id}"));

		System.out.println("******************");
		return true;
	}

}
