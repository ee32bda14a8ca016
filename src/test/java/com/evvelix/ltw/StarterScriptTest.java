/*
 * Checks the startup scripts the JBoss and Tomcat installers write. For JRE 1.6 and then 1.4, the
 * shell and batch scripts must hold the install home, that JRE's weaver option and a call to the
 * server's own script with the start options, with no template token left. The last test runs the
 * generated shell script against a catalina.sh that echoes its arguments and JAVA_OPTS.
 */
package com.evvelix.ltw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.servlet.ServletContext;

import org.junit.Test;

public class StarterScriptTest extends InstallerTestBase {

	@Test
	public void jbossStartersComeFromTheTemplateOfTheJre() throws Exception {
		assertStarters(new JBossInstaller(), deploy("jboss/server/default/tmp/deploy/app.war"),
				"jboss/bin/run_with_mnj", "run");
	}

	@Test
	public void tomcatStartersComeFromTheTemplateOfTheJre() throws Exception {
		assertStarters(new TomcatInstaller(), deploy("tomcat/webapps/app"),
				"tomcat/bin/catalina_with_mnj", "catalina");
	}

	private void assertStarters(JBossInstaller installer, ServletContext context,
			String scriptPath, String defaultScript) throws Exception {
		// The bin folder must exist before the scripts are written into it.
		file(scriptPath).getParentFile().mkdirs();
		String installHome = installer.getMnJInstallHome(context);
		String versions[] = { "1.6", "1.4" };
		// Index i pairs each version with its option: 1.6 expects -javaagent: and 1.4 expects
		// -Xbootclasspath/p:.
		String weaverOptions[] = { "-javaagent:", "-Xbootclasspath/p:" };
		for (int i = 0; i < versions.length; i++) {
			setJre(versions[i], "Sun Microsystems Inc.", "mixed mode");
			// Only the .sh path is set, yet both .sh and .bat are read below, so generateStarter
			// must write both.
			installer.setMnJStartScriptPath(file(scriptPath + ".sh").getPath());
			installer.generateStarter(context, "start -Dversion=" + versions[i]);
			String extensions[] = { ".sh", ".bat" };
			for (int j = 0; j < extensions.length; j++) {
				String script = read(file(scriptPath + extensions[j]));
				assertTrue(script, script.indexOf(installHome) != -1);
				assertTrue(script, script.indexOf(weaverOptions[i]) != -1);
				// For example, Tomcat on 1.6 must contain catalina.bat" start -Dversion=1.6 in the
				// batch script.
				assertTrue(script, script.indexOf(defaultScript + extensions[j] + "\" start -Dversion="
						+ versions[i]) != -1);
				assertEquals(script, -1, script.indexOf("@INSTALL_HOME@"));
				assertEquals(script, -1, script.indexOf("@START_COMMAND@"));
			}
		}
	}

	@Test
	public void generatedShellScriptPassesOptionsOn() throws Exception {
		ServletContext context = deploy("tomcat/webapps/app");
		setJre("1.6", "Sun Microsystems Inc.", "mixed mode");
		File catalina = file("tomcat/bin/catalina.sh");
		catalina.getParentFile().mkdirs();
		FileWriter fw = new FileWriter(catalina);
		fw.write("echo \"args: $*\"\necho \"opts: $JAVA_OPTS\"\n");
		fw.close();
		catalina.setExecutable(true);
		TomcatInstaller installer = new TomcatInstaller();
		installer.setMnJStartScriptPath(file("tomcat/bin/catalina_with_mnj.sh").getPath());
		installer.generateStarter(context, "run -security");

		File output = file("output");
		// Runs the script with sh and one extra argument; output and errors go to one file, which
		// is read after waitFor.
		new ProcessBuilder(new String[] { "sh",
				file("tomcat/bin/catalina_with_mnj.sh").getPath(), "extra" })
				.redirectErrorStream(true).redirectOutput(output).start().waitFor();
		String printed = read(output);
		// The agent jar is expected under tomcat/lib/lib, the folder that Tomcat's copyJars fills.
		String lib = file("tomcat/lib/lib").getPath();
		// The start options come before the caller's argument: run -security extra.
		assertTrue(printed, printed.indexOf("args: run -security extra\n") != -1);
		assertTrue(printed, printed.indexOf("-javaagent:" + lib + "/aspectjweaver.jar") != -1);
	}
}
