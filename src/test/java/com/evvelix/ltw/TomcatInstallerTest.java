/*
 * Checks TomcatInstaller on a webapps/app deployment: the folders it finds on Tomcat 7 and on a
 * reported Tomcat 5, and that isInstalled turns true only after copyJars has run.
 */
package com.evvelix.ltw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.junit.Test;

public class TomcatInstallerTest extends InstallerTestBase {
	private static final String WAR = "tomcat/webapps/app";

	private final TomcatInstaller installer = new TomcatInstaller();

	@Test
	public void findsServerFoldersOnTomcat7() throws Exception {
		ServletContext context = deploy(WAR);
		// The embedded server's info is reduced to the kind and major version.
		assertEquals("Tomcat 7", InstallerUtil.getServerType(context));
		assertEquals(file("tomcat").getPath(), installer.getServerHome(context));
		assertEquals(file("tomcat/bin").getPath(), installer.getServerBinDir(context));
		// On Tomcat 7 the install home is tomcat/lib, and aop.xml goes in tomcat/lib/META-INF.
		assertEquals(file("tomcat/lib").getPath(), installer.getMnJInstallHome(context));
		assertEquals(file("tomcat/lib/META-INF").getPath(), installer.getAopDirPath(context));
	}

	@Test
	public void findsCommonFoldersBeforeTomcat6() throws Exception {
		final ServletContext tomcat7 = deploy(WAR);
		// The proxy forwards every ServletContext call to the real context except getServerInfo,
		// which reports Tomcat 5.5.28, so the paths stay the same while the server type becomes
		// Tomcat 5.
		ServletContext tomcat5 = (ServletContext) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { ServletContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args)
							throws Throwable {
						if ("getServerInfo".equals(method.getName())) {
							return "Apache Tomcat/5.5.28";
						}
						return method.invoke(tomcat7, args);
					}
				});
		assertEquals("Tomcat 5", InstallerUtil.getServerType(tomcat5));
		// Before Tomcat 6 the jars go in common/lib, while aop.xml goes in common/classes/META-INF
		// rather than beside the jars.
		assertEquals(file("tomcat/common/lib").getPath(), installer.getMnJInstallHome(tomcat5));
		assertEquals(file("tomcat/common/classes/META-INF").getPath(),
				installer.getAopDirPath(tomcat5));
	}

	@Test
	public void isInstalledOnlyOnceJarsAreCopied() throws Exception {
		file("tomcat/bin").mkdirs();
		file("tomcat/lib").mkdirs();
		ServletContext context = deploy(WAR);
		writeFiles(WAR, new String[] { "EvveLixAspect.jar", "aspectjweaver.jar" });
		setJre("1.6", "Sun Microsystems Inc.", "mixed mode");
		assertFalse(installer.isInstalled(context));

		// This copyJars takes no target and puts the jars in a lib folder under tomcat/lib.
		installer.copyJars(context);
		assertTrue(installer.isInstalled(context));
		assertEquals("EvveLixAspect.jar", read(file("tomcat/lib/lib/EvveLixAspect.jar")));
		assertEquals("aspectjweaver.jar", read(file("tomcat/lib/lib/aspectjweaver.jar")));
	}
}
