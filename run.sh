#!/bin/sh
# Starts the activation server's stand-in (stubs/activation) on port 8765 of this machine, where
# game.jad's Activation-URL points, then the game in MicroEmulator's window.
cd "$(dirname "$0")" && mvn -q compile || exit 1
java -cp target/classes activation.ActivationServer 8765 &
server=$!
trap 'kill $server' EXIT
mvn -q exec:exec
