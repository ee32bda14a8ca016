/*
 * Checks JBossInstaller on a war deployed under jboss/server/default/tmp/deploy. Each test deploys
 * through the test base, writes jar files whose content is their own name, sets the JRE properties
 * and asserts on the folders, copied files and aop.xml text the installer produces. Because each
 * copied file's text is its source name, reading the copy shows which source jar was chosen.
 */
package com.evvelix.ltw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.junit.Test;

public class JBossInstallerTest extends InstallerTestBase {
	/**
	 * From this war path the installer must find the server home three levels up,
	 * jboss/server/default, and the bin folder at jboss/bin.
	 */
	private static final String WAR = "jboss/server/default/tmp/deploy/app.war";

	private final JBossInstaller installer = new JBossInstaller();

	@Test
	public void findsServerFoldersFromWarPath() throws Exception {
		ServletContext context = deploy(WAR);
		String serverHome = file("jboss/server/default").getPath();
		assertEquals(serverHome, installer.getServerHome(context));
		assertEquals(file("jboss/bin").getPath(), installer.getServerBinDir(context));
		assertEquals(serverHome + File.separator + "evvelix",
				installer.getMnJInstallHome(context));
		assertEquals(serverHome + File.separator + "evvelix" + File.separator
				+ "META-INF", installer.getAopDirPath(context));
	}

	@Test
	public void copiesJarsAndIsInstalledOnceCopied() throws Exception {
		ServletContext context = deploy(WAR);
		// The jars are written into the war folder after deploy, and copyJars reads them from
		// there.
		writeFiles(WAR, new String[] { "EvveLixAspect.jar", "aspectjweaver.jar" });
		setJre("1.6", "Sun Microsystems Inc.", "mixed mode");
		// isInstalled stays false until the jars are in the install home.
		assertFalse(installer.isInstalled(context));

		installer.copyJars(context, installer.getMnJInstallHome(context));
		assertTrue(installer.isInstalled(context));
		assertEquals("aspectjweaver.jar",
				read(file("jboss/server/default/evvelix/aspectjweaver.jar")));
		assertEquals("EvveLixAspect.jar",
				read(file("jboss/server/default/evvelix/EvveLixAspect.jar")));
	}

	@Test(expected = IOException.class)
	public void copyFailsWhenAJarIsMissing() throws Exception {
		ServletContext context = deploy(WAR);
		writeFiles(WAR, new String[] { "aspectjweaver.jar" });
		setJre("1.7", "Oracle Corporation", "mixed mode");
		installer.copyJars(context, installer.getMnJInstallHome(context));
	}

	@Test
	public void installsJava14JarsUnderPlainNames() throws Exception {
		ServletContext context = deploy(WAR);
		writeFiles(WAR, new String[] { "AjPreProcessor.jar", "aspectwerkz-core-2.0.jar",
				"awaj-boot.jar", "EvveLixAspect14.jar", "aspectjweaver164.jar" });

		// A 1.4 JRE gets the 14-suffixed jars under plain names: EvveLixAspect14.jar becomes
		// EvveLixAspect.jar and aspectjweaver164.jar becomes aspectjweaver.jar; the Sun JRE also
		// gets awaj-boot.jar.
		setJre("1.4", "Sun Microsystems Inc.", "mixed mode");
		installer.copyJars(context, file("sun").getPath());
		assertEquals("EvveLixAspect14.jar", read(file("sun/EvveLixAspect.jar")));
		assertEquals("aspectjweaver164.jar", read(file("sun/aspectjweaver.jar")));
		assertEquals("awaj-boot.jar", read(file("sun/awaj-boot.jar")));

		// A BEA JRE gets only the two renamed jars, which the count of two checks.
		setJre("1.4", "BEA Systems, Inc.", "native threads");
		installer.copyJars(context, file("jrockit").getPath());
		assertEquals("EvveLixAspect14.jar", read(file("jrockit/EvveLixAspect.jar")));
		assertEquals("aspectjweaver164.jar", read(file("jrockit/aspectjweaver.jar")));
		assertEquals(2, file("jrockit").list().length);
	}

	@Test
	public void writesAopXmlIntoAopDir() throws Exception {
		ServletContext context = deploy(WAR);
		String aopDir = installer.getAopDirPath(context);
		// " com.app " is expected trimmed to com.app..*; with the third flag and ORACLE,
		// oracle.jdbc is included and its calls form the excluded pointcut; the last argument true
		// adds the org.apache.jsp include, and the exclude follows all the includes.
		installer.generateAOPXml(context, new String[] { " com.app ", "org.lib" },
				new String[] { "com.app.generated" }, "public", aopDir, false, false,
				true, JBossInstaller.ORACLE, true);
		String xml = read(new File(aopDir, "aop.xml"));
		assertTrue(xml.indexOf("expression=\"execution(public * *.*(..)) || execution(public *.new(..))\"") != -1);
		assertTrue(xml.indexOf("<pointcut name=\"excludedPointcut\" expression=\"execution(* oracle.jdbc..*.*(..)) || execution(oracle.jdbc..*.new(..))\"/>") != -1);
		assertTrue(xml.indexOf("<include within=\"com.app..*\"/>\n\t\t<include within=\"org.lib..*\"/>\n\t\t<include within=\"oracle.jdbc..*\"/>\n\t\t<include within=\"org.apache.jsp..*\"/>\n\t\t<exclude within=\"com.app.generated..*\"/>") != -1);

		// With "private" the pointcut carries no modifier, and with the third flag and the last
		// argument false, neither oracle.jdbc nor the JSP package appears, even though ORACLE is
		// passed.
		xml = installer.generateAOPXmlString(context, new String[] { "com.app" },
				new String[0], "private", false, false, false, JBossInstaller.ORACLE, false);
		assertTrue(xml.indexOf("expression=\"execution(* *.*(..)) || execution(*.new(..))\"") != -1);
		assertFalse(xml.indexOf("oracle.jdbc") != -1);
		assertFalse(xml.indexOf("org.apache.jsp..*") != -1);

		// The third flag with NO_DATABASE adds no excluded pointcut.
		xml = installer.generateAOPXmlString(context, new String[] { "com.app" },
				new String[0], "public", false, false, true, JBossInstaller.NO_DATABASE, false);
		assertFalse(xml.indexOf("excludedPointcut") != -1);
	}
}
