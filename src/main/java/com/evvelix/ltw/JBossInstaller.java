package com.evvelix.ltw;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * Handles EvveLix installation for JBoss Builds
 * 
 * There is a single helper method for each task. Each method should be
 * overridden as needed to modify which behavior is needed in each sub-class.
 * 
 * This class include JBoss behavior by default.
 */
public class JBossInstaller {
	/**
	 * Same value as File.separator, kept as an instance field so subclasses can use the short
	 * name.
	 */
	protected final String SEP = File.separator;

	public static final String NO_DATABASE = "No database";

	public static final String ORACLE = "Oracle";

	public static final String DB2 = "DB2";

	public static final String MYSQL = "MySQL";

	public static final String POSTGRESQL = "PostgreSQL";

	public static final String DERBY = "Derby";

	protected String mnjStartScriptPath = null;

	/**
	 * Returns the install path of the web app
	 */
	public String getWarPath(ServletContext servletContext) throws IOException {
		return servletContext.getRealPath("/");
	}

	/**
	 * Returns the name of the server home folder
	 */
	public String getServerHome(ServletContext servletContext)
			throws IOException {
		// The server home is three folders above the web app folder. For example,
		// /x/y/a/b/c/d/app.war gives /x/y/a/b. With fewer parent levels, getParentFile returns
		// null and this throws NullPointerException.
		String warHome = getWarPath(servletContext);
		File warFolder = new File(warHome);
		File deployFolder = warFolder.getParentFile().getParentFile()
				.getParentFile();
		return deployFolder.getCanonicalPath();
	}

	public String getServerBinDir(ServletContext servletContext)
			throws IOException {
		File serverHomeFile = new File(getServerHome(servletContext));
		// Two more levels up, so bin sits five folders above the web app folder. In the example
		// above that is /x/y/bin.
		File serverFolderFile = serverHomeFile.getParentFile().getParentFile();
		return serverFolderFile.getCanonicalPath() + File.separator + "bin";
	}

	/**
	 * Returns the directory where EvveLix is going to be installed. For Jboss
	 * it is servername/evvelix
	 * 
	 * @param servletContext
	 *            the server's servlet context
	 * @return the directory where EvveLix needs to be installed
	 */
	public String getMnJInstallHome(ServletContext servletContext)
			throws IOException {
		return getServerHome(servletContext) + File.separator + "evvelix";
	}

	/**
	 * Checks if EvveLix has already been installed
	 */
	public boolean isInstalled(ServletContext servletContext) throws IOException {
		// Only the folder's existence is checked, not its contents.
		String mnjFolder = getMnJInstallHome(servletContext);

		// If the EvveLix folder exists, return true
		return new File(mnjFolder).exists();
	}

	/**
	 * Copies all the jar files needed to the deploy lib folder
	 */
	public void copyJars(ServletContext servletContext, String jarDestPath)
			throws IOException {

		// Converted to a String so it can be compared with the literals "1.4" to "1.7" below.
		String currJreVersion = "" + InstallerUtil.getJavaRuntimeVersion();

		// If the lib folder does not exists, create it
		File destDir = new File(jarDestPath);
		if (!destDir.exists()) {
			// mkdir creates only the last folder, so the parent of jarDestPath must already exist.
			destDir.mkdir();
		}
        // The JRockit branch runs for every JRE version. Version checks apply only inside it.
        if(isJRockit()) {
			String destFileName[] = { "EvveLixAspect.jar", "aspectjweaver.jar" };
			// This aliases destFileName. On 1.4 it is replaced, not changed, so the destination
			// names stay plain.
			String srcFileName[] = destFileName;
			String srcDirPath = getWarPath(servletContext);
			if("1.4".equals(currJreVersion)) {
				srcFileName =  new String[] {"EvveLixAspect14.jar", "aspectjweaver164.jar" };
			}
			// On 1.4, EvveLixAspect14.jar is installed as EvveLixAspect.jar and
			// aspectjweaver164.jar as aspectjweaver.jar.
			for (int i = 0; i < srcFileName.length; i++) {
				String srcFilePath = srcDirPath + File.separator
						+ srcFileName[i];
				// Copy the jar from the war folder to the lib folder
				InstallerUtil.copyFile(new File(srcFilePath), new File(
						jarDestPath + File.separator + destFileName[i]));
			}
        }
        else {
			// If it is jdk 1.4
			if ("1.4".equals(currJreVersion)) {
	
				String srcFileName[] = { "AjPreProcessor.jar",
						"aspectwerkz-core-2.0.jar", "awaj-boot.jar" };
				String srcDirPath = getWarPath(servletContext);
				// The path from getWarPath may or may not end with a separator. Adding one only
				// when it is missing keeps the joins below correct either way.
				if (!srcDirPath.endsWith(File.separator)) {
					srcDirPath += File.separator;
				}
				for (int i = 0; i < srcFileName.length; i++) {
					String srcFilePath = srcDirPath + srcFileName[i];
					// Copy the jar from the war folder to the lib folder
					InstallerUtil.copyFile(new File(srcFilePath), new File(
							jarDestPath + File.separator + srcFileName[i]));
				}
	
				// The 1.4 aspect jar is written as EvveLixAspect.jar, the same destination name
				// the 1.5 to 1.7 branch uses.
				String aspect14FileName[] = { "EvveLixAspect14.jar" };
	
				for (int i = 0; i < aspect14FileName.length; i++) {
					// Get the path to the EvveLixAspectJava14 jar
					String srcFilePath = srcDirPath + aspect14FileName[i];
	
					// Copy the EvveLixAspect jar in the lib folder
					InstallerUtil.copyFile(new File(srcFilePath), new File(
							jarDestPath + File.separator + "EvveLixAspect.jar"));
				}
	
				// Get the path to the aspectjweaver jar
				String srcFilePath = srcDirPath + "aspectjweaver164.jar";
	
				// Copy the aspectjWeaver jar in the lib folder
				InstallerUtil.copyFile(new File(srcFilePath), new File(jarDestPath
						+ File.separator + "aspectjweaver.jar"));
			}
			// If tiger
			else if ("1.5".equals(currJreVersion) || "1.6".equals(currJreVersion) || "1.7".equals(currJreVersion)) {
	
				// Only 1.5, 1.6 and 1.7 reach here. Any other version copies no jars and raises no
				// error.
				String srcFileName[] = { "EvveLixAspect.jar",
						"aspectjweaver.jar" };
				String srcDirPath = getWarPath(servletContext);
				if (!srcDirPath.endsWith(File.separator)) {
					srcDirPath += File.separator;
				}
	
				for (int i = 0; i < srcFileName.length; i++) {
					String srcFilePath = srcDirPath + srcFileName[i];
					// Copy the jar from the war folder to the lib folder
					InstallerUtil.copyFile(new File(srcFilePath), new File(
							jarDestPath + File.separator + srcFileName[i]));
				}
			}			
        }
	}

	/**
	 * Returns the name of the default Jboss startup script
	 */
	public String getDefaultStartupScriptName() {
		return "run." + InstallerUtil.getExtension();
	}

	/**
	 * Returns the name of the Jboss startup script after EvveLix installation
	 */
	public String getMnJStartupScriptName() {
		return "run_with_mnj." + InstallerUtil.getExtension();
	}

	public String getMnJStartScriptPath(ServletContext servletContext)
			throws IOException {
		// Stays null until setMnJStartScriptPath is called. generateStarterScript dereferences it.
		return mnjStartScriptPath;
	}

	public void setMnJStartScriptPath(String path) {
		mnjStartScriptPath = path;
	}

	protected String getScriptTitle() {
		return "echo \"***Starting JBoss with EvveLix ***\"";
	}

	public void generateStarter(ServletContext servletContext,
			String catalinaOptions) throws IOException {
		// Both .bat and .sh scripts are written whatever the OS. catalinaOptions becomes
		// @START_COMMAND@. JRE versions outside 1.4 to 1.7 write nothing.
		String currJreVersion = "" + InstallerUtil.getJavaRuntimeVersion();

		// If jdk 1.4
		if ("1.4".equals(currJreVersion)) {

			// Generate the run_with_mnj.bat file
			generateStarterScript(servletContext, "/install/jboss/run_with_mnj_14.bat",
					".bat", catalinaOptions);

			// Generate the run_with_mnj.sh file
			generateStarterScript(servletContext, "/install/jboss/run_with_mnj_14.sh",
					".sh", catalinaOptions);
		}

		// If tiger
		else if ("1.5".equals(currJreVersion) || "1.6".equals(currJreVersion) || "1.7".equals(currJreVersion)) {

			// Generate the run_with_mnj.bat file
			generateStarterScript(servletContext, "/install/jboss/run_with_mnj.bat",
					".bat", catalinaOptions);

			// Generate the run_with_mnj.sh file
			generateStarterScript(servletContext, "/install/jboss/run_with_mnj.sh",
					".sh", catalinaOptions);
		}
	}

	protected void generateStarterScript(ServletContext servletContext,
			String scriptPath, String scriptExt, String startCommand)
			throws IOException {

		String catalinaPath = getMnJStartScriptPath(servletContext);
		// The output path must contain a '.'. When lastIndexOf returns -1, substring throws.
		// Example: /srv/bin/run_with_mnj.bat with ".sh" gives /srv/bin/run_with_mnj.sh.
		int indexOfExt = catalinaPath.lastIndexOf('.');
		String catalinaPathWoExt = catalinaPath.substring(0, indexOfExt);
		// Returns null when the template is absent from the web app.
		InputStream fis = servletContext.getResourceAsStream(scriptPath);
		String outputFilePath = catalinaPathWoExt + scriptExt;
		InstallerUtil.replaceStrings(fis, outputFilePath, new String[] {
				"@INSTALL_HOME@", "@START_COMMAND@" }, new String[] {
				getMnJInstallHome(servletContext), startCommand });
	}

	protected String getDatabaseDrivePackage(String databaseName) {
		if (ORACLE.equals(databaseName)) {
			return "oracle.jdbc";
		}
		if (DB2.equals(databaseName)) {
			return "COM.ibm.db2.jdbc.app";
		}
		if (MYSQL.equals(databaseName)) {
			return "com.mysql.jdbc";
		}
		if (POSTGRESQL.equals(databaseName)) {
			return "org.postgresql";
		}
		if (DERBY.equals(databaseName)) {
			return "org.apache.derby";
		}
		// Unrecognised names, including null, map to an empty package.
		return "";
	}

	protected String[] addDatabaseDriverToIncludes(String[] includes,
			String databaseName) {
		// Returns a new array one longer, and the input is left untouched. Example: {"com.app"}
		// with Oracle gives {"com.app", "oracle.jdbc"}.
		String includesWithDriver[] = new String[includes.length + 1];
		System.arraycopy(includes, 0, includesWithDriver, 0, includes.length);
		includesWithDriver[includes.length] = getDatabaseDrivePackage(databaseName);
		return includesWithDriver;
	}

	protected String[] addToStringArray(String[] firstArray, String[] secondArray) {
		String arr[] = new String[firstArray.length + secondArray.length];
		System.arraycopy(firstArray, 0, arr, 0, firstArray.length);
		int ctr = firstArray.length;
		// The loop runs until arr is full, so it reads exactly secondArray.length entries.
		// Lengths 2 and 1 give 3.
		for (int i = 0; ctr < arr.length; i++, ctr++) {
			arr[ctr] = secondArray[i];
		}
		return arr;
	}

	protected String getAOPXmlExcludesPointcut(String databaseName) {
		// For Oracle this yields execution(* oracle.jdbc..*.*(..)) ||
		// execution(oracle.jdbc..*.new(..)). For an empty package it yields execution(* ..*.*(..))
		// || execution(..*.new(..)).
		String databaseDrivePackage = getDatabaseDrivePackage(databaseName);
		StringBuffer excludsSB = new StringBuffer();
		excludsSB.append("<pointcut name=\"excludedPointcut\" expression=\"");
		excludsSB.append("execution(* ");
		excludsSB.append(databaseDrivePackage);
		excludsSB.append("..*.*(..))").append(" || ");
		excludsSB.append("execution(");
		excludsSB.append(databaseDrivePackage);
		excludsSB.append("..*.new(..))\"/>");
		return excludsSB.toString();
	}

	protected String generateAOPXmlString(ServletContext servletContext,
			String[] includes, String[] excludes, String methodModifier,
			boolean verboseInstrumentationFlag, boolean executionDataFlag,
			boolean excludeDriverFlag, String databaseName,
			boolean usingRealAOP) throws IOException {
		// Values are inserted without XML escaping, so entries must not contain quotes, < or &.
		StringBuffer buffer = new StringBuffer("<aspectj>\n");
		String parentAspectName = "com.evvelix.aspect.ExecutionAspect";
		if (executionDataFlag) {
			parentAspectName = "com.evvelix.aspect.ExecutionDataAspect";
		}
		buffer.append("\t<aspects>");
		buffer
				.append("\n\t\t<concrete-aspect name=\"com.evvelix.inst.J2EEAspect\" extends=\"");
		buffer.append(parentAspectName);
		buffer.append("\">");

		String execPointcutModifierVal = "";
		// Only "public" narrows the match. Any other value, null included, matches every method
		// and constructor.
		if ("public".equals(methodModifier)) {
			execPointcutModifierVal += "public ";
		}

		// Add a pointcut for methods and constructors
		buffer
				.append("\n\t\t\t<pointcut name=\"anyExecution\" expression=\"execution(");
		buffer.append(execPointcutModifierVal);
		buffer
				.append("* *.*(..)) || execution(");
		buffer.append(execPointcutModifierVal);
		buffer.append("*.new(..))\"/>");

		// Requires the flag and a database with a known driver package. The driver package is
		// also appended to the includes.
		if (excludeDriverFlag
				&& getDatabaseDrivePackage(databaseName).length() > 0) {
			buffer.append("\n\t\t\t").append(
					getAOPXmlExcludesPointcut(databaseName));
			// includes is replaced by a new array here and below. Without these branches it
			// remains the caller's array, which the trim below rewrites in place. excludes is
			// always the caller's array.
			includes = addDatabaseDriverToIncludes(includes, databaseName);
		}

		if (usingRealAOP) {
			includes = addToStringArray(includes, getJSPPackageName());
		}

		buffer.append("\n\t\t</concrete-aspect>");
		buffer.append("\n\t</aspects>");
		// -XaddSerialVersionUID makes the AspectJ weaver add a serialVersionUID to woven classes,
		// so their serialized form stays compatible.
		String weaveroptions = "-proceedOnError -nowarn -XaddSerialVersionUID";
		if (verboseInstrumentationFlag) {
			weaveroptions += " -showWeaveInfo -verbose";
		}
		buffer.append("\n\t<weaver options=\"").append(weaveroptions).append(
				"\">");

		for (int i = 0; i < includes.length; i++) {
			// The emptiness check runs before trim, so an entry of only spaces is written as
			// within="..*".
			if (includes[i] != null && includes[i].length() != 0) {
				includes[i] = includes[i].trim();
				buffer.append("\n\t\t").append("<include within=\"");
				// "com.app" becomes within="com.app..*", which covers the package and its
				// subpackages.
				buffer.append(includes[i]).append("..*\"/>");
			}
		}
		for (int i = 0; i < excludes.length; i++) {
			if (excludes[i] != null && excludes[i].length() != 0) {
				excludes[i] = excludes[i].trim();
				buffer.append("\n\t\t").append("<exclude within=\"");
				buffer.append(excludes[i]).append("..*\"/>");
			}
		}

		// These three fixed excludes always follow the caller's excludes.
		buffer.append("\n\t\t").append("<exclude within=\"");
		buffer.append(getExcludedJSPName()).append("\"/>");

		buffer.append("\n\t\t").append("<exclude within=\"");
		buffer.append(getCGLIBEnhancerExcludeString()).append("\"/>");

		buffer.append("\n\t\t").append("<exclude within=\"");
		buffer.append(getObjectFactoryExcludeString()).append("\"/>");

		buffer.append("\n\t</weaver>");
		buffer.append("\n</aspectj>");
		System.out.println("***Text of aop.xml generated***");
		// The full XML is printed to standard output on every call.
		System.out.println(buffer.toString());
		return buffer.toString();

	}

	protected String[] getJSPPackageName() {
		return new String[] { InstallConstants.TOMCAT_JBOSS_JSP_PACKAGE_NAME };
	}

	protected String getExcludedJSPName() {
		return InstallConstants.TOMCAT_JBOSS_JSP_PACKAGE_NAME
				+ ".aspect_jsp";
	}

	protected String getCGLIBEnhancerExcludeString() {
		// Matches class names generated by CGLIB proxies.
		return "*..*$$EnhancerByCGLIB$$*";
	}

	protected String getObjectFactoryExcludeString() {
		return "*ObjectFactory";
	}

	public void generateAOPXml(ServletContext servletContext,
			String[] includes, String[] excludes, String modifier,
			String aopxmlPath, boolean verboseInstrumentationFlag,
			boolean executionDataFlag, boolean excludeDriver,
			String databaseName, boolean usingRealAOP) throws IOException {
		String text = generateAOPXmlString(servletContext, includes, excludes,
				modifier, verboseInstrumentationFlag, executionDataFlag,
				excludeDriver, databaseName, usingRealAOP);
		// aopxmlPath is treated as a folder, created with its parents. aop.xml goes inside it and
		// is overwritten if present.
		new File(aopxmlPath).mkdirs();
		String aopxmlFilePath = aopxmlPath + SEP + "aop.xml";
		FileWriter fw = new FileWriter(aopxmlFilePath);
		fw.write(text);
		fw.close();
	}

	public String getAopDirPath(ServletContext servletContext)
			throws IOException {
		// AspectJ load-time weaving reads META-INF/aop.xml from the classpath, so the install home
		// must be on it.
		return getMnJInstallHome(servletContext) + File.separator
				+ "META-INF";
	}

	/**
	 * @return true if the jvm version is Sun
	 */
	protected boolean isSun() {
		String vendor = InstallerUtil.getJavaRuntimeVendor();
		// A case-sensitive prefix match on the vendor string.
		return vendor.startsWith("Sun");
	}

	/**
	 * @return true if the jvm version is IBM
	 */
	protected boolean isIBM() {
		String vendor = InstallerUtil.getJavaRuntimeVendor();
		return vendor.startsWith("IBM");
	}

    /**
     * @return true if the jvm version is BEA
     */
    protected boolean isJRockit() {
        String vendor = InstallerUtil.getJavaRuntimeVendor();
        // JRockit is recognised by a vendor string starting with "BEA".
        return vendor.startsWith("BEA");
    }

}
