/*
 * Maps each sheet listed in an unpacked workbook.xml to its worksheet file. It first reads the
 * relationships file next to workbook.xml into an Id to Target map. Then each sheet element's r:id
 * is looked up in that map. Results keep the sheet order of workbook.xml, and paths are relative
 * to the folder holding workbook.xml.
 */
package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 풀어 놓은 xlsx 의 xl/workbook.xml 에서 시트 이름과, 관계(xl/_rels/workbook.xml.rels)를 따라 찾은 시트 파일 경로를 읽는다.
 */
public class WorkbookParser {

	/** @return 시트 순서대로 {시트 이름, xl/ 기준 시트 파일 경로} */
	public static List<String[]> parse(File workbookXml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// Documents containing a DOCTYPE declaration are rejected when parsing both the rels file
		// and workbook.xml.
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Map<String, String> targets = new HashMap<String, String>();
		// For xl/workbook.xml this resolves to xl/_rels/workbook.xml.rels.
		File rels = new File(workbookXml.getParentFile(), "_rels/" + workbookXml.getName() + ".rels");
		if (rels.exists()) {
			NodeList list = f.newDocumentBuilder().parse(rels).getElementsByTagNameNS("*", "Relationship");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				String target = e.getAttribute("Target");
				// "/xl/worksheets/sheet1.xml" 처럼 패키지 기준 경로도 있다.
				if (target.startsWith("/xl/")) target = target.substring(4);
				// Relative targets such as "worksheets/sheet1.xml" are stored unchanged, since
				// they are already relative to xl/.
				targets.put(e.getAttribute("Id"), target);
			}
		}
		Document doc = f.newDocumentBuilder().parse(workbookXml);
		NodeList sheets = doc.getElementsByTagNameNS("*", "sheet");
		List<String[]> ret = new ArrayList<String[]>();
		for (int i = 0; i < sheets.getLength(); i++) {
			Element e = (Element) sheets.item(i);
			// The id attribute is read in the relationships namespace, which is how sheet elements
			// carry r:id.
			String rid = e.getAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
			String target = targets.get(rid);
			// With no matching relationship the path is guessed from position, so the third sheet
			// becomes "worksheets/sheet3.xml".
			ret.add(new String[] { e.getAttribute("name"), target != null ? target : "worksheets/sheet" + (i + 1) + ".xml" });
		}
		return ret;
	}
}
