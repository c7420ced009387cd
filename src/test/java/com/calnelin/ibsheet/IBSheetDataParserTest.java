package com.calnelin.ibsheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnelin.ibsheet.util.CELL_TYPE;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class IBSheetDataParserTest {

	static IBSheetData parse(DownRequest r) throws Exception {
		return new IBSheetDataParser(r.toString(), true, null, "\u0002").getSheetData();
	}

	@Test
	public void tagsListsAndRows() throws Exception {
		IBSheetData s = parse(new DownRequest().tag("SaveName", "a|b|c").tag("RecordFormat", "|#,##0|")
				.tag("HeaderText", "A|B|C^A1|B1|C1").tag("ExtendParam", "USE_POI=0&Svg=a%3Db")
				.row("1", "x\u0001y", "").row("2", "", "z"));
		assertEquals(3, s.getColumnCount());
		assertEquals("#,##0", s.getRecordFormat("b"));
		assertEquals(2, s.getHeaderRows());
		assertEquals("B1", s.getHeaders(1, "b"));
		assertEquals(2, s.getDataRows());
		assertArrayEquals(new String[] { "1", "x\u0001y", "" }, s.getCellArray(0, true));
		assertEquals("z", s.getCellData(1, "c", true));
		assertEquals("0", s.getExtendParam("use_poi"));
		assertEquals("a%3Db", s.getExtendParam("Svg"));
		assertEquals("", s.getExtendParam("missing"));
	}

	@Test
	public void partWithoutColumnsIsRefused() throws Exception {
		try {
			new IBSheetDataParser("<FileName>a.xlsx</FileName>\u0002x", true, null, "\u0002");
			fail();
		} catch (Exception e) {
			assertEquals("Invalid sheet data: no SaveName", e.getMessage());
		}
	}

	@Test
	public void multiLineRecords() throws Exception {
		IBSheetData s = parse(new DownRequest().tag("SaveName", "a|b^c|d").tag("RecordType", "Int|Text^Date|Float"));
		assertTrue(s.isMultiLine());
		assertEquals("c", s.getSaveMultiName(1, 0));
		assertEquals("d", s.getSaveMultiName(3, 1));
		assertEquals(CELL_TYPE.DATE, s.getType("c"));
		Map<String, String> record = new HashMap<String, String>();
		record.put("a", "1");
		record.put("d", "4");
		s.appendCellDataMap(record);
		assertEquals(2, s.getDataRows());
		assertArrayEquals(new String[] { "1", "" }, s.getCellArray(0, true));
		assertArrayEquals(new String[] { "", "4" }, s.getCellArray(1, true));
	}

	@Test
	public void mergePositions() throws Exception {
		IBSheetData s = parse(new DownRequest().tag("SaveName", "a|b|c").tag("MergeList", "2,0,4,1|5,2,5,2"));
		assertEquals("l_t", s.getMergedType(2, 0));
		assertEquals("l_e", s.getMergedType(2, 1));
		assertEquals("m_t", s.getMergedType(3, 0));
		assertEquals("e_e", s.getMergedType(4, 1));
		assertEquals("o_o", s.getMergedType(5, 2));
		assertEquals("3,2", s.getMergeLength(2, 0));
		assertFalse(s.isMerged(2, 2));
		assertEquals("", s.getMergedType(2, 2));
		assertTrue(s.isFooterMerged(7, 1, Arrays.asList("7,0,7,2")));
		assertEquals("o_m", s.getFooterMergedType(7, 1, Arrays.asList("7,0,7,2")));
	}

	@Test
	public void sumRowsCombosAndTypes() throws Exception {
		IBSheetData s = parse(new DownRequest().tag("SaveName", "a|b|c|d").tag("RecordType", "AutoSum|Combo|Text|CheckBox")
				.tag("SumRow", "9").tag("SubSumRow", "3|6").tag("ComboCode", "^01|02^^").tag("ComboText", "^One|Two^^"));
		assertEquals(Arrays.asList(9, 3, 6), s.getAllSumRows());
		assertEquals("Two", s.getCodeText(1, "02"));
		assertEquals("", s.getCodeText(1, "03"));
		assertNull(s.getIbcc(0));
		assertEquals(CELL_TYPE.INT, s.getType("a"));
		assertEquals(CELL_TYPE.COMBO, s.getType("b"));
		assertEquals(CELL_TYPE.TEXT, s.getType("c"));
		assertEquals(CELL_TYPE.CHECK, s.getType("d"));
		assertEquals(CELL_TYPE.GENERAL, parse(new DownRequest().tag("SaveName", "c").tag("RecordType", "Text").tag("TextToGeneral", "1")).getType("c"));
		assertEquals(CELL_TYPE.TEXT, parse(new DownRequest().tag("SaveName", "a").tag("RecordType", "Int").tag("AllTypeToText", "1")).getType("a"));
	}
}
