/*
 * Tests ExcelUtils by exporting workbooks into byte buffers and reading them back with excel2json.
 * excel2json gives one map per data row, keyed by the header row's cell text, with every value as
 * a string. The tests cover CSV parsing, export from typed rows, from Jackson ObjectNodes and from
 * a JSON array stream, several sheets at once, missing cells and formula cells.
 */
package io.github.soldedex.spring.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelUtilsTest {

  /**
   * Reopening the bytes as an XSSFWorkbook requires that the export wrote xlsx; the named sheet is
   * then converted.
   */
  private static List<Map<String, String>> readBack(ByteArrayOutputStream out, String sheet) throws IOException {
    try (Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
      return ExcelUtils.excel2json(workbook, sheet);
    }
  }

  @Test
  void csv2JsonUsesTheHeaderLineAsKeys() {
    // The first line supplies the keys, and each later line becomes one map, with ages kept as
    // strings.
    List<Map<String, String>> rows = ExcelUtils.csv2Json(
        new ByteArrayInputStream("name,age\nAda,36\nAlan,41\n".getBytes(StandardCharsets.UTF_8)));

    assertEquals(List.of(Map.of("name", "Ada", "age", "36"), Map.of("name", "Alan", "age", "41")), rows);
  }

  @Test
  void exportedRowsReadBackByType() throws IOException {
    LocalDate day = LocalDate.of(2024, 3, 5);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Each value keeps its cell type: 1.5 reads back as "1.5", true as "true", and the null leaves
    // an empty cell that reads back as "".
    ExcelUtils.exportToExcel("people", List.of("n", "b", "t", "d", "x"),
        List.of(Arrays.asList(1.5, true, "text", day, null)), () -> out);

    // The expected date is midnight of that day in the system default zone, printed by
    // Date.toString, so the check holds in any zone.
    Date date = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    assertEquals(List.of(Map.of("n", "1.5", "b", "true", "t", "text", "d", date.toString(), "x", "")),
        readBack(out, "people"));
  }

  @Test
  void exportedObjectNodesAreFlattened() throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExcelUtils.exportToExcel("nodes", List.of(
        (ObjectNode) mapper.readTree("{\"a\":{\"b\":1},\"c\":\"x\"}"),
        (ObjectNode) mapper.readTree("{\"c\":\"y\"}")), () -> out);

    // The nested object becomes the dotted column a.b, and its number reads back as the double
    // 1.0. The second node has no a, so its a.b cell is empty.
    assertEquals(List.of(Map.of("a.b", "1.0", "c", "x"), Map.of("a.b", "", "c", "y")), readBack(out, "nodes"));
  }

  @Test
  void exportedJsonStreamGivesOneRowPerObject() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The supplier yields a JSON array; each object becomes one row, and the second object's
    // missing b.c reads as "".
    ExcelUtils.exportToExcel("json", () -> new ByteArrayInputStream(
        "[{\"a\":1,\"b\":{\"c\":2}},{\"a\":3}]".getBytes(StandardCharsets.UTF_8)), () -> out);

    assertEquals(List.of(Map.of("a", "1.0", "b.c", "2.0"), Map.of("a", "3.0", "b.c", "")), readBack(out, "json"));
  }

  @Test
  void severalSheetsGiveOneWorkbookEachAndRefuseUnevenLists() throws IOException {
    List<ByteArrayOutputStream> outs = new ArrayList<>();
    // The output supplier is called once per sheet, and each call adds a fresh buffer, so s1 lands
    // in the first buffer and s2 in the second.
    ExcelUtils.exportToExcel(List.of("s1", "s2"), List.of(List.of("a"), List.of("b")),
        List.of(List.of(List.of("x")), List.of(List.of("y"))), () -> {
          outs.add(new ByteArrayOutputStream());
          return outs.get(outs.size() - 1);
        });

    assertEquals(List.of(Map.of("a", "x")), readBack(outs.get(0), "s1"));
    assertEquals(List.of(Map.of("b", "y")), readBack(outs.get(1), "s2"));
    // Two sheet names with only one header list are refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> ExcelUtils.exportToExcel(List.of("s1", "s2"),
        List.of(List.of("a")), List.of(List.of(), List.of()), ByteArrayOutputStream::new));
  }

  @Test
  void excel2jsonKeepsAMissingCellUnderItsHeader() throws IOException {
    try (Workbook workbook = new XSSFWorkbook()) {
      Sheet sheet = workbook.createSheet("gaps");
      Row header = sheet.createRow(0);
      Row data = sheet.createRow(1);
      for (int i = 0; i < 3; i++) {
        header.createCell(i).setCellValue("h" + i);
      }
      data.createCell(0).setCellValue("x");
      // Cell 1 is never created, yet excel2json still puts "" under h1 rather than shifting z to
      // the left.
      data.createCell(2).setCellValue("z");

      assertEquals(List.of(Map.of("h0", "x", "h1", "", "h2", "z")), ExcelUtils.excel2json(workbook, "gaps"));
    }
  }

  @Test
  void cellValueOfFormulaAndNull() throws IOException {
    try (Workbook workbook = new XSSFWorkbook()) {
      Cell cell = workbook.createSheet("f").createRow(0).createCell(0);
      cell.setCellFormula("1+2");

      // A formula cell reads as its evaluated result: 1+2 gives "3.0", not the formula text. A
      // null cell gives null.
      assertEquals("3.0", ExcelUtils.getCellValue(cell));
      assertNull(ExcelUtils.getCellValue(null));
    }
  }
}
