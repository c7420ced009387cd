/*
 * Builds an HWPML (Hangul word processor XML) document in memory and writes it out in one pass.
 * makeHml turns the current font and header settings into the mapping table held in head: font
 * faces, border fills, character and paragraph shapes, and one style. addLine, addtable and
 * addSvgImage append paragraphs to body, and addSvgImage also stores PNG bytes in images. toStream
 * then wraps head, a single section definition, body and the Base64 image storage. The setters
 * only take effect if called before head is built, and instId is shared by tables and pictures so
 * each shape object gets its own id.
 */
package com.calnelin.ibsheet.hwpml;

import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.SVGHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * 한글 워드프로세서의 XML 문서(HML, HWPML 2.8). A4 한 구역에 제목 문단, 표, 그림(SVG 차트)을 차례로 넣는다.
 * 길이 단위는 HWPUNIT(1/7200 inch), 색은 0xBBGGRR 정수다. makeHml 때의 글꼴, 헤더 색 설정으로 문서 머리를 만든다.
 */
public class HMLDocument {
	// 글자 모양: 0 데이터, 1 헤더, 2 제목 / 문단 모양: 0 왼쪽, 1 가운데, 2 오른쪽, 3 양쪽 / 테두리: 1 없음, 2 데이터 칸, 3 헤더 칸
	private static final String[] ALIGNS = { "Left", "Center", "Right", "Justify" };
	/**
	 * Each FONTFACE, and each per-language attribute of a character shape, is repeated once per
	 * entry here, so a shape points to the same font id in all seven language slots.
	 */
	private static final String[] LANGS = { "Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User" };
	/**
	 * The page is A4 in HWPUNIT: 59528 / 7200 ≈ 8.27 inch ≈ 210 mm, and 84188 / 7200 ≈ 11.69 inch
	 * ≈ 297 mm.
	 */
	private static final int PAGE_WIDTH = 59528;
	private static final int PAGE_HEIGHT = 84188;

	private String encoding;
	private boolean landscape;
	private String headerBgColor = "#DDDDDD";
	private String headerFontColor = "#000000";
	private boolean headerFontBold = false;
	private String fontDataName = "함초롬돋움";
	private short fontDataHeight = 10;
	private String fontHeaderName = "함초롬돋움";
	private short fontHeaderHeight = 10;

	/**
	 * Stays null until makeHml runs; toStream builds it on demand.
	 */
	private String head;
	private StringBuilder body = new StringBuilder();
	/**
	 * PNG bytes in insertion order; the image at index i is referenced as BinItem and BINDATA id i
	 * + 1.
	 */
	private List<byte[]> images = new ArrayList<byte[]>();
	/**
	 * Each table uses one id from this counter and each picture uses two (shape object and shape
	 * component).
	 */
	private int instId = 1;

	public HMLDocument(String encoding, boolean landscape) {
		this.encoding = encoding;
		this.landscape = landscape;
	}

	/**
	 * Colors are "#RRGGBB" or "RRGGBB" as parsed by hex2Rgb, and like the font setters they are
	 * read only by makeHml.
	 */
	public void setHeaderBgColor(String color) { this.headerBgColor = color; }
	public void setHeaderFontColor(String color) { this.headerFontColor = color; }
	public void setHeaderFontBold(boolean bold) { this.headerFontBold = bold; }
	public void setFontDataName(String name) { this.fontDataName = name; }
	/** 글자 크기(pt) */
	public void setFontDataHeight(short height) { this.fontDataHeight = height; }
	/**
	 * This name becomes FONT Id 1, which only character shape 1 (header cells) uses.
	 */
	public void setFontheaderName(String name) { this.fontHeaderName = name; }
	/** 글자 크기(pt) */
	public void setFontHeaderHeight(short height) { this.fontHeaderHeight = height; }

	/** 지금의 글꼴, 헤더 설정으로 문서 머리(글꼴, 글자, 문단 모양, 테두리)를 만든다. */
	public void makeHml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<MAPPINGTABLE>");
		sb.append("<FACENAMELIST>");
		// Every language gets the same two fonts: id 0 is the data font and id 1 is the header
		// font; charShape's font argument picks between them.
		for (String lang : LANGS) {
			sb.append("<FONTFACE Count=\"2\" Lang=\"").append(lang).append("\">");
			sb.append("<FONT Id=\"0\" Name=\"").append(CommonUtil.escapeXml(fontDataName)).append("\" Type=\"ttf\"/>");
			sb.append("<FONT Id=\"1\" Name=\"").append(CommonUtil.escapeXml(fontHeaderName)).append("\" Type=\"ttf\"/>");
			sb.append("</FONTFACE>");
		}
		sb.append("</FACENAMELIST>");
		sb.append("<BORDERFILLLIST Count=\"3\">");
		// Ids 1 to 3 match the legend above. Only id 3 gets a fill brush, so header cells alone
		// have a background.
		sb.append(borderFill(1, "None", null)).append(borderFill(2, "Solid", null)).append(borderFill(3, "Solid", headerBgColor));
		sb.append("</BORDERFILLLIST>");
		sb.append("<CHARSHAPELIST Count=\"3\">");
		// Heights are in hundredths of a point, so 10 pt becomes 1000. The title shape 2 uses the
		// data font at 1.5 times that size, for example 10 pt → 1500, and is bold.
		sb.append(charShape(0, 0, fontDataHeight * 100, "#000000", false));
		sb.append(charShape(1, 1, fontHeaderHeight * 100, headerFontColor, headerFontBold));
		sb.append(charShape(2, 0, fontDataHeight * 150, "#000000", true));
		sb.append("</CHARSHAPELIST>");
		sb.append("<TABDEFLIST Count=\"1\"><TABDEF AutoTabLeft=\"false\" AutoTabRight=\"false\" Id=\"0\"/></TABDEFLIST>");
		sb.append("<PARASHAPELIST Count=\"4\">");
		// Each paragraph shape id equals its index in ALIGNS, which paraShape relies on when
		// mapping an alignment name to an id.
		for (int i = 0; i < ALIGNS.length; i++) {
			sb.append("<PARASHAPE Align=\"").append(ALIGNS[i]).append("\" HeadingType=\"None\" Id=\"").append(i)
					.append("\" Level=\"0\" LineWrap=\"Break\" TabDef=\"0\" VerAlign=\"Baseline\">")
					.append("<PARAMARGIN Indent=\"0\" Left=\"0\" LineSpacing=\"160\" LineSpacingType=\"Percent\" Next=\"0\" Prev=\"0\" Right=\"0\"/>")
					.append("<PARABORDER BorderFill=\"1\" Connect=\"false\" IgnoreMargin=\"false\"/></PARASHAPE>");
		}
		sb.append("</PARASHAPELIST>");
		sb.append("<STYLELIST Count=\"1\"><STYLE CharShape=\"0\" EngName=\"Normal\" Id=\"0\" LangId=\"1042\" LockForm=\"0\" Name=\"바탕글\" NextStyle=\"0\" ParaShape=\"0\" Type=\"Para\"/></STYLELIST>");
		sb.append("</MAPPINGTABLE>");
		head = sb.toString();
	}

	/**
	 * All four sides share one line type, and the diagonal is always written as solid. A null fill
	 * leaves out the fill brush.
	 */
	private static String borderFill(int id, String line, String fill) {
		StringBuilder sb = new StringBuilder();
		sb.append("<BORDERFILL BackSlash=\"0\" BreakCellSeparateLine=\"0\" CounterBackSlash=\"0\" CounterSlash=\"0\" CrookedSlash=\"0\" Id=\"")
				.append(id).append("\" Shadow=\"false\" Slash=\"0\" ThreeD=\"false\">");
		for (String side : new String[] { "LEFTBORDER", "RIGHTBORDER", "TOPBORDER", "BOTTOMBORDER" }) {
			sb.append('<').append(side).append(" Color=\"0\" Type=\"").append(line).append("\" Width=\"0.12mm\"/>");
		}
		sb.append("<DIAGONAL Color=\"0\" Type=\"Solid\" Width=\"0.1mm\"/>");
		if (fill != null) {
			sb.append("<FILLBRUSH><WINDOWBRUSH Alpha=\"0\" FaceColor=\"").append(color(fill)).append("\" HatchColor=\"0\"/></FILLBRUSH>");
		}
		return sb.append("</BORDERFILL>").toString();
	}

	/**
	 * The font argument is a FONT id from the face list, and height is already in hundredths of a
	 * point.
	 */
	private static String charShape(int id, int font, int height, String color, boolean bold) {
		StringBuilder sb = new StringBuilder();
		sb.append("<CHARSHAPE BorderFillId=\"0\" Height=\"").append(height).append("\" Id=\"").append(id)
				.append("\" ShadeColor=\"4294967295\" SymMark=\"0\" TextColor=\"").append(color(color))
				.append("\" UseFontSpace=\"false\" UseKerning=\"false\">");
		sb.append(langAttrs("FONTID", String.valueOf(font))).append(langAttrs("RATIO", "100")).append(langAttrs("CHARSPACING", "0"))
				.append(langAttrs("RELSIZE", "100")).append(langAttrs("CHAROFFSET", "0"));
		if (bold) sb.append("<BOLD/>");
		return sb.append("</CHARSHAPE>").toString();
	}

	/**
	 * Builds an empty element with one attribute per language. For example, ("RATIO", "100") gives
	 * <RATIO Hangul="100" Latin="100" … User="100"/>.
	 */
	private static String langAttrs(String name, String value) {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (String lang : LANGS) sb.append(' ').append(lang).append("=\"").append(value).append('"');
		return sb.append("/>").toString();
	}

	/** "#RRGGBB" 를 HWPML 색(0xBBGGRR) 으로 */
	private static int color(String hex) {
		// Swaps the byte order so red ends up in the low byte. For example, "#FF0000" gives 255
		// and "#0000FF" gives 0xFF0000 = 16711680.
		Color c = CommonUtil.hex2Rgb(hex);
		return (c.getBlue() << 16) | (c.getGreen() << 8) | c.getRed();
	}

	/**
	 * Case-insensitive lookup of the shape id for an alignment name. An unknown name or null falls
	 * back to 0 (Left).
	 */
	private static int paraShape(String align) {
		for (int i = 0; i < ALIGNS.length; i++) {
			if (ALIGNS[i].equalsIgnoreCase(align)) return i;
		}
		return 0;
	}

	/**
	 * Content is inserted as is, so callers must escape any text themselves, as addLine and
	 * addtable do.
	 */
	private void paragraph(int paraShape, int charShape, String content) {
		body.append("<P ParaShape=\"").append(paraShape).append("\" Style=\"0\"><TEXT CharShape=\"").append(charShape).append("\">")
				.append(content).append("</TEXT></P>");
	}

	/**
	 * The object is treated as a character inside its paragraph. The 283 HWPUNIT outside margins
	 * are about 1 mm on each side.
	 */
	private String shapeObject(String numbering, int width, int height) {
		return "<SHAPEOBJECT InstId=\"" + (instId++) + "\" Lock=\"false\" NumberingType=\"" + numbering
				+ "\" TextFlow=\"BothSides\" TextWrap=\"TopAndBottom\" ZOrder=\"0\">"
				+ "<SIZE Height=\"" + height + "\" HeightRelTo=\"Absolute\" Protect=\"false\" Width=\"" + width + "\" WidthRelTo=\"Absolute\"/>"
				+ "<POSITION AffectLSpacing=\"false\" AllowOverlap=\"false\" FlowWithText=\"true\" HoldAnchorAndSO=\"false\" HorzAlign=\"Left\""
				+ " HorzOffset=\"0\" HorzRelTo=\"Para\" TreatAsChar=\"true\" VertAlign=\"Top\" VertOffset=\"0\" VertRelTo=\"Para\"/>"
				+ "<OUTSIDEMARGIN Bottom=\"283\" Left=\"283\" Right=\"283\" Top=\"283\"/></SHAPEOBJECT>";
	}

	/** 한 줄 문단(제목). align 은 left, center, right, justify */
	public void addLine(String text, String align) {
		// Uses character shape 2, the bold title at 1.5 times the data size.
		paragraph(paraShape(align), 2, "<CHAR>" + CommonUtil.escapeXml(text) + "</CHAR>");
	}

	public void addtable(HmlDocTable table) {
		// The column count comes from the widest row. Shorter rows are padded with "" by getCell.
		int cols = table.getColSize();
		int width = 0;
		int height = 0;
		// The object size is the sum of the column widths and row heights. For example, 4 columns
		// at the default 3000 give a width of 12000.
		for (int c = 0; c < cols; c++) width += table.getWidth(c);
		for (int r = 0; r < table.getRowCount(); r++) height += table.getHeight(r);
		StringBuilder sb = new StringBuilder();
		sb.append("<TABLE BorderFill=\"1\" CellSpacing=\"0\" ColCount=\"").append(cols).append("\" PageBreak=\"Cell\" RepeatHeader=\"true\" RowCount=\"")
				.append(table.getRowCount()).append("\">");
		sb.append(shapeObject("Table", width, height));
		sb.append("<INSIDEMARGIN Bottom=\"141\" Left=\"510\" Right=\"510\" Top=\"141\"/>");
		for (int r = 0; r < table.getRowCount(); r++) {
			// Header rows use border fill 3, centered paragraph shape 1 and character shape 1.
			// Data rows use border fill 2, the column's alignment and character shape 0.
			boolean header = table.isHeader(r);
			sb.append("<ROW>");
			for (int c = 0; c < cols; c++) {
				sb.append("<CELL BorderFill=\"").append(header ? 3 : 2).append("\" ColAddr=\"").append(c).append("\" ColSpan=\"1\" Dirty=\"false\" Editable=\"false\" HasMargin=\"false\" Header=\"")
						.append(header).append("\" Height=\"").append(table.getHeight(r)).append("\" Protect=\"false\" RowAddr=\"").append(r)
						.append("\" RowSpan=\"1\" Width=\"").append(table.getWidth(c)).append("\">");
				sb.append("<CELLMARGIN Bottom=\"141\" Left=\"510\" Right=\"510\" Top=\"141\"/>");
				sb.append("<PARALIST LineWrap=\"Break\" LinkListID=\"0\" LinkListIDNext=\"0\" TextDirection=\"0\" VertAlign=\"Center\">");
				sb.append("<P ParaShape=\"").append(header ? 1 : paraShape(table.getAlign(c))).append("\" Style=\"0\"><TEXT CharShape=\"")
						.append(header ? 1 : 0).append("\"><CHAR>").append(CommonUtil.escapeXml(table.getCell(r, c))).append("</CHAR></TEXT></P>");
				sb.append("</PARALIST></CELL>");
			}
			sb.append("</ROW>");
		}
		sb.append("</TABLE><CHAR/>");
		// The whole table sits inside one paragraph with the default shapes.
		paragraph(0, 0, sb.toString());
	}

	/** SVG 를 그림으로 그려(PNG) 문서에 넣는다. scale 은 그림 크기의 배율(1 이면 1픽셀 = 75 HWPUNIT) */
	public void addSvgImage(String svg, double scale) throws Exception {
		// The image is rendered on a white background before PNG encoding.
		SVGHelper helper = new SVGHelper(new StringReader(svg));
		helper.setBackgroundColor(Color.white);
		BufferedImage img = helper.createBufferedImage();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		images.add(png.toByteArray());
		// 75 HWPUNIT per pixel is 7200 / 96, that is, 96 pixels per inch. For example, 400 px at
		// scale 0.5 gives 15000, and the cast truncates any fraction.
		int w = (int) (img.getWidth() * 75 * scale);
		int h = (int) (img.getHeight() * 75 * scale);
		StringBuilder sb = new StringBuilder();
		sb.append("<PICTURE Reverse=\"false\">").append(shapeObject("Figure", w, h));
		// Takes a second id from instId, after the one used by shapeObject.
		sb.append("<SHAPECOMPONENT CurHeight=\"").append(h).append("\" CurWidth=\"").append(w).append("\" GroupLevel=\"0\" HorzFlip=\"false\" InstID=\"")
				.append(instId++).append("\" OriHeight=\"").append(h).append("\" OriWidth=\"").append(w).append("\" VertFlip=\"false\" XPos=\"0\" YPos=\"0\">");
		sb.append("<ROTATIONINFO Angle=\"0\" CenterX=\"").append(w / 2).append("\" CenterY=\"").append(h / 2).append("\"/>");
		// One identity matrix is reused for translation, scale and rotation, so the picture is
		// drawn unchanged.
		String unit = "E1=\"1\" E2=\"0\" E3=\"0\" E4=\"0\" E5=\"1\" E6=\"0\"/>";
		sb.append("<RENDERINGINFO><TRANSMATRIX ").append(unit).append("<SCAMATRIX ").append(unit).append("<ROTMATRIX ").append(unit).append("</RENDERINGINFO>");
		sb.append("</SHAPECOMPONENT>");
		sb.append("<IMAGERECT X0=\"0\" X1=\"").append(w).append("\" X2=\"").append(w).append("\" X3=\"0\" Y0=\"0\" Y1=\"0\" Y2=\"").append(h)
				.append("\" Y3=\"").append(h).append("\"/>");
		sb.append("<IMAGECLIP Bottom=\"").append(h).append("\" Left=\"0\" Right=\"").append(w).append("\" Top=\"0\"/>");
		sb.append("<INSIDEMARGIN Bottom=\"0\" Left=\"0\" Right=\"0\" Top=\"0\"/>");
		sb.append("<IMAGE Alpha=\"0\" BinItem=\"").append(images.size()).append("\" Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\"/>");
		sb.append("</PICTURE><CHAR/>");
		paragraph(0, 0, sb.toString());
	}

	/** 문서 전체를 out 에 쓴다. out 은 닫지 않는다. */
	public void toStream(OutputStream out) throws Exception {
		// head is built only once, so setters called after the first toStream do not change later
		// output.
		if (head == null) makeHml();
		// The XML declaration names the same charset this writer encodes with.
		Writer w = new OutputStreamWriter(out, encoding);
		w.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" standalone=\"no\"?>\r\n");
		w.write("<HWPML Style=\"embed\" SubVersion=\"8.0.0.0\" Version=\"2.8\">");
		w.write("<HEAD SecCnt=\"1\"><DOCSUMMARY/><DOCSETTING>");
		w.write("<BEGINNUMBER Endnote=\"1\" Equation=\"1\" Footnote=\"1\" Page=\"1\" Picture=\"1\" Table=\"1\"/><CARETPOS List=\"0\" Para=\"0\" Pos=\"0\"/></DOCSETTING>");
		// The binary data list is spliced in right after the opening MAPPINGTABLE tag. replace
		// returns a new string, so head stays unchanged across repeated calls.
		if (!images.isEmpty()) {
			StringBuilder list = new StringBuilder("<BINDATALIST Count=\"" + images.size() + "\">");
			// Ids 1..n match the BinItem numbers written by addSvgImage and the BINDATA ids in the
			// tail.
			for (int i = 1; i <= images.size(); i++) {
				list.append("<BINITEM BinData=\"").append(i).append("\" Format=\"png\" Type=\"Embedding\"/>");
			}
			w.write(head.replace("<MAPPINGTABLE>", "<MAPPINGTABLE>" + list + "</BINDATALIST>"));
		} else {
			w.write(head);
		}
		w.write("</HEAD><BODY><SECTION Id=\"0\">");
		w.write("<P ParaShape=\"0\" Style=\"0\"><TEXT CharShape=\"0\"><SECDEF CharGrid=\"0\" LineGrid=\"0\" OutlineShape=\"1\" SpaceColumns=\"1134\" TabStop=\"8000\" TextDirection=\"0\">");
		w.write("<STARTNUMBER Equation=\"0\" Figure=\"0\" Page=\"0\" PageStartsOn=\"Both\" Table=\"0\"/>");
		// Landscape is only a 1/0 flag; the width and height stay in portrait order.
		w.write("<PAGEDEF GutterType=\"LeftOnly\" Height=\"" + PAGE_HEIGHT + "\" Landscape=\"" + (landscape ? 1 : 0) + "\" Width=\"" + PAGE_WIDTH + "\">");
		// Margins of 5668 HWPUNIT are about 20 mm, and 4252 about 15 mm.
		w.write("<PAGEMARGIN Bottom=\"4252\" Footer=\"4252\" Gutter=\"0\" Header=\"4252\" Left=\"5668\" Right=\"5668\" Top=\"5668\"/></PAGEDEF></SECDEF>");
		w.write("<COLDEF Count=\"1\" Layout=\"Left\" SameGap=\"0\" SameSize=\"true\" Type=\"Newspaper\"/></TEXT></P>");
		w.write(body.toString());
		w.write("</SECTION></BODY><TAIL>");
		if (!images.isEmpty()) {
			w.write("<BINDATASTORAGE>");
			for (int i = 0; i < images.size(); i++) {
				// Size is the raw PNG length before Base64 encoding.
				w.write("<BINDATA Compress=\"false\" Encoding=\"Base64\" Id=\"" + (i + 1) + "\" Size=\"" + images.get(i).length + "\">");
				w.write(Base64.encodeBase64String(images.get(i)));
				w.write("</BINDATA>");
			}
			w.write("</BINDATASTORAGE>");
		}
		w.write("</TAIL></HWPML>");
		// The writer buffers its output, so flushing is required. It is not closed, which leaves
		// out open for the caller.
		w.flush();
	}
}
