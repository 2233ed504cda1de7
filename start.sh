#!/usr/bin/env bash
# Builds the robot and runs it in Debian's Robocode (package robocode), in a working folder under
# target/ with the robot beside the sample robots. The arguments go to Robocode: none opens its
# window; -battle FILE -nodisplay -results FILE runs a battle headless.
set -e
root=$(cd "$(dirname "$0")" && pwd)
home=$root/target/robocode
rm -rf "$home"
mkdir -p "$home"
cp -r /usr/share/games/robocode/battles /usr/share/games/robocode/config /usr/share/games/robocode/robots "$home"
cp "$root"/battles/*.battle "$home/battles"
javac -nowarn -d "$home/robots" -cp /usr/share/java/robocode.jar $(find "$root/src/main/java" -name '*.java')
exec java -Xmx512M -DWORKINGDIRECTORY="$home" -cp /usr/share/java/robocode.jar \
    --add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED --add-opens=java.desktop/sun.awt=ALL-UNNAMED \
    robocode.Robocode "$@"
