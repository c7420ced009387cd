package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

/** Placeholder until its issue lands: every call fails. */
public class StringParser extends DefaultHandler {
	public List<String> getStrings() { throw new UnsupportedOperationException("xlsx"); }
}
