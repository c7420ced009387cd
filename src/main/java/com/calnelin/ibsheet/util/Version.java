/*
 * Reports the library versions this code runs against. getVersion joins the output of
 * getJarVersion and getPOIVersion. getJarVersion gives a fixed banner naming the jar, sheet and
 * chart builds, then one manifest block per dependency class. getPOIVersion gives the jar
 * locations of the POI core and OOXML classes. getJarInfo and getPOIVersionD both find a class's
 * jar through its code source, open it directly or through a copy made by createTempJarFile, and
 * read its manifest; getPOIVersionD keeps its parsed result in poiVersion, so only the first call
 * reads the jar.
 */
package com.calnelin.ibsheet.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * 각 버전 정보를 리턴
 */

public final  class Version {
	private final static String jar_version_ = "ibsheet7-2.1.34";
	private final static String sheet_version_ = "IBSheet(H) 7.0.13.61-20160812-16-M~";
	private final static String chart_version_ = "IBChart(H) 7.0.0.0-20130808-15~";
	private static final String delim_ = "********************************************************************************\n";
	/**
	 * The banner is a delimiter line, three "# " lines and a closing delimiter; each getJarInfo
	 * block also ends with delim_, so the full report reads as a run of boxed sections.
	 */
	private static final String version_
			= delim_
			+ "# " + jar_version_ + "\n"
			+ "# " + sheet_version_ + "\n"
			+ "# " + chart_version_ + "\n"
			+ delim_
			;

	public static String getVersion() throws Exception{
		return getJarVersion() + getPOIVersion();
	}
	public static String getSheetVersion() throws Exception{
		return jar_version_;
	}

	public static void main(String[] arg) throws Exception{
		System.out.println(getVersion());
	}

	public static String getPOIVersion() throws Exception{
		String ret = "";
			ClassLoader classloader = org.apache.poi.poifs.filesystem.POIFSFileSystem.class.getClassLoader();
			java.net.URL res = classloader.getResource("org/apache/poi/poifs/filesystem/POIFSFileSystem.class");
			String path = res.getPath();
			// Cuts the path just after the first ".jar", so
			// "file:/lib/poi.jar!/org/apache/poi/..." is reported as "file:/lib/poi.jar"; a path
			// from a class directory has no ".jar" and is kept whole.
			if (path.indexOf(".jar")>-1) path = path.substring(0,path.indexOf(".jar")+4);
			ret += "POI Core Library "+path;
			Class classDoc = null;
			// POIXMLDocument is looked up first in org.apache.poi and, if that throws, in
			// org.apache.poi.ooxml; if neither exists, the second Class.forName exception leaves
			// the method.
			try{
			classDoc = Class.forName("org.apache.poi.POIXMLDocument");
			classloader = classDoc.getClassLoader();
			res = classloader.getResource("org/apache/poi/POIXMLDocument.class");
			}catch (Exception e) {
				classDoc = Class.forName("org.apache.poi.ooxml.POIXMLDocument");
				classloader = classDoc.getClassLoader();
				res = classloader.getResource("org/apache/poi/ooxml/POIXMLDocument.class");
			}

		path = res.getPath();
		if (path.indexOf(".jar")>-1) path = path.substring(0,path.indexOf(".jar")+4);
		ret += "\nPOI OOXML Library "+path;
		return ret;

	}

	public static String getJarVersion() throws Exception{
		StringBuilder sb = new StringBuilder();
		String requiredVersion = "";
		requiredVersion =  "POI 3.8 beta3 or later";
		sb.append(getJarInfo(requiredVersion, org.apache.poi.ss.usermodel.Workbook.class));
		requiredVersion =  "POI 3.8 beta3 or later";
		Class classDoc = null;
		try{
			classDoc = Class.forName("org.apache.poi.POIXMLDocument");
		}catch (ClassNotFoundException e) {
			classDoc = Class.forName("org.apache.poi.ooxml.POIXMLDocument");
		}
		sb.append(getJarInfo(requiredVersion, classDoc));
		requiredVersion =  "POI 3.8 beta3 or later";
		sb.append(getJarInfo(requiredVersion, org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorkbookPr.class));
		requiredVersion =  "POI 3.8 beta3 or later";
		sb.append(getJarInfo(requiredVersion, org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorkbook.class));
		requiredVersion =  "XMLBeans 2.3.0 or later";
		sb.append(getJarInfo(requiredVersion, org.apache.xmlbeans.XmlBeans.class));
		// Five blocks follow the banner in fixed order: core Workbook, POIXMLDocument, the two
		// spreadsheetml schema classes, then XmlBeans; a class whose jar can't be read adds an
		// empty string.
		return version_ + sb.toString();
	}

	private static String getJarInfo(String requiredVersion, Class classInfo) throws Exception {
	    JarFile jarFile = null;
	    File tempJarFile = null;
	    StringBuilder sb = new StringBuilder();

	    // Lines are appended only after the manifest is read, and any exception here, including a
	    // null manifest, is swallowed, so a failed lookup returns an empty string rather than a
	    // partial block.
	    try {
	        URL jarUrl = classInfo.getProtectionDomain().getCodeSource().getLocation();
	        // URI.getPath returns null for an opaque URI, so such locations take the temp-copy
	        // branch instead of being opened as a local file.
	        String jarPath = jarUrl.toURI().getPath();

	        // 로컬 파일시스템 경로가 있는 경우 (일반적인 JAR 파일)
	        if(jarPath != null && !jarPath.isEmpty()){
	            jarFile = new JarFile(new File(jarPath));
	        } else {
	            // 경로가 없으면 임시 파일로 복사
	            tempJarFile = createTempJarFile(jarUrl);
	            jarFile = new JarFile(tempJarFile);
	        }

	        Manifest manifest = jarFile.getManifest();
	        Attributes attributes = manifest.getMainAttributes();

	        String jar_version = attributes.getValue("Implementation-Version");
	        String jar_title = attributes.getValue("Implementation-Title");

	        if(jar_version == null) jar_version = "";
	        if(jar_title == null) jar_title = "";

	        sb.append("Class Info  : " + classInfo.getName() + "\n");
	        sb.append("jar path    : " + jarPath + "\n");
	        sb.append("jar Version : " + jar_title + " " + jar_version + "\n");

	        if(!requiredVersion.equals("")){
	            sb.append("Required Version : " + requiredVersion + "\n");
	        }
	        sb.append(delim_);

	    } catch(Exception ex){
	    } finally {
	        // The jar is closed before its temporary copy is deleted, because on some platforms an
	        // open file cannot be deleted.
	        if(jarFile != null){
	            jarFile.close();
	        }
	        // 임시 파일 삭제
	        if(tempJarFile != null && tempJarFile.exists()){
	            tempJarFile.delete();
	        }
	    }

	    return sb.toString();
	}

	private static double poiVersion = 0d;
	public static double getPOIVersionD() throws Exception {
		// Zero means not yet computed; a failure stores -1, which is nonzero and so also cached,
		// meaning a failed lookup is never retried.
		if(poiVersion!=0d) return poiVersion;

		JarFile jarFile = null;
	    File tempJarFile = null;

	    try {
	        Class classInfo = Class.forName("org.apache.poi.poifs.filesystem.POIFSFileSystem");
	        URL jarUrl = classInfo.getProtectionDomain().getCodeSource().getLocation();
	        String jarPath = jarUrl.toURI().getPath();

	        if(jarPath != null && !jarPath.isEmpty()){
	            jarFile = new JarFile(new File(jarPath));
	        } else {
	            // 경로가 없으면 임시 파일로 복사
	            tempJarFile = createTempJarFile(jarUrl);
	            jarFile = new JarFile(tempJarFile);
	        }

	        Manifest manifest = jarFile.getManifest();
	        Attributes attributes = manifest.getMainAttributes();
	        String _p = attributes.getValue("Implementation-Version");
	        // Keeps major and minor and pads a one-digit minor number so versions compare as decimals,
	        // e.g. "3.8" becomes 3.08 and sorts below "3.17" (3.17); "4.1.2" becomes 4.01, "3.10.1" 3.10.
	        if (_p.split("[.]")[1].length() == 1)
				_p = _p.split("[.]")[0] + "." + "0" + _p.split("[.]")[1];
	        else
	        	_p = _p.split("[.]")[0] + "." + _p.split("[.]")[1];

	        // Double.parseDouble accepts the trailing "d" type suffix, so "3.08d" becomes 3.08. A
	        // missing Implementation-Version (null) or a version without a dot throws before this
	        // line, and the catch turns that into -1.
	        poiVersion = Double.parseDouble(_p +"d");

	    } catch(Exception ex){
	        poiVersion = -1d;
	    } finally {
	        if(jarFile != null){
	            jarFile.close();
	        }
	        // 임시 파일 삭제
	        if(tempJarFile != null && tempJarFile.exists()){
	            tempJarFile.delete();
	        }
	    }

		return poiVersion;
	}

	// URL에서 JAR 파일을 임시 파일로 복사하는 메서드
	private static File createTempJarFile(URL jarUrl) throws IOException {
	    InputStream inputStream = null;
	    OutputStream outputStream = null;
	    File tempJarFile = null;

	    try {
	        inputStream = jarUrl.openStream();
	        // The copy goes to a new file named ibTempJar_*.jar in the default temporary
	        // directory, 8192 bytes at a time until read returns -1; the caller must delete it, as
	        // getJarInfo and getPOIVersionD do in their finally blocks.
	        tempJarFile = File.createTempFile("ibTempJar_", ".jar");
	        outputStream = new FileOutputStream(tempJarFile);

	        byte[] buffer = new byte[8192];
	        int bytesRead;

	        while((bytesRead = inputStream.read(buffer)) != -1){
	            outputStream.write(buffer, 0, bytesRead);
	        }

	        return tempJarFile;
	    } finally {
	        if(outputStream != null) outputStream.close();
	        if(inputStream != null) inputStream.close();
	    }
	}
}
