package com.calnelin.ibsheet.text;

import static org.junit.Assert.assertEquals;

import com.calnelin.ibsheet.DownRequest;
import com.calnelin.ibsheet.IBSheetDown;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextDownTest {

	static DownRequest goods(String fileName) {
		return new DownRequest().tag("FileName", fileName).tag("SheetName", "상품").tag("SaveName", "name|qty|memo")
				.tag("RecordType", "Text|Int|Text").tag("HeaderText", "이름|수량|메모")
				.row("사과", "3", "a, b").row("\u0001배", "10", "say \"hi\"").row("합계", "13\u0006FFFF00\u0006Int\u0006Right\u0006\u0006\u0006#,##0", "x");
	}

	static byte[] download(DownRequest sheet) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		req.addParameter("Data", DownRequest.data(sheet));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new IBSheetDown(req, res).downToBrowser();
		return res.getContentAsByteArray();
	}

	@Test
	public void csvInEucKrWithQuoting() throws Exception {
		String csv = new String(download(goods("a.csv")), "EUC-KR");
		assertEquals("이름,수량,메모\r\n사과,3,\"a, b\"\r\n…배,10,\"say \"\"hi\"\"\"\r\n합계,13,x\r\n", csv);
	}

	@Test
	public void csvInTheSheetsEncoding() throws Exception {
		String csv = new String(download(goods("a.csv").tag("DownloadEncoding", "UTF-8")), "UTF-8");
		assertEquals("이름,수량,메모", csv.substring(0, csv.indexOf("\r\n")));
	}

	@Test
	public void txtWithItsDelimiters() throws Exception {
		assertEquals("이름\t수량\t메모\r\n사과\t3\ta, b\r\n…배\t10\tsay \"hi\"\r\n합계\t13\tx\r\n", new String(download(goods("a.txt")), "UTF-8"));
		assertEquals("사과|3|a, b", new String(download(goods("a.txt").tag("ColDelim", "|").tag("RowDelim", "\r\n")), "UTF-8").split("\r\n")[1]);
	}

	@Test
	public void jsonRowsBySaveName() throws Exception {
		JSONArray sheets = (JSONArray) new JSONParser().parse(new String(download(goods("a.json")), "UTF-8"));
		JSONObject sheet = (JSONObject) sheets.get(0);
		assertEquals("상품", sheet.get("sheetName"));
		JSONArray rows = (JSONArray) sheet.get("data");
		assertEquals(3, rows.size());
		assertEquals("say \"hi\"", ((JSONObject) rows.get(1)).get("memo"));
		assertEquals("13", ((JSONObject) rows.get(2)).get("qty"));
	}

	@Test
	public void xmlRowsOfCells() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(download(goods("a.xml"))));
		Element sheet = (Element) doc.getDocumentElement().getElementsByTagName("Sheet").item(0);
		assertEquals("상품", sheet.getAttribute("Name"));
		assertEquals(3, sheet.getElementsByTagName("Row").getLength());
		Element cell = (Element) sheet.getElementsByTagName("Cell").item(3);
		assertEquals("name", cell.getAttribute("SaveName"));
		assertEquals("…배", cell.getTextContent());
	}
}
