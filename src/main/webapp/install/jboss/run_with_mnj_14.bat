@echo off
rem Starts JBoss with EvveLix load-time weaving. The EvveLix installer writes it from a template.
echo ***Starting JBoss with EvveLix ***
set MNJ_HOME=@INSTALL_HOME@
set JAVA_OPTS=%JAVA_OPTS% -Xbootclasspath/p:%MNJ_HOME%\awaj-boot.jar;%MNJ_HOME%\java14Adapter.jar;%MNJ_HOME%\aspectwerkz-core-2.0.jar;%MNJ_HOME%\AjPreProcessor.jar;%MNJ_HOME%;%MNJ_HOME%\aspectjweaver.jar;%MNJ_HOME%\EvveLixAspect.jar
call "%~dp0run.bat" @START_COMMAND@ %*
