package com.calnelin.ibsheet.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class Print2PdfTest {
	static final String PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><style>@page { size: landscape; }</style></head>"
			+ "<body><h1>Goods report</h1><table><tr><td>apple</td><td>3</td></tr></table></body></html>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static MockHttpServletResponse post(String settings, String page) throws Exception {
		return post(settings + "\u0005" + page + "\u0000");
	}

	static MockHttpServletResponse post(String data) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2pdf");
		req.addParameter("Data", data);
		MockHttpServletResponse res = new MockHttpServletResponse();
		Print2Pdf pdf = new Print2Pdf(req, res);
		try {
			pdf.print();
		} catch (Exception e) {
			res.getOutputStream().write(pdf.getDownError(e.getMessage()));
		}
		return res;
	}

	@Test
	public void printedPageAsPdf() throws Exception {
		MockHttpServletResponse res = post("<FileName>goods</FileName><DocOrientation>landscape</DocOrientation><downloadTokenValue>t</downloadTokenValue>", PAGE);
		assertEquals("attachment;filename=\"goods.pdf\";", res.getHeader("Content-Disposition"));
		assertEquals("t", res.getCookie("fileDownloadToken").getValue());
		PdfReader pdf = new PdfReader(res.getContentAsByteArray());
		Rectangle size = pdf.getPageSizeWithRotation(1);
		assertEquals(842, size.getWidth(), 1);
		assertEquals(595, size.getHeight(), 1);
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Goods report"));
	}

	@Test
	public void pageSizeAndOrientation() throws Exception {
		PdfReader pdf = new PdfReader(post("<FileName>a.pdf</FileName><DocOrientation>portrait</DocOrientation><PageSize>A3</PageSize>", PAGE).getContentAsByteArray());
		assertEquals(842, pdf.getPageSizeWithRotation(1).getWidth(), 1);
		assertEquals(1190, pdf.getPageSizeWithRotation(1).getHeight(), 1);
	}

	@Test
	public void htmlOrServerFileOrError() throws Exception {
		assertEquals(PAGE, new String(post("<FileName>page.html</FileName>", PAGE).getContentAsByteArray(), "EUC-KR"));

		Print2Pdf pdf = new Print2Pdf();
		pdf.setData("<FileName>saved.pdf</FileName>\u0005" + PAGE + "\u0000");
		pdf.saveTo(tmp.getRoot().getPath());
		assertTrue(new PdfTextExtractor(new PdfReader(Files.readAllBytes(new File(tmp.getRoot(), "saved.pdf").toPath()))).getTextFromPage(1).contains("apple"));

		MockHttpServletResponse res = post("<FileName>no separator</FileName>");
		assertEquals("true", res.getCookie("fileDownloadError").getValue());
		assertTrue(res.getContentAsString().contains("IBSheetDown2ExcelError^^{\\\"Code\\\" : -500"));
		// a page that is no XHTML: no PDF, the error
		res = post("<FileName>a.pdf</FileName>", "<html><body><p>unclosed</body></html>");
		assertEquals("true", res.getCookie("fileDownloadError").getValue());
		assertTrue(res.getContentAsString(), res.getContentAsString().contains("must be terminated by the matching end-tag \\\\\\\"\\x3c/p>\\\\\\\""));
	}
}
