@echo off
rem Starts Tomcat with EvveLix load-time weaving. The EvveLix installer writes it from a template.
echo ***Starting Tomcat with EvveLix ***
set MNJ_HOME=@INSTALL_HOME@
set JAVA_OPTS=%JAVA_OPTS% -Xbootclasspath/p:%MNJ_HOME%\lib\awaj-boot.jar;%MNJ_HOME%\lib\aspectwerkz-core-2.0.jar;%MNJ_HOME%\lib\AjPreProcessor.jar;%MNJ_HOME%\lib\aspectjweaver.jar;%MNJ_HOME%\lib\EvveLixAspect.jar
call "%~dp0catalina.bat" @START_COMMAND@ %*
