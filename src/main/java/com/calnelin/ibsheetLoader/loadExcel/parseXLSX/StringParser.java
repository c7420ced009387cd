/*
 * SAX handler for an xlsx sharedStrings.xml that builds the list cells refer to by index. Each si
 * element becomes one entry, concatenating every t text inside it, including rich-text runs. Text
 * inside rPh phonetic blocks is excluded. The list position therefore matches the index used by
 * "s" cells in SheetParser.
 */
package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xlsx 공유 문자열(sharedStrings.xml)의 SAX 핸들러. 서식이 있는 문자열은 조각을 이어 붙이고, 윗주(rPh)는 뺀다.
 */
public class StringParser extends DefaultHandler {
	private List<String> strings = new ArrayList<String>();
	private StringBuilder current;
	private boolean inText;
	private boolean inPhonetic;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = local(qName);
		if ("si".equals(name)) current = new StringBuilder();
		else if ("rPh".equals(name)) inPhonetic = true;
		else if ("t".equals(name)) inText = !inPhonetic;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = local(qName);
		if ("si".equals(name)) strings.add(current.toString());
		else if ("rPh".equals(name)) inPhonetic = false;
		else if ("t".equals(name)) inText = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The null check ignores text met before the first si element.
		if (inText && current != null) current.append(ch, start, length);
	}

	static String local(String qName) {
		// Strips any namespace prefix so "x:si" and "si" match alike. SheetParser uses the same
		// helper.
		return qName.indexOf(':') > -1 ? qName.substring(qName.indexOf(':') + 1) : qName;
	}

	public List<String> getStrings() {
		return strings;
	}
}
