package com.calnelin.ibsheet.hwpml;

import java.io.OutputStream;

/** Placeholder until its issue lands: every call fails. */
public class HMLDocument {
	public HMLDocument(String encoding, boolean landscape) { throw new UnsupportedOperationException("HML"); }
	public void setHeaderBgColor(String c) { }
	public void setHeaderFontColor(String c) { }
	public void setHeaderFontBold(boolean b) { }
	public void setFontDataName(String n) { }
	public void setFontDataHeight(short h) { }
	public void setFontheaderName(String n) { }
	public void setFontHeaderHeight(short h) { }
	public void makeHml() { }
	public void addLine(String text, String align) { }
	public void addtable(HmlDocTable t) { }
	public void addSvgImage(String svg, double scale) { }
	public void toStream(OutputStream out) { }
}
