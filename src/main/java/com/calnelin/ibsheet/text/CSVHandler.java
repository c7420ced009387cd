package com.calnelin.ibsheet.text;

import com.calnelin.ibsheet.IBSheetData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * csv, txt 다운로드. csv 는 쉼표로 나누고, 나누는 글자, 따옴표, 줄바꿈이 있는 값은 따옴표로 감싸며 안의 따옴표는
 * 두 번 쓴다. txt 는 IBSheetDown 이 정한 열, 행 구분자(기본 탭, CRLF)로 나누고 감싸지 않는다.
 * 헤더를 받는 시트는 헤더 행부터 쓴다. 여러 시트는 이어서 쓴다.
 */
public class CSVHandler extends TextHandler {
	private String encoding;
	private OutputStream out;
	private Writer writer;
	private String fileLine = "\r\n";
	private String fileSpliter = ",";
	private String fileQuote = "\"";
	private String fileEscape = "\"";

	/**
	 * @param type     "csv" 또는 "txt"
	 * @param encoding 파일 문자셋
	 */
	public CSVHandler(String type, String encoding, OutputStream out) {
		this.encoding = encoding;
		this.out = out;
		if ("txt".equals(type)) {
			setFileSpliterTab();
			setFileQuoteNull();
			setFileEscapeNull();
		}
	}

	public void setFileLine(String line) { this.fileLine = line; }
	public void setFileSpliter(String spliter) { this.fileSpliter = spliter; }
	public void setFileSpliterTab() { this.fileSpliter = "\t"; }
	/** 값을 따옴표로 감싸지 않는다. */
	public void setFileQuoteNull() { this.fileQuote = null; }
	/** 따옴표를 이스케이프하지 않는다. */
	public void setFileEscapeNull() { this.fileEscape = null; }

	/** 정해진 문자셋으로 쓰기를 시작한다. 처음 쓸 때 불리지 않았으면 그때 불린다. */
	public void init() throws IOException {
		if (writer == null) writer = new OutputStreamWriter(out, encoding);
	}

	public void addSheet(IBSheetData s) throws Exception {
		init();
		int cols = s.getColumnCount();
		if (s.isDownHeader()) {
			for (int i = 0; i < s.getHeaderRows(); i++) {
				String[] header = s.getHeaderArray(i);
				for (int c = 0; c < cols; c++) {
					if (c > 0) writer.write(fileSpliter);
					writer.write(quote(header[c].replace("\r", "")));
				}
				writer.write(fileLine);
			}
		}
		for (int r = 0; r < s.getDataRows(); r++) {
			for (int c = 0; c < cols; c++) {
				if (c > 0) writer.write(fileSpliter);
				writer.write(quote(getCellText(s, r, c)));
			}
			writer.write(fileLine);
		}
	}

	private String quote(String v) {
		if (fileQuote == null) return v;
		if (v.indexOf(fileSpliter) < 0 && v.indexOf(fileQuote) < 0 && v.indexOf('\n') < 0 && v.indexOf('\r') < 0) return v;
		if (fileEscape != null) v = v.replace(fileQuote, fileEscape + fileQuote);
		return fileQuote + v + fileQuote;
	}

	public void finish() throws Exception {
		init();
		writer.flush();
	}

	public void close() {
		writer = null;
		out = null;
		parent = null;
	}
}
