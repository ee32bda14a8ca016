@echo off
rem Starts Tomcat with EvveLix load-time weaving. The EvveLix installer writes it from a template.
echo ***Starting Tomcat with EvveLix ***
set MNJ_HOME=@INSTALL_HOME@
set JAVA_OPTS=%JAVA_OPTS% -javaagent:%MNJ_HOME%\lib\aspectjweaver.jar -Xbootclasspath/a:%MNJ_HOME%\lib\aspectjweaver.jar;%MNJ_HOME%\lib\EvveLixAspect.jar
call "%~dp0catalina.bat" @START_COMMAND@ %*
