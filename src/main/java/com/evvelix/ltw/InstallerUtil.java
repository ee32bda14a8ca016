package com.evvelix.ltw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.servlet.ServletContext;

/**
 * Helper methods shared by the EvveLix installers
 */
public class InstallerUtil {

	/**
	 * Returns the kind and major version of the server, for example
	 * "Tomcat 7" for "Apache Tomcat/7.0.109". Other servers' info is returned
	 * as it is.
	 */
	public static String getServerType(ServletContext servletContext) {
		String serverInfo = servletContext.getServerInfo();
		String tomcatPrefix = "Apache Tomcat/";
		if (serverInfo.startsWith(tomcatPrefix)) {
			String version = serverInfo.substring(tomcatPrefix.length());
			int indexOfDot = version.indexOf('.');
			if (indexOfDot != -1) {
				version = version.substring(0, indexOfDot);
			}
			return "Tomcat " + version;
		}
		return serverInfo;
	}

	/**
	 * @return the specification version of the running JRE, for example 1.4
	 */
	public static float getJavaRuntimeVersion() {
		return Float.parseFloat(System.getProperty("java.specification.version"));
	}

	/**
	 * @return the vendor of the running JRE
	 */
	public static String getJavaRuntimeVendor() {
		return System.getProperty("java.vendor");
	}

	/**
	 * @return the extension of the startup scripts on this OS
	 */
	public static String getExtension() {
		if (System.getProperty("os.name").startsWith("Windows")) {
			return "bat";
		}
		return "sh";
	}

	/**
	 * Copies a file, replacing the target
	 */
	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte buffer[] = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the template's text to the output file with each token replaced
	 * by the value at the same index
	 */
	public static void replaceStrings(InputStream template,
			String outputFilePath, String[] tokens, String[] values)
			throws IOException {
		StringBuffer text = new StringBuffer();
		Reader reader = new InputStreamReader(template);
		try {
			char buffer[] = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				text.append(buffer, 0, read);
			}
		} finally {
			reader.close();
		}
		for (int i = 0; i < tokens.length; i++) {
			int index = text.indexOf(tokens[i]);
			while (index != -1) {
				text.replace(index, index + tokens[i].length(), values[i]);
				index = text.indexOf(tokens[i], index + values[i].length());
			}
		}
		FileWriter fw = new FileWriter(outputFilePath);
		fw.write(text.toString());
		fw.close();
	}
}
