#!/bin/sh
# Starts JBoss with EvveLix load-time weaving. The EvveLix installer writes it from a template.
echo "***Starting JBoss with EvveLix ***"
MNJ_HOME="@INSTALL_HOME@"
JAVA_OPTS="$JAVA_OPTS -javaagent:$MNJ_HOME/aspectjweaver.jar -Xbootclasspath/a:$MNJ_HOME:$MNJ_HOME/aspectjweaver.jar:$MNJ_HOME/EvveLixAspect.jar"
export JAVA_OPTS
MNJ_BIN=`dirname "$0"`
exec "$MNJ_BIN/run.sh" @START_COMMAND@ "$@"
