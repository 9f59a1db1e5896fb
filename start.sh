#!/usr/bin/env bash
# Starts the program with the repository root as working directory; builds it first if needed.
set -e
cd "$(dirname "$0")"
if [ ! -f 006_app/target/classpath.txt ]; then
    mvn -q -B install -DskipTests
fi
exec java -Djava.system.class.loader=sse.ngts.common.core.EzClassLoader \
    --add-opens java.base/java.net=ALL-UNNAMED \
    -cp "006_app/target/006_app-1.0.0.jar:$(cat 006_app/target/classpath.txt)" \
    sse.ngts.common.core.Main "$@"
