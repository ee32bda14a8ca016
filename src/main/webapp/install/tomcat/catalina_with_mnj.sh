#!/bin/sh
# Starts Tomcat with EvveLix load-time weaving. The EvveLix installer writes it from a template.
echo "***Starting Tomcat with EvveLix ***"
MNJ_HOME="@INSTALL_HOME@"
JAVA_OPTS="$JAVA_OPTS -javaagent:$MNJ_HOME/lib/aspectjweaver.jar -Xbootclasspath/a:$MNJ_HOME/lib/aspectjweaver.jar:$MNJ_HOME/lib/EvveLixAspect.jar"
export JAVA_OPTS
MNJ_BIN=`dirname "$0"`
exec "$MNJ_BIN/catalina.sh" @START_COMMAND@ "$@"
