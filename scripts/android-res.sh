#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied every
# .aar of the resolved graph to target/aar/ (runtime scope) and target/aar-test/ (test scope).
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) is unzipped into target/classes (test-only AARs:
#     target/test-classes) - which puts them on the compile and test class paths of kotlinc, javac and
#     surefire, with no AAR support in Maven;
#  2. each AAR's res/ is rewritten for aapt v1 + API-29 framework-res (aapt1-compat.pl);
#  3. aapt: app res + every AAR's res -> R.java for the app package and for each library package
#     (--extra-packages; library bytecode reads e.g. androidx.appcompat.R$styleable at run time)
#     + target/resources.ap_, the binary resource apk that Robolectric loads.
# usage: android-res.sh <target dir> <AndroidManifest.xml> <app res dir> [<app assets dir>]
set -euo pipefail
T=$1; MANIFEST=$2; APP_RES=$3; APP_ASSETS=${4:-}
HERE=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip perl; do command -v $tool >/dev/null ||
  { echo "$tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

X=$T/aar-x; rm -rf "$X"; mkdir -p "$X"
KNOWN_ATTRS=$T/framework-attrs.txt   # the android:attr names API-29 framework-res defines
aapt dump resources "$FRAMEWORK" |
  sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' > "$KNOWN_ATTRS"

explode() {  # $1 = .aar, $2 = class output dir
  local d=$X/$(basename "$1" .aar)
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  if [ -d "$d/res" ]; then perl "$HERE/aapt1-compat.pl" "$d/res" "$KNOWN_ATTRS"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # keep META-INF/*.kotlin_module: kotlinc needs it to see top-level functions (viewModelScope)
    unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
      2>/dev/null || [ $? -eq 11 ]   # 11 = nothing matched an exclude pattern
  done
}
mkdir -p "$T/classes" "$T/test-classes"
for a in "$T"/aar/*.aar; do explode "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$a")" ] || explode "$a" "$T/test-classes"
done

# -S order: app first (it wins), then the AARs; --auto-add-overlay adds what only an AAR defines
res_args=(-S "$APP_RES"); pkgs=()
for a in "$T"/aar/*.aar; do
  d=$X/$(basename "$a" .aar)
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then   # the AAR has resources -> its code uses <its package>.R
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

asset_args=(); if [ -n "$APP_ASSETS" ] && [ -d "$APP_ASSETS" ]; then asset_args=(-A "$APP_ASSETS"); fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "android-res: $(( ${#res_args[@]} / 2 )) res dirs; R for the app + ${#pkgs[@]} library packages"
