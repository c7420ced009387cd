/*
 * Writes sheets as XML through a streaming writer. The constructor writes the declaration and
 * opens Sheets, each addSheet writes one complete Sheet element, and finish closes Sheets and the
 * document and flushes. finish must run before close, because close only drops references.
 */
package com.calnelin.ibsheet.text;

import com.calnelin.ibsheet.IBSheetData;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * xml 다운로드.
 * &lt;Sheets&gt;&lt;Sheet Name="시트"&gt;&lt;Row&gt;&lt;Cell SaveName="이름"&gt;값&lt;/Cell&gt;...&lt;/Row&gt;...&lt;/Sheet&gt;&lt;/Sheets&gt;
 * XML 에 쓸 수 없는 제어 문자는 뺀다.
 */
public class XMLHandler extends TextHandler {
	private XMLStreamWriter writer;

	public XMLHandler(String encoding, OutputStream out) throws XMLStreamException {
		writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, encoding);
		writer.writeStartDocument(encoding, "1.0");
		// These line breaks only lay out the elements; they carry no data.
		writer.writeCharacters("\r\n");
		writer.writeStartElement("Sheets");
	}

	public void addSheet(IBSheetData s) throws Exception {
		writer.writeCharacters("\r\n");
		writer.writeStartElement("Sheet");
		// The streaming writer escapes markup characters, but control characters that XML 1.0
		// cannot hold are removed first by clean.
		writer.writeAttribute("Name", clean(s.getSheetName()));
		for (int r = 0; r < s.getDataRows(); r++) {
			writer.writeCharacters("\r\n");
			writer.writeStartElement("Row");
			for (int c = 0; c < s.getColumnCount(); c++) {
				String key = s.getSaveMultiName(r, c);
				// A column with an empty SaveName produces no Cell element, the same rule the JSON
				// output uses.
				if ("".equals(key)) continue;
				writer.writeStartElement("Cell");
				writer.writeAttribute("SaveName", clean(key));
				writer.writeCharacters(clean(getCellText(s, r, c)));
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
		writer.writeCharacters("\r\n");
		writer.writeEndElement();
	}

	private static String clean(String v) {
		return v.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}

	public void finish() throws Exception {
		writer.writeCharacters("\r\n");
		writer.writeEndElement();
		writer.writeEndDocument();
		writer.flush();
	}

	public void close() {
		writer = null;
		parent = null;
	}
}
