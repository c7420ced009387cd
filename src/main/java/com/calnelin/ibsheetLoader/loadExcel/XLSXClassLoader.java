package com.calnelin.ibsheetLoader.loadExcel;

import java.io.File;
import java.io.OutputStream;

/** Placeholder until its issue lands: every call fails. */
public class XLSXClassLoader {
	public XLSXClassLoader(File f) { throw new UnsupportedOperationException("xlsx"); }
	public void setLog(boolean b) { }
	public XLSXClassLoader getWb() { return this; }
	public void saveTo(OutputStream out) { }
}
