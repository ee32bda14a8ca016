package com.evvelix.ltw;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

/**
 * Handles EvveLix installation for Tomcat Builds
 * 
 * There is a single helper method for each task. Each method should be
 * overridden as needed to modify which behavior is needed in each sub-class.
 * 
 * This class include Tomcat behavior by default.
 */
public class TomcatInstaller extends JBossInstaller {

	/**
	 * Returns the install path of the web app
	 */
	public String getWarPath(ServletContext servletContext) throws IOException {
		// Returns null when the lookup throws NullPointerException or when getRealPath itself
		// returns null.
		String value = null;
		try {
			value = servletContext.getRealPath("/");
		} catch (NullPointerException npe) {
			// The path stays null when it cannot be resolved
		}
		return value;
	}

	/**
	 * Returns the name of the server home folder
	 */
	public String getServerHome(ServletContext servletContext)
			throws IOException {
		String warHome = getWarPath(servletContext);
		String serverHome = null;
		try {
			// Two levels up, one fewer than JBoss. Example: /srv/tc/webapps/app gives /srv/tc. A
			// null war path makes new File throw, which is caught and reported as an IOException.
			File tomcatHomeFile = new File(warHome).getParentFile()
					.getParentFile();
			serverHome = tomcatHomeFile.getCanonicalPath();
		} catch (NullPointerException npe) {
			throw new IOException("The web app's real path is unknown");
		}
		return serverHome;
	}

	/**
	 * Returns directory where startup scripts are located
	 */
	public String getServerBinDir(ServletContext servletContext)
			throws IOException {
		return getServerHome(servletContext) + File.separator + "bin";
	}

	/**
	 * Returns the directory where EvveLix is going to be installed. For
	 * tomcat it is servername/common/lib, or servername/lib for Tomcat 6 and 7
	 * 
	 * @param servletContext
	 *            the server's servlet context
	 * @return the directory where EvveLix needs to be installed
	 */
	public String getMnJInstallHome(ServletContext servletContext)
			throws IOException {
		String serverType = InstallerUtil.getServerType(servletContext);
		String tomcatHome = "";
		/*
		 * For Tomcat 6 and 7, the lib directory is directly under the server home
		 */
		if ("Tomcat 6".equals(serverType) || "Tomcat 7".equals(serverType)) {
			tomcatHome = getServerHome(servletContext) + File.separator + "lib";
		} else {
			tomcatHome = getServerHome(servletContext) + File.separator
					+ "common" + File.separator + "lib";
		}

		return tomcatHome;
	}

	/**
	 * Checks if EvveLix has already been installed
	 */
	public boolean isInstalled(ServletContext servletContext)
			throws IOException {
		// Checks the lib folder that copyJars creates under getMnJInstallHome,
		// which is the server's own lib folder on every Tomcat.
		String mnjFolder = getMnJInstallHome(servletContext) + File.separator
				+ "lib";

		// If the EvveLix folder exists, return true
		return new File(mnjFolder).exists();
	}

	/**
	 * Copies all the jar files needed to the deploy lib folder
	 */
	public void copyJars(ServletContext servletContext) throws IOException {

		// This takes no destination, so it overloads rather than overrides the two-argument
		// copyJars. Calls through the two-argument form run the JBoss logic.
		String currJreVersion = "" + InstallerUtil.getJavaRuntimeVersion();

		// Create the directory where the jars need to be installed
		String jarDestPath = getMnJInstallHome(servletContext) + File.separator
				+ "lib";
		// Jars go one level below the install home, e.g. /srv/tc/lib/lib on Tomcat 6 and 7.
		File destDir = new File(jarDestPath);
		if (!destDir.exists()) {
			destDir.mkdir();
		}

		// If jdk 1.4
		if ("1.4".equals(currJreVersion)) {
			String srcFileName[] = { "AjPreProcessor.jar",
					"aspectwerkz-core-2.0.jar", "awaj-boot.jar" };
			String srcDirPath = getWarPath(servletContext);

			// Copy the aspectwerkz jars in the lib directory
			for (int i = 0; i < srcFileName.length; i++) {
				// No separator is added, so the war path must end with one.
				String srcFilePath = srcDirPath + srcFileName[i];
				InstallerUtil.copyFile(new File(srcFilePath), new File(
						jarDestPath + File.separator + srcFileName[i]));
			}

			String aspect14FileName[] = { "EvveLixAspect14.jar" };

			for (int i = 0; i < aspect14FileName.length; i++) {
				String srcFilePath = srcDirPath + aspect14FileName[i];

				InstallerUtil.copyFile(new File(srcFilePath), new File(
						jarDestPath + File.separator + "EvveLixAspect.jar"));
			}

			String srcFilePath = srcDirPath + "aspectjweaver164.jar";

			InstallerUtil.copyFile(new File(srcFilePath), new File(jarDestPath
					+ File.separator + "aspectjweaver.jar"));
		}

		// If tiger
		else if ("1.5".equals(currJreVersion) || "1.6".equals(currJreVersion) || "1.7".equals(currJreVersion)) {
			String destFileName[] = { "EvveLixAspect.jar",
					"aspectjweaver.jar" };

			String srcDirPath = getWarPath(servletContext);
			for (int i = 0; i < destFileName.length; i++) {
				String srcFilePath = srcDirPath + destFileName[i];

				// Copy the jar from the war folder to the lib folder
				InstallerUtil.copyFile(new File(srcFilePath), new File(
						jarDestPath + File.separator + destFileName[i]));
			}
		}
	}

	/**
	 * Returns the name of the default catalina startup script for Tomcat
	 */
	public String getDefaultStartupScriptName() {
		return "catalina." + InstallerUtil.getExtension();
	}

	/**
	 * Returns the name of the Catalina startup script after EvveLix
	 * installation
	 */
	public String getMnJStartupScriptName() {
		return "catalina_with_mnj." + InstallerUtil.getExtension();
	}

	public void generateStarter(ServletContext servletContext,
			String catalinaOptions) throws IOException {
		String currJreVersion = "" + InstallerUtil.getJavaRuntimeVersion();

		// If jdk 1.4
		if ("1.4".equals(currJreVersion)) {

			// Generate the catalina_with_mnj.bat file
			generateStarterScript(servletContext,
					"/install/tomcat/catalina_with_mnj_14.bat", ".bat",
					catalinaOptions);

			// Generate the catalina_with_mnj.sh file
			generateStarterScript(servletContext,
					"/install/tomcat/catalina_with_mnj_14.sh", ".sh",
					catalinaOptions);
		}
		// If tiger
		else if ("1.5".equals(currJreVersion) || "1.6".equals(currJreVersion) || "1.7".equals(currJreVersion)) {

			// Generate the catalina_with_mnj.bat file
			generateStarterScript(servletContext,
					"/install/tomcat/catalina_with_mnj.bat", ".bat",
					catalinaOptions);

			// Generate the catalina_with_mnj.sh file
			generateStarterScript(servletContext,
					"/install/tomcat/catalina_with_mnj.sh", ".sh",
					catalinaOptions);
		}
	}

	public String getAopDirPath(ServletContext servletContext)
			throws IOException {
		// By default, common/classes/META-INF is in classpath for tomcat
		String mnjHome = getMnJInstallHome(servletContext);
		// Example: /srv/tc/common/lib gives /srv/tc/common/classes/META-INF. On Tomcat 6 and 7 it
		// becomes /srv/tc/lib/META-INF instead.
		String aopPath = new File(mnjHome).getParentFile()
				.getCanonicalPath()
				+ File.separator + "classes" + File.separator + "META-INF";
		String serverType = InstallerUtil.getServerType(servletContext);
		// For tomcat 6 and 7 this folder is in classpath
		if ("Tomcat 6".equals(serverType) || "Tomcat 7".equals(serverType)) {
			aopPath = mnjHome + File.separator + "META-INF";
		}
		return aopPath;
	}
}
