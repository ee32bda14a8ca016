package com.evvelix.ltw;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.ServletContext;

/**
 * Handles EvveLix installation for Websphere Builds
 * 
 * There is a single helper method for each task. Each method should be
 * overridden as needed to modify which behavior is needed in each sub-class.
 * 
 * This class include Websphere behavior by default.
 */
public class WebsphereInstaller extends WeblogicInstaller {

	/**
	 * Used as an extra include when usingRealAOP is set.
	 */
	protected String[] getJSPPackageName() {
		return new String[] { InstallConstants.WEBSPHERE_JSP_PACKAGE_NAME };
	}

	public void copyJars(ServletContext servletContext, String jarDestPath)
			throws IOException {

		String currJreVersion = "" + InstallerUtil.getJavaRuntimeVersion();

		// If the lib folder does not exists, create it
		File destDir = new File(jarDestPath);
		if (!destDir.exists()) {
			destDir.mkdir();
		}

		// If jdk 1.4
		if ("1.4".equals(currJreVersion)) {
			// The plain java14Adapter.jar is copied first. For the IBM 2004 and 2006 JREs it is
			// overwritten further down, so that copy must stay after this one.
			String srcFileName[] = { "AjPreProcessor.jar",
					"aspectwerkz-core-2.0.jar", "java14Adapter.jar" };
			String srcDirPath = getWarPath(servletContext);

			// Copy the aspectwerkz jars in the lib directory
			for (int i = 0; i < srcFileName.length; i++) {
				String srcFilePath = srcDirPath + File.separator
						+ srcFileName[i];
				InstallerUtil.copyFile(new File(srcFilePath), new File(
						jarDestPath + File.separator + srcFileName[i]));
			}

			String aspect14FileName[] = { "EvveLixAspect14.jar" };

			// Copy the jar from the war folder to the lib folder
			for (int i = 0; i < aspect14FileName.length; i++) {
				String srcFilePath = srcDirPath + File.separator + aspect14FileName[i];

				InstallerUtil.copyFile(new File(srcFilePath), new File(
						jarDestPath + File.separator + "EvveLixAspect.jar"));
			}
			String srcFilePath = srcDirPath + File.separator
					+ "aspectjweaver164.jar";

			InstallerUtil.copyFile(new File(srcFilePath), new File(jarDestPath
					+ File.separator + "aspectjweaver.jar"));

			String java14AdapterPath = srcDirPath + File.separator;
			// The 2004 check wins when java.vm.info contains both markers.
			if (isIBM14_2004JRE()) {
				java14AdapterPath += "java14Adapter.jar.rad2004";
			} else if (isIBM14_2006JRE()) {
				java14AdapterPath += "java14Adapter.jar.rad2006";
			}
			// Other JREs keep the plain java14Adapter.jar copied above.
			if (isIBM14_2004JRE() || isIBM14_2006JRE()) {
				InstallerUtil.copyFile(new File(java14AdapterPath), new File(
						jarDestPath + File.separator + "java14Adapter.jar"));
			}
		}

		// If tiger
		else if ("1.5".equals(currJreVersion) || "1.6".equals(currJreVersion) || "1.7".equals(currJreVersion)) {
			String destFileName[] = { "EvveLixAspect.jar",
					"aspectjweaver.jar" };

			String srcDirPath = getWarPath(servletContext);
			for (int i = 0; i < destFileName.length; i++) {
				String srcFilePath = srcDirPath + File.separator
						+ destFileName[i];

				// Copy the jar from the war folder to the lib folder
				InstallerUtil.copyFile(new File(srcFilePath), new File(
						jarDestPath + File.separator + destFileName[i]));
			}
		}
	}

	public void generateAOPXml(ServletContext servletContext,
			String[] includes, String[] excludes, String modifier,
			String aopxmlPath, boolean verboseInstrumentationFlag,
			boolean executionDataFlag, boolean excludeDriver,
			String databaseName, boolean usingRealAOP) throws IOException {
		String text = generateAOPXmlString(servletContext, includes, excludes,
				modifier, verboseInstrumentationFlag, executionDataFlag,
				excludeDriver, databaseName, usingRealAOP);
		// mkdirs also creates missing parents.
		if (!(new File(aopxmlPath).exists())) {
			new File(aopxmlPath).mkdirs();
		}
		System.out.println("Websphere aopXMLFolder:"+aopxmlPath);
		// An existing aop.xml is overwritten.
		FileWriter fw = new FileWriter(aopxmlPath + File.separator
				+ "aop.xml");
		fw.write(text);
		fw.close();
	}

	public boolean isIBM14_2004JRE() {
		boolean value = false;
		if (isIBM()) {
			// java.vm.info is a standard system property but may be absent, hence the null check.
			String vmVersion = System.getProperty("java.vm.info");
			if (vmVersion != null && vmVersion.indexOf("-2004") != -1) {
				value = true;
			}
		}
		return value;
	}

	public boolean isIBM14_2006JRE() {
		boolean value = false;
		if (isIBM()) {
			String vmVersion = System.getProperty("java.vm.info");
			if (vmVersion != null && vmVersion.indexOf("-2006") != -1) {
				value = true;
			}
		}
		return value;
	}
}
