/*
 * Builds .xls workbooks in memory with Apache POI and returns their bytes. exportSimpleExl reads
 * the Exl annotation on the first element's class and the ExlCell annotation on each field that
 * ReflectionUtils finds. It then writes a header row of titles and one row of getter values per
 * element, styling each column from its annotation. The two template exports write only a header
 * row of given titles, and one of them also adds drop-down list validation to chosen columns. All
 * cells are written through createTitleRow and createCell.
 */
package com.dortanix.jweb.utils.excel;

import com.dortanix.jweb.utils.ReflectionUtils;
import com.dortanix.jweb.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;

/**
 * EXL导出工具
 * 
 */
public class ExcelUtils {
    
    private static Log logger = LogFactory.getLog(ExcelUtils.class);

    /**
     * 导出Exl，
     * <ul>
     * <li>只对根实体进行操作</li>
     * <li>所有列保持原样，不进行转换处理</li>
     * </ul>
     * 
     * @param list
     * @return
     * @throws IOException
     */
    public static <T> byte[] exportSimpleExl(List<T> list) throws IOException {
        // A null or empty list yields null rather than an empty workbook, so callers must check
        // the result.
        if (list==null || list.size()<=0) {
            logger.error("没有可用数据");
            return null;
        }
        // Columns and the sheet name come from the first element's runtime class, so every element
        // is read with that class's field names, and that class must carry Exl.
        Class<?> clazz = list.get(0).getClass();

        String fileName = clazz.getAnnotation(Exl.class).fileName();
        String sheetName = clazz.getAnnotation(Exl.class).sheetName();
        Map<String, ExlCell> map = new LinkedHashMap<String, ExlCell>();
        ExlCell exlCell;
        // Column order is the order getAllField returns. If two fields share a name, the later
        // annotation replaces the earlier one but keeps its first position. Each field's
        // annotation is dereferenced for the title and styles, so every field returned needs
        // ExlCell.
        for (Field field : ReflectionUtils.getAllField(clazz)) {
            exlCell = field.getAnnotation(ExlCell.class);
            map.put(field.getName(), exlCell);
        }

        int rowSid = 0;
        int colSid = 0;
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(sheetName);
        HSSFRow rowTemp = null;
        // This style is shared by the header cells, and each data column has one of its own, so a
        // column's font and colours stay in that column.
        HSSFCellStyle cellStyle = workbook.createCellStyle();
        // Filled on the first data row and reused for every later row, so the workbook gets one
        // style per column rather than one per cell.
        HSSFCellStyle[] columnStyles = new HSSFCellStyle[map.size()];
        String value = null;
        ExlCell cell = null;
        // 表头
        rowTemp = sheet.createRow(rowSid++);
        for (String key : map.keySet()) {
            cell = map.get(key);
            String title = cell.title();
            // A blank title falls back to the field name.
            if (StringUtils.isBlank(title)) {
                title = key;
            }
            createTitleRow(workbook, rowTemp, colSid, title, cellStyle);
            sheet.autoSizeColumn(colSid++);
        }
        // 内容
        for (T t : list) {
            // colSid restarts for each element, so its values line up under the header built from
            // the same map order.
            colSid = 0;
            rowTemp = sheet.createRow(rowSid++);
            for (String field : map.keySet()) {
                // Every value goes through the field's getter as a string, so all data cells are
                // text cells.
                value = ReflectionUtils.invokeGetterMethodReturnString(t, field);
                cell = map.get(field);
                if (columnStyles[colSid] == null) {
                    columnStyles[colSid] = workbook.createCellStyle();
                }
                createCell(workbook, rowTemp, colSid, value, cell, columnStyles[colSid]);
                // Sizing runs after every cell, so each column is refitted on every row to the
                // content written so far.
                sheet.autoSizeColumn(colSid++);
            }
        }
        // The workbook is serialised only to memory.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        workbook.write(baos);
        return baos.toByteArray();
    }
    
    /**
     * 导出模版
     * @param fileName
     * @param colTitles
     * @return
     * @throws IOException
     */
    public static byte[] exportTemplate(String fileName, String... colTitles) throws IOException {
        // Builds a single sheet whose only row holds the given titles in argument order; with no
        // titles that row is empty.
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet=workbook.createSheet("sheet");
        HSSFRow rowTemp = null;
        int colSid = 0;
        HSSFCellStyle cellStyle = workbook.createCellStyle();
        // 表头
        rowTemp = sheet.createRow(0);
        for (String colTitle : colTitles) {
            createTitleRow(workbook, rowTemp, colSid, colTitle, cellStyle);
            sheet.autoSizeColumn(colSid++);
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        workbook.write(baos);
        return baos.toByteArray();
    }
    
    /**
     * 在导出模版时设置验证
     * @param fileName
     * @param colTitles
     * @param validationCols
     * @param validationDatas
     * @return
     * @throws IOException
     */
    public static byte[] exportTemplateWithValidation(String fileName, String[] colTitles, Integer[] validationCols, String[][] validationDatas) throws IOException {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet=workbook.createSheet("sheet");
        HSSFRow rowTemp = null;
        int colSid = 0;
        HSSFCellStyle cellStyle = workbook.createCellStyle();
        // 表头
        rowTemp = sheet.createRow(0);
        for (String colTitle : colTitles) {
            createTitleRow(workbook, rowTemp, colSid, colTitle, cellStyle);
            sheet.autoSizeColumn(colSid++);
        }
        
        // 设置下拉列表
        int index = 0;
        // Columns and option lists are paired by position, so the i-th column gets
        // validationDatas[i] and validationDatas needs at least as many entries as validationCols.
        // Rows 1 to 4000 get the drop-down, while the header row 0 is left free.
        for (int validationCol : validationCols) {
            //第1个参数代表起始行，第2个参数代表结束行，第3个参数代表起始列，第4个参数代表结束列
            CellRangeAddressList list = new CellRangeAddressList(1, 4000, validationCol, validationCol);
            //创建一个数据验证约束对象
            DVConstraint dvConstraint = DVConstraint.createExplicitListConstraint(validationDatas[index++]);
            //根据上述创建的单元格范围和验证约束对象创建一个HSSFDataValidation对象
            HSSFDataValidation dataValidation = new HSSFDataValidation(list, dvConstraint);
            //显示下拉箭头
            dataValidation.setSuppressDropDownArrow(false);
            sheet.addValidationData(dataValidation);
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        workbook.write(baos);
        return baos.toByteArray();
    }
    
    /**
     * Creates a new bold font on every call and writes it into the header style.
     */
    private static void createTitleRow(Workbook workbook, HSSFRow row, int column, String value, CellStyle cellStyle) {
        HSSFCell cell = row.createCell(column);
        Font font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        // 居中
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        // The style is shared, so setting its font also changes every header cell already written
        // with it.
        cellStyle.setFont(font);
        cell.setCellStyle(cellStyle);
        cell.setCellValue(value);
    }
    
    /**
     * Writes a centred string cell using the column's ExlCell font name, size and colour, plus a
     * background fill when bgColor is 0 or more. The column style passed in is rewritten with the
     * same settings on each row.
     */
    private static void createCell(Workbook workbook, HSSFRow row, int column, String value, ExlCell exlCell, CellStyle cellStyle) {
        HSSFCell cell = row.createCell(column);
        // A new font is made for every data cell, so the workbook's font count grows with rows
        // times columns.
        Font font = workbook.createFont();
        font.setFontName(exlCell.fontName());
        font.setFontHeightInPoints(exlCell.fontSize());
        font.setColor(exlCell.color());
        // 居中
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        cellStyle.setFillForegroundColor(exlCell.bgColor());
        // The colour shows only with a fill pattern; the default -1 means no background.
        if (exlCell.bgColor() >= 0) {
            cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        }
        cellStyle.setFont(font);
        cell.setCellStyle(cellStyle);
        cell.setCellValue(value);

    }
}
