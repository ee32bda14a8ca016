package com.evvelix.ltw;

/**
 * Constants shared by the EvveLix installers
 */
public class InstallConstants {
	/**
	 * Package of the classes that Tomcat's and JBoss's JSP compiler generates
	 */
	public static final String TOMCAT_JBOSS_JSP_PACKAGE_NAME = "org.apache.jsp";

	/**
	 * Package of the classes that Websphere's JSP compiler generates
	 */
	public static final String WEBSPHERE_JSP_PACKAGE_NAME = "com.ibm._jsp";
}
