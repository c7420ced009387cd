/*
 * Reads an .xlsx workbook by unzipping it into a unique temporary folder and parsing
 * xl/sharedStrings.xml, xl/workbook.xml and xl/styles.xml with helper parsers. It then parses each
 * sheet file listed in the workbook into per-row maps of raw text, style index and cell type. All
 * of this happens in the constructor, which deletes the temporary folder on normal completion.
 * getData later turns those maps into row-and-column string lists, formatting numbers and dates
 * from the parsed styles and optionally copying merged-cell values, and caches the result until
 * close. Settings such as setNumberCellText and setServerFormatAdjustment only take effect if set
 * before the first getData call.
 */
package com.calnelin.ibsheetLoader.loadExcel;

import com.calnelin.ibsheet.excel.xlsx.cell.CellStyle;
import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheet.util.CellUtil;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.ZipFileHandler;
import com.calnelin.ibsheetLoader.IBSheetLoaderInterface;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.SheetParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.StringParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.StyleParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.WorkbookParser;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XLSXLoader implements IBSheetLoaderInterface{

    private boolean logWrite;
    public void setLog(boolean logWrite){
        this.logWrite = logWrite;
    }

    /**
     * When true, getData emits cells whose parsed type is TEXT unchanged, bypassing both
     * numeric-format handling and ".0" trimming.
     */
    private boolean numberCellText = false;

    /**
     * Raw cell text per sheet, as a list indexed by row whose maps are keyed by the reference
     * CellUtil.getCellNum(row, col) builds. Together with the four lists below it shares its index
     * with sheetNames. An entry stays null when its sheet file was missing or lay outside the
     * temporary folder.
     */
    private List< List< Map< String, String > > > sheets;
    /**
     * Style index per cell key, used by getData to look up the number format in cs; may hold fewer
     * rows than the matching data list.
     */
    private List< List< Map< String, Integer > > > sheetStyles;
    private List< List< Map< String, CELL_TYPE > > > sheetTypes;
    /**
     * Column count reported by SheetParser per sheet; only print uses it, while getData computes
     * widths per row.
     */
    private List< Integer > sheetCols;
    /**
     * Merged ranges per sheet, each an array whose first two elements are the corner cell
     * references.
     */
    private List< List< String[] > > sheetMerges;

    /**
     * Temp root plus a random UUID, so that separate loaders never extract into the same folder.
     */
    private String tempFolder;

    /** The sheet names */
    private List< String > sheetNames;

    /**
     * Sheet file paths as WorkbookParser returns them, resolved later against the xl folder.
     */
    private List< String > sheetFiles;

    /**
     * Stays null when the archive has no sharedStrings.xml; it is handed to every SheetParser.
     */
    private List< String > sharedString;

    /**
     * Defaults are 1,048,576 rows (1024*1024), 16,384 columns (16*1024) and 100 sheets, with dates
     * kept as formatted strings rather than timestamps.
     */
    public XLSXLoader( File file ) throws Exception{
        this( file, false, (1024*1024), (16*1024), 100 );
    }

    public XLSXLoader( File file, int maxRow, int maxCol, int maxWorkSheet ) throws Exception{
        this( file, false, maxRow, maxCol, maxWorkSheet );
    }

    /**
     *
     * @param file                Excel file
     * @param dateToTimeStamp    the date format transform
     * @param maxRow            computing max row
     * @param maxCol            computing max cell
     * @param maxWorkSheet      maximum number of sheets read
     */
    public XLSXLoader( File file, boolean dateToTimeStamp, int maxRow, int maxCol, int maxWorkSheet ) throws Exception {
        // Field initializers run before the constructor body, so the "= false" on the later
        // declaration cannot overwrite this value.
        this.dateToTimeStamp = dateToTimeStamp;

        // Created empty here; one null placeholder per sheet is appended later, while workbook.xml
        // is read.
        sheets = new ArrayList< List< Map< String, String > > >();
        sheetStyles = new ArrayList< List< Map< String, Integer > > >();
        sheetTypes = new ArrayList< List< Map< String, CELL_TYPE > > >();
        sheetCols = new ArrayList< Integer >();
        sheetMerges = new ArrayList< List< String[] > >();

        // temp directory path
        tempFolder = CommonUtil.getTempDir() + UUID.randomUUID().toString();

        // xlsx file unzip
        ZipFileHandler.unzip(file, tempFolder);

        // One SAX parser is reused for the shared strings and for every sheet, always
        // sequentially.
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();

        // texts retrieval
        StringParser sp = new StringParser();

        /*
         * files to location
         * xl/{workbook.xml, sharedStrings.xml, styles.xml}
         * 	- sharedStrings : the string and number to array list
         * 	- styles : the cell style data
         * sheet files listed in workbook.xml, relative to xl/
         * 	- sheet files : the data of sheet
         */
        File sheetPath = new File( tempFolder, "xl" );

        // listFiles returns files in no guaranteed order, so sheets are parsed in a second loop
        // only after sharedStrings, workbook and styles have all been read; a SheetParser built
        // earlier could receive a null string table.
        if( sheetPath.exists() ) {
            for (File tempFile : sheetPath.listFiles()) {
                if( tempFile.isFile() ) {
                    String tempFileName = tempFile.getName();

                    if ("sharedStrings.xml".equals(tempFileName)) {
                        parser.parse(tempFile, sp);
                        sharedString = sp.getStrings();
                    } else if ("workbook.xml".equals(tempFileName)) {
                        sheetNames = new ArrayList<String>();
                        sheetFiles = new ArrayList<String>();

                        // Each entry holds the sheet name at index 0 and its file path at index 1.
                        List<String[]> sheetInfos = WorkbookParser.parse(tempFile);
                        for (String[] sheetInfo : sheetInfos) {
                            // Null placeholders keep all five lists the same length, so the sheet
                            // loop below can set each entry by index.
                            sheets.add(null);
                            sheetStyles.add(null);
                            sheetTypes.add(null);
                            sheetCols.add(null);
                            sheetMerges.add(null);
                            sheetNames.add(sheetInfo[0]);
                            sheetFiles.add(sheetInfo[1]);
                            // The check runs after the add, so maxWorkSheet 100 keeps exactly 100
                            // sheets, and a limit of 0 or less still keeps the first one.
                            if (sheetNames.size() >= maxWorkSheet)
                                break;
                        }
                    } else if ("styles.xml".equals(tempFileName)) {
                        // cs stays null without styles.xml; getData then catches the failed
                        // lookups and treats every cell as unformatted.
                        cs = StyleParser.parse(tempFile);
                    }
                }
            }
        }

        // read all sheets
        for( int i = 0 ; i < sheetNames.size() ; i++ ) {
            // Paths from workbook.xml are relative to the xl folder.
            File f = new File(sheetPath, sheetFiles.get(i));
            // A listed path that resolves outside the extracted folder, for example through "..",
            // is not parsed and its entry stays null, as does the entry for a file that does not
            // exist.
            if (f.exists() && isWithin(new File(tempFolder), f)) {
                // A fresh SheetParser per sheet, so row and column limits and collected data never
                // carry over between sheets.
                SheetParser sheet = new SheetParser(sharedString, maxRow, maxCol);
                parser.parse(f, sheet);
                sheets.set(i, sheet.getData());
                sheetStyles.set(i, sheet.getStyle());
                sheetTypes.set(i, sheet.getType());
                sheetCols.set(i, sheet.getColCount());
                sheetMerges.set(i, sheet.getMergeCell());
            }
        }

        sp = null;
        parser = null;

        // All parsed data now lives in memory, so the extracted files are no longer needed.
        CommonUtil.deleteDir(tempFolder);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops a sibling such as "/tmp/abc-x" from matching the base "/tmp/abc", and it also means
     * the base folder itself does not count as within.
     */
    static boolean isWithin(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(basePath);
    }

    /**
     * When true, date cells become milliseconds since the epoch instead of formatted strings.
     */
    private boolean dateToTimeStamp = false;

    private CellStyle cs;

    @Override
    public void close() {
        // tempFolder is never reset to null, so every close calls deleteDir again on the folder
        // the constructor already removed.
        if( tempFolder != null ) {
            CommonUtil.deleteDir(tempFolder);
        }

        // Dropping the cache makes the next getData rebuild from the parsed sheets, which close
        // keeps.
        if( dataList != null ){
            dataList.clear();
            dataList = null;
        }
    }

    @Override
    public int getSheetNum() {
        // Counts every listed sheet, including those left null, so this can exceed the number of
        // sheets getData returns.
        if( sheets != null ) {
            return sheets.size();
        } else {
            return 0;
        }
    }

    /**
     * Get excel sheet name
     * @return the sheet names
     */
    public List< String > getSheetNames(){
        // Returns the internal list itself; it is null when the archive had no workbook.xml.
        return sheetNames;
    }

    /**
     * Data print
     */
    public void print() {
        // Prints raw unformatted text, scanning columns up to the count SheetParser reported for
        // each sheet.
        if( sheets != null ) {
            for( int snum = 0 ; snum < sheets.size() ; snum++ ) {
                List< Map< String, String > > sheetData = sheets.get(snum);

                if( sheetData != null ) {
                    for( int i = 0 ; i < sheetData.size() ; i++ ) {
                        Map< String, String > cellData = sheetData.get(i);

                        if( cellData != null ) {
                            for( int j = 0 ; j < sheetCols.get(snum) ; j++ ) {
                                String key = CellUtil.getCellNum(i, j);

                                if( cellData.containsKey(key) ) {
                                    System.out.print("SHEET " + snum + " row " + i + " cell " + j + " = ");
                                    System.out.print(cellData.get(key));
                                    System.out.print("\r\n");
                                }
                            }
                        }
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Cached result of the first getData call; close clears it.
     */
    private List< List< List< String > > > dataList = null;

    @Override
    public List< List< List< String > > > getData() throws Exception {
        return getData( false );
    }

    @Override
    public List< List< List< String > > > getData( boolean mergeProcess ) throws Exception {
        return getData( mergeProcess, null );
    }

    @Override
    public List< List< List< String > > > getData( boolean mergeProcess, List< String[] > recordFormat ) throws IOException {
        // The cache is returned whatever the arguments, so a later call with different
        // mergeProcess or recordFormat gets the first call's result.
        if( dataList != null ) {
            return dataList;
        }
        dataList = new ArrayList< List< List< String > > >();

        if( sheets != null ) {
            for( int snum = 0 ; snum < sheets.size() ; snum++ ) {
                List< Map< String, String > > sheetData = sheets.get(snum);
                List< Map< String, Integer > > sheetStyle = sheetStyles.get(snum);
                List< Map< String, CELL_TYPE > > sheetType = sheetTypes.get(snum);
                List< String[] > sheetMerge = sheetMerges.get(snum);

                // Null sheets are skipped rather than added as empty, so an index into dataList
                // can differ from the sheet's index in sheetNames.
                if( sheetData != null ) {
                    List< List< String > > rows = new ArrayList< List< String > >();

                    for( int i = 0 ; i < sheetData.size() ; i++ ) {
                        Map<String, String> cellData = sheetData.get(i);
                        // The style and type lists can be shorter than the data list; an empty map
                        // makes later lookups yield null, which means no format and no type.
                        Map<String, Integer> cellStyle = sheetStyle.size() > i ? sheetStyle.get(i) : new HashMap<String, Integer>();
                        Map< String, CELL_TYPE > cellType = sheetType.size() > i ? sheetType.get( i ) : new HashMap< String, CELL_TYPE >();

                        List<String> cells = new ArrayList<String>();

                        // A null row still gets an empty cell list added below, so row positions
                        // keep matching sheet rows.
                        if (cellData != null) {
                            // Width is computed per row as the highest column index among that
                            // row's keys plus one, so rows can differ in length. Columns missing
                            // before that width are padded with "".
                            int sheetColCount = 0;
                            for (String _key : cellData.keySet()) {
                                Pattern pattern = Pattern.compile("([A-Za-z]+)");
                                Matcher matcher = pattern.matcher(_key);
                                // Used only when the key has no letters at all; otherwise the
                                // regex takes the letters.
                                String columnLabel = _key.substring(0, 1);
                                if (matcher.find()) {
                                    columnLabel = matcher.group(1);
                                }
                                if( CellUtil.getCellNum( columnLabel ) >= sheetColCount ){
                                    sheetColCount = CellUtil.getCellNum(columnLabel) + 1;
                                }
                            }

                            for (int j = 0; j < sheetColCount; j++) {
                                String key = CellUtil.getCellNum(i, j);

                                if (cellData.containsKey(key)) {
                                    String cellText = cellData.get(key);
                                    String fs = null;
                                    // Any failed lookup, such as a null cs, a missing style index
                                    // or an unknown style, leaves fs null, and the cell falls
                                    // through to the unformatted path.
                                    try {
                                        fs = cs.getStyle(cellStyle.get(key)).getNumFmt();
                                    } catch (Exception ex) {
                                        fs = null;
                                    }

                                    try {
                                        // Ids below 176 are taken as built-in formats, and those
                                        // in the three ranges are treated as dates. The date
                                        // pattern depends on the serial: "45000.5" has a fraction
                                        // and gets "yyyy-MM-dd HH:mm:ss", while "45000" gets
                                        // "yyyy-MM-dd".
                                        int numFmtId = cs.getStyle(cellStyle.get(key)).getNumFmtId();
                                        if (numFmtId != -1 && numFmtId < 176) {
                                            if(( numFmtId >= 14 && numFmtId <= 22)
                                                    || ( numFmtId >= 27 && numFmtId <= 36)
                                                    || ( numFmtId >= 50 && numFmtId <= 58)
                                                    ) {
                                                if (cellText != null && cellText.indexOf(".") > -1) {
                                                    fs = "yyyy-MM-dd HH:mm:ss";
                                                } else if (cellText != null) {
                                                    fs = "yyyy-MM-dd";
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Any failure here also discards an fs that the lookup
                                        // above did find.
                                        fs = null;
                                    }

                                    CELL_TYPE cellTypeValue = cellType.get( key );

                                    // Only non-blank text with a known format is reformatted; all
                                    // other cells take the unformatted branch further down.
                                    if (fs != null
                                            && cellText != null
                                            && !"".equals(cellText.trim())
                                            ) {
                                        // A "0" or "#" marks a numeric format. The date patterns
                                        // set above contain neither, so they reach the date
                                        // branch.
                                        if (fs.indexOf("0") > -1 || fs.indexOf("#") > -1) {
                                            if( numberCellText && cellTypeValue == CELL_TYPE.TEXT ) {
                                                cells.add(cellText);
                                            } else if (fs.indexOf(".") > -1) {
                                                cells.add(CommonUtil.fixExcelValue(cellText));
                                            } else {
                                                // Integer format: "12.6" rounds to "13". Anything
                                                // Integer.parseInt rejects, such as a value beyond
                                                // the int range, is kept as its text.
                                                try {
                                                    // making the integer pattern
                                                    if (cellText.indexOf(".") > -1) {
                                                        if (cellText.indexOf("E") > -1) {
                                                            String tcellText = String.valueOf(Double.parseDouble(cellText));
                                                            if (tcellText.indexOf("E") == -1) {
                                                                cellText = tcellText;
                                                            }
                                                        } else {
                                                            cellText = String.valueOf(Math.round(Double.parseDouble(cellText)));
                                                        }
                                                    }
                                                    cells.add(String.valueOf(Integer.parseInt(cellText)));

                                                } catch (Exception ex) {
                                                    cells.add(cellText);
                                                }

                                            }
                                        } else if ((fs.toLowerCase().indexOf("y") > -1
                                                || fs.toLowerCase().indexOf("m") > -1
                                                || fs.toLowerCase().indexOf("d") > -1)) {
                                            // Converts the Excel pattern into a SimpleDateFormat
                                            // pattern. Escaped month letters become "MM" because
                                            // SimpleDateFormat reads lowercase "mm" as minutes,
                                            // and the escapes are then dropped; for example
                                            // "yyyy\-mm\-dd" becomes "yyyy-MM-dd".
                                            fs = fs.replace("yy\\", "yy")
                                                    .replace("mm\\", "MM")
                                                    .replace("dd\\", "dd")
                                                    .replace("y\\", "y")
                                                    .replace("m\\", "M")
                                                    .replace("d\\", "d");

                                            if (fs.indexOf("\"") > -1) {
                                                fs = fs.replace("\"", "");
                                            }
                                            if (fs.indexOf("\\") > -1) {
                                                fs = fs.replace("\\", "");
                                            }

                                            // Every hour letter becomes "HH", so times always
                                            // print in 24-hour form.
                                            if (fs.indexOf("hh") > -1) {
                                                fs = fs.replace("hh", "HH");
                                            } else if (fs.indexOf("h") > -1) {
                                                fs = fs.replace("h", "HH");
                                            }

                                            /** custom date format */
                                            if(fs.indexOf("mm/dd") > -1){
                                                fs = fs.replace("mm/dd","MM/dd");
                                            }
                                            if(fs.indexOf("mm-dd") > -1){
                                                fs = fs.replace("mm-dd","MM-dd");
                                            }
                                            if(fs.indexOf("mm.dd") > -1){
                                                fs = fs.replace("mm.dd","MM.dd");
                                            }
                                            if(fs.indexOf("dd/mm") > -1){
                                                fs = fs.replace("dd/mm","dd/MM");
                                            }
                                            if(fs.indexOf("dd-mm") > -1){
                                                fs = fs.replace("dd-mm","dd-MM");
                                            }
                                            if(fs.indexOf("dd.mm") > -1){
                                                fs = fs.replace("dd.mm","dd.MM");
                                            }
                                            if(fs.indexOf("ddmm") > -1){
                                                fs = fs.replace("ddmm","ddMM");
                                            }
                                            if(fs.indexOf("yy/mm") > -1){
                                                fs = fs.replace("yy/mm","yy/MM");
                                            }
                                            if(fs.indexOf("yy-mm") > -1){
                                                fs = fs.replace("yy-mm","yy-MM");
                                            }
                                            if(fs.indexOf("yy.mm") > -1){
                                                fs = fs.replace("yy.mm","yy.MM");
                                            }
                                            if(fs.indexOf("mm/yy") > -1){
                                                fs = fs.replace("mm/yy","MM/yy");
                                            }
                                            if(fs.indexOf("mm-yy") > -1){
                                                fs = fs.replace("mm-yy","MM-yy");
                                            }
                                            if(fs.indexOf("mm.yy") > -1){
                                                fs = fs.replace("mm.yy","MM.yy");
                                            }
                                            if(fs.indexOf("mmdd") > -1){
                                                fs = fs.replace("mmdd","MMdd");
                                            }
                                            if(fs.indexOf("yymm") > -1){
                                                fs = fs.replace("yymm","yyMM");
                                            }
                                            if(fs.indexOf("mmyy") > -1){
                                                fs = fs.replace("mmyy","MMyy");
                                            }

                                            // the cell value holds quotes or backslashes, so it is literal text
                                            if (cellText.indexOf("\"") > -1 || cellText.indexOf("\\") > -1) {
                                                // The stripped text is parsed with the translated
                                                // pattern only when timestamps are wanted; when
                                                // parsing fails, the stripped text is kept.
                                                cellText = cellText.replace("\"", "").replace("\\", "");

                                                if (dateToTimeStamp) {
                                                    SimpleDateFormat sf = new SimpleDateFormat(fs);
                                                    try {
                                                        Date d = sf.parse(cellText);
                                                        cells.add(String.valueOf(d.getTime()));
                                                    } catch (ParseException e) {
                                                        cells.add(cellText);
                                                    }
                                                } else {
                                                    cells.add(cellText);
                                                }
                                            } else {
                                                try {
                                                    // The cell text is read as an Excel serial number;
                                                    // non-numeric text throws, and the catch below keeps
                                                    // the raw text.
                                                    Date d = CommonUtil.getJavaDate(Double.parseDouble(cellText));

                                                    // hour pattern in 24-hour form
                                                    if( fs.indexOf( "hh" ) < 0 && fs.indexOf( "h" ) > -1 ){
                                                        fs = fs.replace( "h", "HH" );
                                                    }

                                                    // Building the pattern here validates it: an fs that
                                                    // SimpleDateFormat rejects throws, and the cell
                                                    // keeps its raw text.
                                                    SimpleDateFormat sf = new SimpleDateFormat(fs);

                                                    if (dateToTimeStamp) {
                                                        cells.add(String.valueOf(d.getTime()));
                                                    } else {
                                                        // The pattern comes from column j of the first
                                                        // recordFormat entry; if that entry has too few
                                                        // columns, the exception is caught and the raw text
                                                        // is kept.
                                                        if( serverFormatAdjustment && recordFormat != null ){
                                                            sf = new SimpleDateFormat( recordFormat.get(0)[j] );
                                                            cells.add(sf.format(d));
                                                        }else{
                                                            // Without an adjusted pattern, dates are always
                                                            // written as 14 digits: year, month, day, hour,
                                                            // minute, second.
                                                            sf = new SimpleDateFormat( "yyyyMMddHHmmss" );
                                                            cells.add(sf.format(d));
                                                        }

                                                    }
                                                } catch (Exception ex) {
                                                    cells.add(cellText);
                                                }
                                            }
                                        } else {
                                            // A format with no digit placeholders and no y, m or
                                            // d, such as "@", leaves the text unchanged.
                                            cells.add(cellText);
                                        }
                                    } else {
                                        // Without a format, a whole-valued number loses its ".0":
                                        // "5.0" becomes "5", while "5.25" is kept.
                                        if( numberCellText && cellTypeValue == CELL_TYPE.TEXT ) {
                                            cells.add(cellText);
                                        } else if( cellText.endsWith( ".0" ) ){
                                            try{
                                                cells.add(String.valueOf( Integer.parseInt( cellText.substring( 0, cellText.length() - 2 ) ) ));
                                            }catch( Exception ex ){
                                                cells.add(cellText);
                                            }
                                        } else {
                                            cells.add(cellText);
                                        }
                                    }

                                } else {
                                    cells.add("");
                                }
                            }
                        }

                        rows.add(cells);
                    }

                    // For each merged range, the top-left value is copied into every empty cell of
                    // the range. Cells beyond a row's computed width are not added, and an empty
                    // top-left value changes nothing.
                    if( mergeProcess && sheetMerge != null ) {
                        String val = null;
                        int[] rc1;
                        int[] rc2;
                        int r1;
                        int c1;
                        int r2;
                        int c2;
                        String[] ra = null;
                        for (int mergeIndex = 0; mergeIndex < sheetMerge.size(); mergeIndex++) {
                            ra = sheetMerge.get(mergeIndex);

                            if (ra != null && ra.length >= 2) {
                                // getCellRange yields the row at index 0 and the column at index 1
                                // for each corner reference.
                                rc1 = CellUtil.getCellRange(ra[0]);
                                rc2 = CellUtil.getCellRange(ra[1]);

                                r1 = rc1[0];
                                c1 = rc1[1];
                                r2 = rc2[0];
                                c2 = rc2[1];

                                val = null;
                                if (rows.size() > r1 && rows.get(r1).size() > c1) {
                                    val = rows.get(r1).get(c1);
                                }
                                if (val != null) {
                                    for (int r = r1; r <= r2; r++) {
                                        for (int c = c1; c <= c2; c++) {
                                            if (rows.size() > r && rows.get(r).size() > c) {
                                                if (rows.get(r).get(c) == null
                                                        || "".equals(rows.get(r).get(c))
                                                        ) {
                                                    rows.get(r).set(c, val);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    dataList.add(rows);
                }
            }
        }

        return dataList;
    }

    /**
     * make cell data to text checking
     * @param numberCellText If true, ''number'' cell data change to ''text'' cell data
     */
    public void setNumberCellText( boolean numberCellText ){
        // Only affects getData calls made before the first one has filled the cache.
        this.numberCellText = numberCellText;
    }

    /**
     * When true, and recordFormat is given, date cells use the caller's per-column pattern instead
     * of the fixed 14-digit form.
     */
    private boolean serverFormatAdjustment = false;
    @Override
    public void setServerFormatAdjustment( boolean serverFormatAdjustment ){
        this.serverFormatAdjustment = serverFormatAdjustment;
    }
}
