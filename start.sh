#!/bin/sh
# Starts the console server stand-in (README) in run/, with the loader stand-in's agent applying the mod's mixins.
set -e
cd "$(dirname "$0")"
mvn -q -B process-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p run
cd run
exec java -javaagent:../target/expboostmod-1.0.0-agent.jar -cp "../target/classes:$(cat ../target/classpath.txt)" net.minecraft.server.Main
