package com.calnelin.ibsheet.excel;

import com.calnelin.ibsheet.IBSheetData;
import com.calnelin.ibsheet.IBSheetHandler;
import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.SVGHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * POI 없이 엑셀을 쓰는 핸들러(excel mode=custom)의 공통 부분. 시트마다 열 너비와 숨김, 헤더 행(색, 굵기),
 * 데이터 행(숫자는 숫자, 날짜는 날짜, 체크는 1/0, 그 밖은 문자), 병합을 쓴다. 셀을 쓰는 방법은 형식별 하위 클래스가 정한다.
 * 차트(Svg 확장 파라미터와 차트 이미지)는 그림으로 그려 시트마다 한 장씩 넣는다.
 * 타이틀, 상단/하단 행, 수식, 이미지 셀은 POI 핸들러만 쓴다.
 */
public abstract class CustomExcelHandler extends IBSheetHandler {
	protected boolean useSimpleMode;
	/** 지금 쓰는 시트 */
	protected IBSheetData sheet;
	private List<String> sheetNames = new ArrayList<String>();

	/** @param useSimpleMode 모든 셀을 서식 없는 문자로 쓴다. */
	protected CustomExcelHandler(boolean useSimpleMode) {
		this.useSimpleMode = useSimpleMode;
	}

	/** 새 워크시트 */
	protected abstract void createSheet(String name) throws Exception;

	/**
	 * 셀 하나. value 는 문자열, Double(숫자), Date(날짜) 또는 null(빈 칸)이고, format 은 숫자이면 엑셀 표시 형식,
	 * 날짜이면 Java 날짜 형식("" 이면 일반)이다.
	 * header 이면 bg, fontColor("RRGGBB", 없으면 "") 로 꾸민다.
	 */
	protected abstract void writeCell(int row, int col, Object value, String format, String align, boolean header, String bg, String fontColor) throws Exception;

	/** 열 너비(픽셀)와 숨김 */
	protected abstract void setColumn(int col, int widthPixel, boolean hidden) throws Exception;

	protected abstract void merge(int r1, int c1, int r2, int c2) throws Exception;

	/** Svg 확장 파라미터의 SVG(URL 인코딩, 여러 개는 "|" 로 나눔)를 그려 시트 하나씩에 넣는다. 그리지 못한 것은 로그만 남긴다. */
	public void addChart(String svg, Map<String, String> extendParamMap) throws Exception {
		for (String one : URLDecoder.decode(svg, "UTF-8").replace("undefined", "100").split("\\|")) {
			try {
				SVGHelper helper = new SVGHelper(new StringReader(one));
				helper.setBackgroundColor(Color.white);
				addPicture(helper.createBufferedImage());
			} catch (Exception ex) {
				CommonUtil.log(getClass().getSimpleName() + " chart not drawn: " + ex, logWrite);
			}
		}
	}

	/** chartData 의 Data(data:image/png;base64,...) 를 시트 하나에 넣는다. */
	public void addChartWithoutBatik(HashMap<String, String> chartData) throws Exception {
		String url = chartData.get("Data");
		if (url == null || url.indexOf(',') < 0) return;
		try {
			addPicture(ImageIO.read(new ByteArrayInputStream(Base64.decodeBase64(url.substring(url.indexOf(',') + 1)))));
		} catch (Exception ex) {
			CommonUtil.log(getClass().getSimpleName() + " chart not drawn: " + ex, logWrite);
		}
	}

	private void addPicture(BufferedImage img) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		addPicture(png.toByteArray(), img.getWidth(), img.getHeight());
	}

	/** PNG 그림(차트, 크기는 픽셀)을 새 시트에 넣는다. */
	protected abstract void addPicture(byte[] png, int width, int height) throws Exception;

	public void addSheet(IBSheetData s) throws Exception {
		sheet = s;
		// 같은 이름의 시트는 뒤에 번호를 붙인다.
		String name = s.getSheetName();
		for (int i = 1; sheetNames.contains(name); i++) name = s.getSheetName() + i;
		sheetNames.add(name);
		createSheet(name);

		int cols = s.getColumnCount();
		for (int c = 0; c < cols; c++) {
			setColumn(c, (int) (s.getColWidth(c) * s.getColWidthRatio()), !s.isColVisible(s.getSaveName(c)));
		}
		int row = 0;
		if (s.isDownHeader()) {
			for (int i = 0; i < s.getHeaderRows(); i++, row++) {
				String[] header = s.getHeaderArray(i);
				for (int c = 0; c < cols; c++) {
					String name2 = s.getSaveName(c);
					String bg = "".equals(s.getHeadersBG(i, name2)) ? s.getHeaderBackColor() : s.getHeadersBG(i, name2);
					String fc = "".equals(s.getHeadersFontColor(i, name2)) ? s.getHeaderFontColor() : s.getHeadersFontColor(i, name2);
					String align = "".equals(s.getHeaderColAlign(name2)) ? "center" : s.getHeaderColAlign(name2);
					writeCell(row, c, header[c], "", align, true, bg, fc);
				}
			}
		}
		boolean comboText = parent != null && parent.isDirect() && "TEXT".equalsIgnoreCase(s.getDownCombo());
		for (int r = 0; r < s.getDataRows(); r++, row++) {
			for (int c = 0; c < cols; c++) {
				String saveName = s.getSaveMultiName(r, c);
				String text = s.getCellText(r, c, comboText);
				if (useSimpleMode) {
					writeCell(row, c, text, "", "", false, "", "");
					continue;
				}
				CELL_TYPE type = s.getType(saveName);
				String format = s.getRecordFormat(saveName);
				Object value = text;
				Date date = type == CELL_TYPE.DATE ? parseDate(text, format) : null;
				if ("".equals(text) || type == CELL_TYPE.IMAGE) {
					value = null;
					format = "";
				} else if ((type == CELL_TYPE.INT || type == CELL_TYPE.FLOAT || type == CELL_TYPE.CHECK) && CommonUtil.isNumeric(text)) {
					value = Double.valueOf(text);
					format = type == CELL_TYPE.CHECK ? "" : CommonUtil.numberFormatReplace(format);
				} else if (date != null) {
					value = date;
					if ("".equals(format)) format = "yyyy-MM-dd";
				} else {
					format = "";
				}
				writeCell(row, c, value, format, s.getColAlign(saveName), false, "", "");
			}
		}
		for (String m : s.getMergeList()) {
			String[] t = m.split(",");
			int r1 = Integer.parseInt(t[0].trim());
			int r2 = Integer.parseInt(t[2].trim());
			if (!s.isDownHeader()) {
				r1 -= s.getHeaderRows();
				r2 -= s.getHeaderRows();
			}
			if (r1 >= 0) merge(r1, Integer.parseInt(t[1].trim()), r2, Integer.parseInt(t[3].trim()));
		}
	}

	/** 날짜 형식대로 읽는다. 구분자 없이 숫자만 온 값(20240115)도 읽는다. 읽지 못하면 null */
	private static Date parseDate(String text, String format) {
		if ("".equals(format)) format = "yyyy-MM-dd";
		String digits = format.replaceAll("[^A-Za-z]", "");
		try {
			SimpleDateFormat f = new SimpleDateFormat(text.trim().length() == digits.length() ? digits : format);
			f.setLenient(false);
			return f.parse(text.trim());
		} catch (ParseException ex) {
			return null;
		}
	}

	/** 날짜 형식을 엑셀 형식으로. 예: yyyy/MM/dd -> yyyy/mm/dd, HH:mm:ss -> hh:mm:ss */
	protected static String excelDateFormat(String format) {
		return format.replace("M", "m").replace("H", "h");
	}
}
