/*
 * Runs a full install from the command line. main checks the argument count, deploys the web app
 * folder in embedded Tomcat 7, overrides the JRE properties with the version, vendor and VM info
 * given, runs install, and stops Tomcat in a finally block whether or not install throws. install
 * chooses the installer by kind, prints the folders it reports, copies the jars, writes aop.xml
 * and the startup script, then lists what it wrote. The test base also calls deploy,
 * servletContext and stop, in that order: servletContext needs the context that deploy added.
 */
package com.evvelix.ltw;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

/**
 * Runs an EvveLix install as the installers' users do: embedded Tomcat 7
 * deploys the web app folder and its ServletContext is handed to the
 * installer of the kind asked for.
 * 
 * Usage: InstallExample &lt;jboss|tomcat|websphere&gt; &lt;web app folder&gt;
 * &lt;includes&gt; &lt;start options&gt; &lt;JRE version&gt; [&lt;JRE vendor&gt; [&lt;JRE vm
 * info&gt;]]
 */
public class InstallExample {

	public static void main(String[] args) throws Exception {
		// Five arguments are required because args[4], the JRE version, is always read; vendor and
		// VM info are optional and are set only when given.
		if (args.length < 5) {
			System.err.println("Usage: InstallExample <jboss|tomcat|websphere> <web app folder>"
					+ " <includes> <start options> <JRE version> [<JRE vendor> [<JRE vm info>]]");
			System.exit(1);
		}
		Tomcat tomcat = deploy(new File(args[1]));
		try {
			// The JVM here is newer than the 1.4 to 1.7 JREs the installers act on
			System.setProperty("java.specification.version", args[4]);
			if (args.length > 5) {
				System.setProperty("java.vendor", args[5]);
			}
			if (args.length > 6) {
				System.setProperty("java.vm.info", args[6]);
			}
			install(args[0], servletContext(tomcat), args[2], args[3]);
		} finally {
			stop(tomcat);
		}
	}

	/**
	 * Starts embedded Tomcat 7, with no connector, serving the web app folder
	 */
	public static Tomcat deploy(File webAppFolder) throws IOException,
			LifecycleException {
		// createTempFile reserves a unique name; the file is deleted and a folder is made at the
		// same path to serve as Tomcat's base directory.
		File baseDir = File.createTempFile("tomcat", "");
		baseDir.delete();
		baseDir.mkdir();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(baseDir.getPath());
		// The empty path makes the web app the root context, and it is the host's only child,
		// which servletContext relies on.
		tomcat.addContext("", webAppFolder.getCanonicalPath());
		// Tomcat.start would add a connector on a port
		tomcat.getServer().start();
		return tomcat;
	}

	public static ServletContext servletContext(Tomcat tomcat) {
		// Takes the host's first child, the single context that deploy added; a host with no
		// children would throw ArrayIndexOutOfBoundsException.
		Context context = (Context) tomcat.getHost().findChildren()[0];
		return context.getServletContext();
	}

	public static void stop(Tomcat tomcat) throws LifecycleException {
		// Stops the server and then destroys it; the test base calls this after each test that
		// deployed.
		tomcat.stop();
		tomcat.destroy();
	}

	static void install(String kind, ServletContext servletContext,
			String includes, String startOptions) throws IOException {
		// Any kind other than tomcat or websphere, including a misspelt one, gets the JBoss
		// installer; the other two are handled through the JBossInstaller type.
		JBossInstaller installer;
		if ("tomcat".equals(kind)) {
			installer = new TomcatInstaller();
		} else if ("websphere".equals(kind)) {
			installer = new WebsphereInstaller();
		} else {
			installer = new JBossInstaller();
		}
		// The paths are read before anything is written, so they can be printed and reused by the
		// steps below.
		String binDir = installer.getServerBinDir(servletContext);
		String installHome = installer.getMnJInstallHome(servletContext);
		String aopDir = installer.getAopDirPath(servletContext);
		System.out.println("War path:      " + installer.getWarPath(servletContext));
		System.out.println("Server home:   " + installer.getServerHome(servletContext));
		System.out.println("Bin folder:    " + binDir);
		System.out.println("Install home:  " + installHome);
		System.out.println("AOP folder:    " + aopDir);
		System.out.println("Installed:     " + installer.isInstalled(servletContext));
		// The two IBM 1.4 checks exist only on WebsphereInstaller, hence the cast.
		if (installer instanceof WebsphereInstaller) {
			WebsphereInstaller websphere = (WebsphereInstaller) installer;
			System.out.println("IBM 1.4 2004:  " + websphere.isIBM14_2004JRE());
			System.out.println("IBM 1.4 2006:  " + websphere.isIBM14_2006JRE());
		}

		// Tomcat's copyJars takes no target and puts the jars in a lib folder under the install
		// home, so the listing looks there; the other kinds copy straight into the install home.
		String jarDir = installHome;
		if (installer instanceof TomcatInstaller) {
			((TomcatInstaller) installer).copyJars(servletContext);
			jarDir = installHome + File.separator + "lib";
		} else {
			installer.copyJars(servletContext, installHome);
		}
		// Includes arrive comma-separated, so "com.app,org.lib" gives two entries; no excludes, a
		// null third argument and NO_DATABASE are passed.
		installer.generateAOPXml(servletContext, includes.split(","),
				new String[0], null, aopDir, false, false, false,
				JBossInstaller.NO_DATABASE, false);
		// The script path must be set before generateStarter, which writes the script there.
		installer.setMnJStartScriptPath(binDir + File.separator
				+ installer.getMnJStartupScriptName());
		installer.generateStarter(servletContext, startOptions);

		System.out.println("Installed:     " + installer.isInstalled(servletContext));
		// Lists names that contain .jar in the jar folder, aop.xml in the AOP folder and _with_mnj
		// in the bin folder.
		printFiles(new File(jarDir), ".jar");
		printFiles(new File(aopDir), "aop.xml");
		printFiles(new File(binDir), "_with_mnj");
	}

	private static void printFiles(File folder, String namePart) {
		// listFiles returns null for a folder that does not exist, and the loop would then throw.
		File files[] = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().indexOf(namePart) != -1) {
				System.out.println("Wrote:         " + files[i].getPath());
			}
		}
	}
}
