#!/usr/bin/env bash
# Build step run by Maven at `initialize` (see pom.xml): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path and
# makes R (the app's and the libraries') with aapt from AndroidManifest.xml and res/.
# Usage: build-r.sh <aar dir> <classes dir> <R source dir> <resources.ap_>
set -e
aars=$1 classes=$2 rdir=$3 apk=$4
cd "$(dirname "$0")"
mkdir -p "$classes" "$rdir"
res=(-S res) pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$apk" \
  --extra-packages "$extra"
# The first commit holds the app's Manifest class itself.
rm -f "$rdir"/com/branenex/globaldadapro/globaldadapro/Manifest.java
