@echo off
rem Starts JBoss with EvveLix load-time weaving. The EvveLix installer writes it from a template.
echo ***Starting JBoss with EvveLix ***
set MNJ_HOME=@INSTALL_HOME@
set JAVA_OPTS=%JAVA_OPTS% -javaagent:%MNJ_HOME%\aspectjweaver.jar -Xbootclasspath/a:%MNJ_HOME%;%MNJ_HOME%\aspectjweaver.jar;%MNJ_HOME%\EvveLixAspect.jar
call "%~dp0run.bat" @START_COMMAND@ %*
