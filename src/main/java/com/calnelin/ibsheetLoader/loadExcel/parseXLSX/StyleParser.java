/*
 * Reads styles.xml with a namespace-aware DOM parser into a CellStyle. It registers each custom
 * number format by id, then adds one style per xf of the first cellXfs block. The order of those
 * xf entries matches the s index that cells refer to.
 */
package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import com.calnelin.ibsheet.excel.xlsx.cell.CellStyle;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * xlsx 의 styles.xml 에서 사용자 숫자 형식(numFmts)과 셀 스타일(cellXfs)의 형식 번호를 읽는다.
 */
public class StyleParser {

	public static CellStyle parse(File stylesXml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// Documents containing a DOCTYPE declaration are rejected by the parser.
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(stylesXml);
		CellStyle cs = new CellStyle();
		// The "*" namespace matches numFmt elements whatever namespace URI the file uses.
		NodeList fmts = doc.getElementsByTagNameNS("*", "numFmt");
		for (int i = 0; i < fmts.getLength(); i++) {
			Element e = (Element) fmts.item(i);
			cs.addNumFmt(Integer.parseInt(e.getAttribute("numFmtId")), e.getAttribute("formatCode"));
		}
		NodeList xfs = doc.getElementsByTagNameNS("*", "cellXfs");
		if (xfs.getLength() > 0) {
			// Only the first cellXfs element is read. xf entries under cellStyleXfs are a
			// different parent, so they are not counted.
			NodeList list = ((Element) xfs.item(0)).getElementsByTagNameNS("*", "xf");
			for (int i = 0; i < list.getLength(); i++) {
				String id = ((Element) list.item(i)).getAttribute("numFmtId");
				// An xf without numFmtId is treated as format 0.
				cs.addStyle("".equals(id) ? 0 : Integer.parseInt(id));
			}
		}
		return cs;
	}
}
