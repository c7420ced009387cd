package com.calnelin.ibsheet.excel.xlsx;

import com.calnelin.ibsheet.excel.xlsx.cell.Cell;
import com.calnelin.ibsheet.util.CellUtil;
import com.calnelin.ibsheet.util.CommonUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * xlsx 워크시트 하나: 셀, 열 너비와 숨김, 병합, 그림 한 장. 행과 열 번호는 0부터 센다.
 */
public class Worksheet {
	private String name;
	private TreeMap<Integer, TreeMap<Integer, Cell>> rows = new TreeMap<Integer, TreeMap<Integer, Cell>>();
	private TreeMap<Integer, Double> widths = new TreeMap<Integer, Double>();
	private Set<Integer> hidden = new HashSet<Integer>();
	private List<String> merges = new ArrayList<String>();
	private byte[] picture;
	private int pictureWidth, pictureHeight;

	public Worksheet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCell(int row, int col, Cell cell) {
		TreeMap<Integer, Cell> r = rows.get(row);
		if (r == null) rows.put(row, r = new TreeMap<Integer, Cell>());
		r.put(col, cell);
	}

	/** @param width 글자 수 단위 너비 (0 이하는 기본 너비) */
	public void setColumn(int col, double width, boolean isHidden) {
		if (width > 0) widths.put(col, width);
		if (isHidden) hidden.add(col);
	}

	/** @param ref "A1:B2" */
	public void addMerge(String ref) {
		merges.add(ref);
	}

	/** B2 에 놓을 PNG 그림과 그 크기(픽셀) */
	public void setPicture(byte[] png, int width, int height) {
		picture = png;
		pictureWidth = width;
		pictureHeight = height;
	}

	byte[] getPicture() {
		return picture;
	}

	/** 그림의 드로잉 XML. 그림은 드로잉 관계 rId1 이다. */
	String drawingXml() {
		String ext = "cx=\"" + pictureWidth * 9525L + "\" cy=\"" + pictureHeight * 9525L + "\"";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\""
				+ " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
				+ "<xdr:oneCellAnchor><xdr:from><xdr:col>1</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>1</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:from>"
				+ "<xdr:ext " + ext + "/><xdr:pic><xdr:nvPicPr><xdr:cNvPr id=\"2\" name=\"Picture 1\"/><xdr:cNvPicPr/></xdr:nvPicPr>"
				+ "<xdr:blipFill><a:blip r:embed=\"rId1\"/><a:stretch><a:fillRect/></a:stretch></xdr:blipFill>"
				+ "<xdr:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext " + ext + "/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></xdr:spPr>"
				+ "</xdr:pic><xdr:clientData/></xdr:oneCellAnchor></xdr:wsDr>";
	}

	/** 워크시트 XML 을 쓴다. 문자열은 셀 안에 둔다(inlineStr). */
	void write(Writer w) throws IOException {
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		w.write("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
		Set<Integer> cols = new HashSet<Integer>(widths.keySet());
		cols.addAll(hidden);
		if (!cols.isEmpty()) {
			w.write("<cols>");
			for (int c : new TreeSet<Integer>(cols)) {
				w.write("<col min=\"" + (c + 1) + "\" max=\"" + (c + 1) + "\" width=\"" + (widths.containsKey(c) ? widths.get(c) : 8.43) + "\" customWidth=\"1\""
						+ (hidden.contains(c) ? " hidden=\"1\"" : "") + "/>");
			}
			w.write("</cols>");
		}
		w.write("<sheetData>");
		for (Map.Entry<Integer, TreeMap<Integer, Cell>> r : rows.entrySet()) {
			w.write("<row r=\"" + (r.getKey() + 1) + "\">");
			for (Map.Entry<Integer, Cell> c : r.getValue().entrySet()) {
				Cell cell = c.getValue();
				String ref = CellUtil.getCellNum(r.getKey(), c.getKey());
				String s = cell.getStyle() > 0 ? " s=\"" + cell.getStyle() + "\"" : "";
				if (cell.getValue() == null) {
					w.write("<c r=\"" + ref + "\"" + s + "/>");
				} else if (cell.isNumber()) {
					w.write("<c r=\"" + ref + "\"" + s + "><v>" + cell.getValue() + "</v></c>");
				} else {
					w.write("<c r=\"" + ref + "\"" + s + " t=\"inlineStr\"><is><t xml:space=\"preserve\">" + CommonUtil.escapeXml(cell.getValue()) + "</t></is></c>");
				}
			}
			w.write("</row>");
		}
		w.write("</sheetData>");
		if (!merges.isEmpty()) {
			w.write("<mergeCells count=\"" + merges.size() + "\">");
			for (String m : merges) w.write("<mergeCell ref=\"" + m + "\"/>");
			w.write("</mergeCells>");
		}
		if (picture != null) w.write("<drawing r:id=\"rId1\"/>");
		w.write("</worksheet>");
	}
}
