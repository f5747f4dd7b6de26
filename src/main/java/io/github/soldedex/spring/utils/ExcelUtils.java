/*
 * Moves tabular data between CSV, JSON, .xlsx workbooks and lists of string maps. For export, a
 * JSON stream is parsed into object nodes, which are flattened into rows whose columns come from
 * the first object. The single-sheet overload then hands its arguments to the multi-sheet writer,
 * which does all styling and cell writing. For import, getCellValue turns one cell into a Java
 * value and excel2json keys each later row by the first row's headers. The mappers and fill colors
 * are static and shared by every call.
 */
package io.github.soldedex.spring.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;
import com.github.wnameless.json.base.JacksonJsonObject;
import com.github.wnameless.json.flattener.JsonFlattener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtils {

    private static final CsvMapper CSV_MAPPER = new CsvMapper();
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    /**
     * Fill colors for header cells and for alternate data rows. They are built once and shared by
     * every workbook this class writes.
     */
    private static final XSSFColor LIGHT_BLUE = new XSSFColor(new byte[]{0, 112, (byte) 192}, new DefaultIndexedColorMap());
    private static final XSSFColor LIGHT_GRAY = new XSSFColor(new byte[]{(byte) 217, (byte) 217, (byte) 217}, new DefaultIndexedColorMap());

    static {
        // Registers whatever Jackson modules are found on the classpath, once, when the class
        // loads.
        CSV_MAPPER.findAndRegisterModules();
    }

    public static List<Map<String, String>> csv2Json(InputStream inputStream) {
        List<Map<String, String>> rows = new ArrayList<>();
        // An empty schema with header makes the first CSV line supply the column names, so each
        // later line becomes a map from those names to that line's values.
        CsvSchema schema = CsvSchema.emptySchema().withHeader();
        try (MappingIterator<?> objects = CSV_MAPPER.readerFor(JsonNode.class).with(schema).readValues(inputStream)) {
            for (Object object : objects.readAll()) {
                if (object instanceof JsonNode jsonNode) {
                    rows.add(CSV_MAPPER.convertValue(jsonNode, new TypeReference<
                            Map<String, String>>() {
                    }));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return rows;
    }

    public static void exportToExcel(String sheetName,
                                     List<String> columns,
                                     List<List<Object>> rows,
                                     Supplier<OutputStream> outputStreamSupplier) {
        // Wraps each argument in a one-element list so the multi-sheet writer, which requires
        // equal lengths, handles the single sheet.
        exportToExcel(
                Collections.singletonList(sheetName),
                Collections.singletonList(columns),
                Collections.singletonList(rows),
                outputStreamSupplier);
    }

    public static void exportToExcel(String sheetName, List<ObjectNode> jsonNodes, Supplier<OutputStream> outputStreamSupplier) {
        Objects.requireNonNull(jsonNodes);
        // An empty list writes nothing: the output supplier is never called, so no stream is
        // produced.
        if (!jsonNodes.isEmpty()) {
            List<List<Object>> list = new ArrayList<>();
            // Columns come only from the first object's flattened keys, where each nested leaf
            // becomes one key. A key found only in later objects is dropped, and a key missing
            // from a later object yields null, which becomes a blank cell.
            List<String> columns = new ArrayList<>(JsonFlattener.flattenAsMap(new JacksonJsonObject(jsonNodes.get(0))).keySet());
            for (ObjectNode jsonNode : jsonNodes) {
                Map<String, Object> flattenJson = JsonFlattener.flattenAsMap(new JacksonJsonObject(jsonNode));
                List<Object> row = new ArrayList<>();
                for (String column : columns) {
                    row.add(flattenJson.get(column));
                }
                list.add(row);
            }
            exportToExcel(sheetName, columns, list, outputStreamSupplier);
        }
    }

    public static void exportToExcel(List<String> sheets,
                                     List<List<String>> columnList,
                                     List<List<List<Object>>> rowList,
                                     Supplier<OutputStream> outputStreamSupplier) {
        Objects.requireNonNull(sheets, "sheets must not be null");
        Objects.requireNonNull(columnList, "columns must not be null");
        Objects.requireNonNull(rowList, "rows must not be null");
        Objects.requireNonNull(outputStreamSupplier, "outputStreamSupplier must not be null");
        // Sheet names, column lists and row lists are matched by position, so all three must have
        // the same size.
        if (sheets.size() != columnList.size() || rowList.size() != sheets.size()) {
            throw new IllegalArgumentException("sheets, rows and columns must have the same length");
        }

        for (int k = 0; k < sheets.size(); k++) {
            String sheetName = sheets.get(k);
            // Each sheet gets a new workbook and a new stream from the supplier. The supplier is
            // therefore called once per sheet, and each stream receives a one-sheet workbook.
            try (OutputStream outputStream = outputStreamSupplier.get();
                 Workbook workbook = new XSSFWorkbook()) {
                Sheet sheet = workbook.createSheet(sheetName);
                // Create a Font for styling header cells
                Font headerFont = workbook.createFont();
                headerFont.setBold(true);
                headerFont.setFontName("Arial");
                headerFont.setFontHeightInPoints((short) 11);
                headerFont.setColor(IndexedColors.WHITE.getIndex());
                CellStyle style = workbook.createCellStyle();
                style.setFont(headerFont);
                // Header style is bold white text on a solid fill. SOLID_FOREGROUND is what makes
                // the foreground color show.
                style.setFillForegroundColor(LIGHT_BLUE);
                style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                // Create a Row
                Row headerRow = sheet.createRow(0);
                // Create cells
                List<String> columns = columnList.get(k);
                for (int i = 0; i < columns.size(); i++) {
                    Cell cell = headerRow.createCell(i);
                    cell.setCellValue(columns.get(i));
                    cell.setCellStyle(style);
                }

                Font font = workbook.createFont();
                font.setFontName("Arial");
                font.setFontHeightInPoints((short) 9);
                font.setColor(IndexedColors.GREY_80_PERCENT.getIndex());

                CellStyle even = workbook.createCellStyle();
                even.setFont(font);
                CellStyle odd = workbook.createCellStyle();
                odd.setFont(font);
                odd.setFillForegroundColor(LIGHT_GRAY);
                odd.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                CreationHelper createHelper = workbook.getCreationHelper();
                // The date variants clone the matching stripe style and add a date-time format, so
                // date cells keep their row's stripe and font.
                CellStyle evenDate = workbook.createCellStyle();
                evenDate.cloneStyleFrom(even);
                evenDate.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy h:mm"));
                CellStyle oddDate = workbook.createCellStyle();
                oddDate.cloneStyleFrom(odd);
                oddDate.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy h:mm"));

                // Create other rows and cells with the data
                int nextRow = 1;
                for (List<Object> fields : rowList.get(k)) {
                    Row row = sheet.createRow(nextRow++);
                    // Parity is read after the increment. The first data row (sheet row 1) has
                    // nextRow 2 and gets the unfilled even style. The second has nextRow 3 and
                    // gets the gray odd style, and so on alternating.
                    CellStyle currentStyle = nextRow % 2 == 1 ? odd : even;
                    CellStyle currentDateStyle = nextRow % 2 == 1 ? oddDate : evenDate;
                    for (int index = 0; index < fields.size(); index++) {
                        Cell cell = row.createCell(index);
                        Object value = fields.get(index);
                        // Date-like values from java.time and java.util get the date style so they
                        // show as dates rather than as raw serial numbers.
                        if (value instanceof LocalDateTime) {
                            cell.setCellStyle(currentDateStyle);
                            cell.setCellValue((LocalDateTime) value);
                        } else if (value instanceof LocalDate) {
                            cell.setCellStyle(currentDateStyle);
                            cell.setCellValue((LocalDate) value);
                        } else if (value instanceof java.util.Date) {
                            cell.setCellStyle(currentDateStyle);
                            cell.setCellValue((java.util.Date) value);
                        } else if (value instanceof java.util.Calendar) {
                            cell.setCellStyle(currentDateStyle);
                            cell.setCellValue((java.util.Calendar) value);
                        } else {
                            cell.setCellStyle(currentStyle);
                            // Any Number is written as a double, so a long beyond 2^53 loses
                            // precision. Other objects fall back to toString, and null gives a
                            // blank cell.
                            if (value instanceof Number) {
                                cell.setCellValue(((Number) value).doubleValue());
                            } else if (value instanceof Boolean) {
                                cell.setCellValue((Boolean) value);
                            } else if (value != null) {
                                cell.setCellValue(value.toString());
                            } else {
                                cell.setBlank();
                            }
                        }
                    }
                }
                for (int i = 0; i < columns.size(); i++) {
                    // Only the header's column count is widened. POI measures width in 1/256 of a
                    // character, so 15 * 1024 = 15360 makes each column 60 characters wide.
                    sheet.setColumnWidth(i, 15 * 1024);
                }

                // The workbook is written before try-with-resources closes it and then the stream.
                // An IOException from writing or closing becomes an UncheckedIOException.
                workbook.write(outputStream);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    /**
     * The stream is parsed as JSON, so each object of an array becomes one row.
     * Only object nodes of the parsed tree are exported; anything else is skipped. The input
     * stream is closed before the export starts.
     */
    public static void exportToExcel(String sheetName,
                                     Supplier<InputStream> inputStreamSupplier,
                                     Supplier<OutputStream> outputStreamSupplier) {
        List<ObjectNode> objectNodes = new ArrayList<>();
        try (InputStream input = inputStreamSupplier.get()) {
            // Iterating the parsed root walks array elements or, for an object root, its field
            // values. The isObject check skips scalars and arrays at that level.
            for (JsonNode jsonNode : JSON_MAPPER.readTree(input)) {
                if (jsonNode.isObject()) {
                    objectNodes.add((ObjectNode) jsonNode);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        exportToExcel(sheetName, objectNodes, outputStreamSupplier);
    }


    /**
     * Returns null for a null cell. Otherwise it returns a String, Boolean, Double or
     * java.util.Date, or, for formulas, the evaluated result.
     */
    public static Object getCellValue(Cell cell) {
        if (cell != null) {
            switch (cell.getCellType()) {
                case STRING:
                    return cell.getStringCellValue();

                case BOOLEAN:
                    return cell.getBooleanCellValue();

                case NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell)) {
                        return cell.getDateCellValue();
                    } else {
                        return cell.getNumericCellValue();
                    }

                case FORMULA:
                    Workbook wb = cell.getSheet().getWorkbook();
                    CreationHelper creationHelper = wb.getCreationHelper();
                    FormulaEvaluator evaluator = creationHelper.createFormulaEvaluator();
                    CellValue cellValue = evaluator.evaluate(cell);
                    if (cellValue != null) {
                        switch (cellValue.getCellType()) {
                            case BOOLEAN:
                                return cellValue.getBooleanValue();

                            case NUMERIC:
                                // A numeric formula result is returned as a String via
                                // String.valueOf, so 3 becomes "3.0". A plain numeric cell returns
                                // a Double instead.
                                return String.valueOf(cellValue.getNumberValue());

                            case STRING:
                                return cellValue.getStringValue();

                            case _NONE:
                            case BLANK:
                                return "";

                            case ERROR:
                                return ErrorEval.getText(cellValue.getErrorValue());

                            // CELL_TYPE_FORMULA will never occur
                            case FORMULA:
                            default:
                                return "<error unexpected cell type >";
                        }
                    }
                    return "";

                case BLANK:
                    return "";

                case ERROR:
                    // Error cells report the raw error byte after the prefix, unlike formula
                    // errors above, which return the error's text.
                    return "Error: " + cell.getErrorCellValue();
            }
            return "Unknown Cell Type";
        }
        return null;
    }

    public static List<Map<String, String>> excel2json(Workbook workbook, String sheetName) {

        // The sheet must exist: getSheet returns null for an unknown name, and iterating it then
        // fails.
        Sheet sheet = workbook.getSheet(sheetName);
        int row = 0;
        List<Map<String, String>> result = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        // The row iterator yields only rows that exist, so the first present row becomes the
        // header even if it is not sheet row 0.
        for (Row r : sheet) {
            if (row == 0) {
                for (Cell c : r) {
                    // Header cells must hold text, because getStringCellValue is used. The cell
                    // iterator skips undefined cells, so a gap in the header shifts later names
                    // one column to the left.
                    columns.add(StringUtils.strip(c.getStringCellValue()));
                }
            } else {
                List<String> values = new ArrayList<>();
                // Data cells are read by index up to getLastCellNum, so missing cells become empty
                // strings and columns stay aligned. A row with no cells reports -1 and yields an
                // empty map.
                for (int i = 0; i < r.getLastCellNum(); i++) {
                    Cell c = r.getCell(i);
                    Object value = getCellValue(c);
                    if (value != null) {
                        values.add(StringUtils.strip(value.toString()));
                    } else {
                        values.add("");
                    }
                }
                Map<String, String> rowMap = new HashMap<>(columns.size());
                // Pairing stops at the shorter of headers and values, so extra values are dropped
                // and short rows lack the later keys. A repeated header name keeps only its last
                // value.
                for (int i = 0; i < columns.size() && i < values.size(); i++) {
                    rowMap.put(columns.get(i), values.get(i));
                }
                result.add(rowMap);
            }
            row++;
        }
        return result;
    }

}
