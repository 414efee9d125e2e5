#!/bin/bash
# Starts the stand-in server (stubs/) and the MIDlet in MicroEmulator.
# Uses the display there is, or Xvfb where there is none.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:copy-dependencies -DincludeArtifactIds=microemulator,microemu-jsr-75 -DoutputDirectory=target/emu
HOSTS="-Djdk.net.hosts.file=stubs/hosts"
java $HOSTS -cp target/classes stub.server.StubServer &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
if [ -z "$DISPLAY" ]; then
    Xvfb :77 -screen 0 800x600x24 -nolisten tcp &
    XVFB=$!
    trap 'kill $SERVER $XVFB 2>/dev/null' EXIT
    export DISPLAY=:77
    sleep 1
fi
java $HOSTS -Dvideo.snapshot.encodings="encoding=png&width=160&height=120 encoding=jpeg&width=320&height=240" -cp target/classes:target/emu/microemulator-2.0.4.jar:target/emu/microemu-jsr-75-2.0.4.jar org.microemu.app.Main \
    --logCallLocation false --impl org.microemu.cldc.file.FileSystem com.b.AppMidlet --propertiesjad talkwave.jad
