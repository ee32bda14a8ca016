/*
 * Checks WebsphereInstaller on a war under was/server/default: which java14Adapter jar each 1.4
 * JRE receives, and that aop.xml includes the WebSphere JSP package.
 */
package com.evvelix.ltw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.servlet.ServletContext;

import org.junit.Test;

public class WebsphereInstallerTest extends InstallerTestBase {
	private static final String WAR = "was/server/default/tmp/deploy/app.war";

	private final WebsphereInstaller installer = new WebsphereInstaller();

	@Test
	public void takesJava14AdapterForTheIBMBuild() throws Exception {
		ServletContext context = deploy(WAR);
		writeFiles(WAR, new String[] { "AjPreProcessor.jar", "aspectwerkz-core-2.0.jar",
				"java14Adapter.jar", "java14Adapter.jar.rad2004", "java14Adapter.jar.rad2006",
				"EvveLixAspect14.jar", "aspectjweaver164.jar" });
		// The three arrays line up by index: the first IBM VM info gets the rad2004 adapter, the
		// second the rad2006 adapter, and the Sun JRE the plain one, each copied under the name
		// java14Adapter.jar.
		String vendors[] = { "IBM Corporation", "IBM Corporation", "Sun Microsystems Inc." };
		String vmInfos[] = { "J2RE 1.4.2 IBM build cxia32142-20040626",
				"J2RE 1.4.2 IBM build cxia32142-20060421", "mixed mode" };
		String adapters[] = { "java14Adapter.jar.rad2004", "java14Adapter.jar.rad2006",
				"java14Adapter.jar" };
		for (int i = 0; i < adapters.length; i++) {
			setJre("1.4", vendors[i], vmInfos[i]);
			// Each pass copies into its own folder, lib0 to lib2, so one pass's files cannot
			// satisfy another's assertions.
			installer.copyJars(context, file("lib" + i).getPath());
			assertEquals(adapters[i], read(file("lib" + i + "/java14Adapter.jar")));
			assertEquals("EvveLixAspect14.jar", read(file("lib" + i + "/EvveLixAspect.jar")));
		}
	}

	@Test
	public void writesAopXmlWithWebsphereJspPackage() throws Exception {
		ServletContext context = deploy(WAR);
		String aopDir = installer.getAopDirPath(context);
		installer.generateAOPXml(context, new String[] { "com.app" }, new String[0],
				"public", aopDir, false, false, false, JBossInstaller.NO_DATABASE, true);
		String xml = read(new File(file("was/server/default/evvelix/META-INF"), "aop.xml"));
		// With the last argument true, the JSP include is com.ibm._jsp rather than org.apache.jsp;
		// the file lands in was/server/default/evvelix/META-INF.
		assertTrue(xml.indexOf("<include within=\"com.app..*\"/>\n\t\t<include within=\"com.ibm._jsp..*\"/>") != -1);
	}
}
