/*
 * Exports User objects and header-only templates with ExcelUtils and reads the bytes back with
 * POI's HSSFWorkbook to check the sheet name, header and cell text. The annotations on User drive
 * the export: @Exl names the sheet, and each @ExlCell field becomes a column headed by its title,
 * or by the field name when no title is given. A template may also attach a drop-down list
 * validation to chosen columns.
 */
package com.dortanix.jweb.utils.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ExcelUtilsTest {

    @Exl(sheetName = "用户")
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        @ExlCell(title = "姓名")
        private String name;
        @ExlCell
        private Integer age;
        @ExlCell
        private boolean paid;

        User(String name, Integer age, boolean paid) {
            this.name = name;
            this.age = age;
            this.paid = paid;
        }

        public String getName() {
            return name;
        }

        public Integer getAge() {
            return age;
        }

        public boolean isPaid() {
            return paid;
        }
    }

    private static HSSFSheet read(byte[] bytes) throws IOException {
        return new HSSFWorkbook(new ByteArrayInputStream(bytes)).getSheetAt(0);
    }

    private static List<String> cells(HSSFRow row) {
        // Every cell is read as a string, which works only because the export writes numbers and
        // booleans as text; POI throws when a numeric cell is read this way.
        List<String> cells = new ArrayList<String>();
        // getLastCellNum is one past the last cell index, so the loop covers every column.
        for (int i = 0; i < row.getLastCellNum(); i++) {
            cells.add(row.getCell(i).getStringCellValue());
        }
        return cells;
    }

    @Test
    public void exportsOneRowPerObject() throws IOException {
        HSSFSheet sheet = read(ExcelUtils.exportSimpleExl(Arrays.asList(new User("张三", 30, true), new User("李四", null, false))));
        assertEquals("用户", sheet.getSheetName());
        // getLastRowNum is zero-based, so a header at row 0 plus two users gives 2.
        assertEquals(2, sheet.getLastRowNum());
        assertEquals(Arrays.asList("姓名", "age", "paid"), cells(sheet.getRow(0)));
        assertEquals(Arrays.asList("张三", "30", "true"), cells(sheet.getRow(1)));
        // A null age is written as an empty string, and false as "false".
        assertEquals(Arrays.asList("李四", "", "false"), cells(sheet.getRow(2)));

        // A null or empty list gives null instead of a workbook.
        assertNull(ExcelUtils.exportSimpleExl(null));
        assertNull(ExcelUtils.exportSimpleExl(new ArrayList<User>()));
    }

    @Test
    public void exportsTemplates() throws IOException {
        HSSFSheet template = read(ExcelUtils.exportTemplate("file", "编号", "状态"));
        // A template holds only the header row, so its last row index is 0.
        assertEquals(0, template.getLastRowNum());
        assertEquals(Arrays.asList("编号", "状态"), cells(template.getRow(0)));

        HSSFSheet validated = read(ExcelUtils.exportTemplateWithValidation("file", new String[]{"编号", "状态"},
                new Integer[]{1}, new String[][]{{"启用", "停用"}}));
        assertEquals(Arrays.asList("编号", "状态"), cells(validated.getRow(0)));
        List<HSSFDataValidation> validations = validated.getDataValidations();
        assertEquals(1, validations.size());
        assertArrayEquals(new String[]{"启用", "停用"}, validations.get(0).getValidationConstraint().getExplicitListValues());
        // The validation's region starts at column 1, the 状态 column.
        assertEquals(1, validations.get(0).getRegions().getCellRangeAddress(0).getFirstColumn());
    }
}
