package com.evvelix.ltw;

/**
 * Handles EvveLix installation for Weblogic Builds
 * 
 * There is a single helper method for each task. Each method should be
 * overridden as needed to modify which behavior is needed in each sub-class.
 * 
 * This class keeps the JBoss behavior by default.
 */
public class WeblogicInstaller extends JBossInstaller {
}
