/*
 * Builds a two-sheet download request for an .hml file name and runs it through IBSheetDown into a
 * mock response. It then parses the response body as XML and checks the page orientation, the
 * table count, the header cells and their widths, the escaped cell text, the title text and an
 * embedded PNG. Both sheets come from the shared sheet() builder.
 */
package com.calnelin.ibsheet.hwpml;

import static org.junit.Assert.assertEquals;

import com.calnelin.ibsheet.DownRequest;
import com.calnelin.ibsheet.IBSheetDown;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HMLDownTest {

	/**
	 * Every sheet has the same two columns, widths 100 and 50, and two data rows; one row holds an
	 * ampersand, so the XML output must escape it. Only the title and ExtendParam vary.
	 */
	static DownRequest sheet(String title, String extendParam) {
		return new DownRequest().tag("FileName", "goods.hml").tag("TitleText", title).tag("ExtendParam", extendParam)
				.tag("SaveName", "name|qty").tag("RecordType", "Text|Int").tag("ColWidth", "100|50")
				.tag("HeaderText", "Name|Qty").row("apple", "3").row("pear & plum", "10");
	}

	@Test
	public void tablesTitleAndChart() throws Exception {
		// A 40-wide SVG; the PNG decoded from BINDATA must also be 40 wide.
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"10\" height=\"10\" fill=\"red\"/></svg>";
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		// The SVG is URL-encoded into ExtendParam as svg=, so it must survive the request's own
		// encoding.
		req.addParameter("Data", DownRequest.data(sheet("Goods list", "svg=" + URLEncoder.encode(svg, "UTF-8")), sheet("", "")));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new IBSheetDown(req, res).downToBrowser();

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(res.getContentAsByteArray()));
		assertEquals("1", ((Element) doc.getElementsByTagName("PAGEDEF").item(0)).getAttribute("Landscape"));
		NodeList tables = doc.getElementsByTagName("TABLE");
		assertEquals(2, tables.getLength());
		Element table = (Element) tables.item(1);
		// RowCount 3 is one header row plus the two data rows from sheet().
		assertEquals("3", table.getAttribute("RowCount"));
		NodeList cells = table.getElementsByTagName("CELL");
		assertEquals("true", ((Element) cells.item(0)).getAttribute("Header"));
		// With Width 8000 for ColWidth 100 and 4000 for ColWidth 50, the expected ratio is 80
		// units per width point.
		assertEquals("8000", ((Element) cells.item(0)).getAttribute("Width"));
		assertEquals("4000", ((Element) cells.item(1)).getAttribute("Width"));
		// With two columns, cells 0 and 1 are headers and 2 and 3 hold the apple row, so cell 4 is
		// the first cell of the second data row.
		assertEquals("pear & plum", cells.item(4).getTextContent());
		assertEquals("Goods list", doc.getElementsByTagName("CHAR").item(0).getTextContent());
		byte[] png = Base64.decodeBase64(doc.getElementsByTagName("BINDATA").item(0).getTextContent());
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
	}
}
