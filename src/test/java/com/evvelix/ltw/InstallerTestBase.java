package com.evvelix.ltw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.catalina.startup.Tomcat;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Deploys a web app folder under a temporary server layout in embedded Tomcat
 * 7, and stands in for an old JRE by setting the properties InstallerUtil
 * reads, which it restores after each test.
 */
public abstract class InstallerTestBase {
	private static final String PROPERTIES[] = { "java.specification.version",
			"java.vendor", "java.vm.info" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final String savedProperties[] = new String[PROPERTIES.length];

	private Tomcat tomcat;

	protected InstallerTestBase() {
		for (int i = 0; i < PROPERTIES.length; i++) {
			savedProperties[i] = System.getProperty(PROPERTIES[i]);
		}
	}

	@After
	public void restore() throws Exception {
		for (int i = 0; i < PROPERTIES.length; i++) {
			if (savedProperties[i] == null) {
				System.clearProperty(PROPERTIES[i]);
			} else {
				System.setProperty(PROPERTIES[i], savedProperties[i]);
			}
		}
		if (tomcat != null) {
			InstallExample.stop(tomcat);
		}
	}

	/**
	 * @return the file at a path relative to the temporary folder
	 */
	protected File file(String path) throws IOException {
		return new File(folder.getRoot().getCanonicalFile(), path);
	}

	/**
	 * Creates the web app folder with the web app's startup script templates,
	 * as the built war holds them, and deploys it
	 */
	protected ServletContext deploy(String webAppPath) throws Exception {
		String kinds[] = { "jboss", "tomcat" };
		for (int i = 0; i < kinds.length; i++) {
			File templates[] = new File("src/main/webapp/install/" + kinds[i]).listFiles();
			File installFolder = file(webAppPath + "/install/" + kinds[i]);
			installFolder.mkdirs();
			for (int j = 0; j < templates.length; j++) {
				InstallerUtil.copyFile(templates[j], new File(installFolder,
						templates[j].getName()));
			}
		}
		tomcat = InstallExample.deploy(file(webAppPath));
		return InstallExample.servletContext(tomcat);
	}

	protected void setJre(String version, String vendor, String vmInfo) {
		System.setProperty("java.specification.version", version);
		System.setProperty("java.vendor", vendor);
		System.setProperty("java.vm.info", vmInfo);
	}

	/**
	 * Writes files that hold their own names
	 */
	protected void writeFiles(String folderPath, String[] names) throws IOException {
		for (int i = 0; i < names.length; i++) {
			FileWriter fw = new FileWriter(file(folderPath + "/" + names[i]));
			fw.write(names[i]);
			fw.close();
		}
	}

	protected String read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		byte bytes[] = new byte[(int) file.length()];
		in.read(bytes);
		in.close();
		return new String(bytes);
	}
}
