#!/bin/sh
# Starts Tomcat with EvveLix load-time weaving. The EvveLix installer writes it from a template.
echo "***Starting Tomcat with EvveLix ***"
MNJ_HOME="@INSTALL_HOME@"
JAVA_OPTS="$JAVA_OPTS -Xbootclasspath/p:$MNJ_HOME/lib/awaj-boot.jar:$MNJ_HOME/lib/aspectwerkz-core-2.0.jar:$MNJ_HOME/lib/AjPreProcessor.jar:$MNJ_HOME/lib/aspectjweaver.jar:$MNJ_HOME/lib/EvveLixAspect.jar"
export JAVA_OPTS
MNJ_BIN=`dirname "$0"`
exec "$MNJ_BIN/catalina.sh" @START_COMMAND@ "$@"
