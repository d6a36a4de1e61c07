#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, links all res/ with
# Debian's aapt (v1) against API-29 framework-res.apk, writes R.java for the app package and
# every AAR package, and the resource APK that Robolectric loads.
# usage: aar-r.sh <target dir> <AndroidManifest.xml> <res dir> <app package> <R.java output dir> [extra res dir ...]
set -euo pipefail
T=$1; MANIFEST=$2; RES=$3; PKG=$4; GEN=$5; shift 5
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aar-r.sh: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2; exit 1; }

U=$T/aar-unpacked; OUT=$T/aapt
mkdir -p "$U" "$OUT" "$T/classes" "$T/test-classes" "$T/aars/main" "$T/aars/all"

# AARs built against the old support library (android.support.*) are rewritten to androidx.* first
JET_IN=(); mkdir -p "$T/aars/jetified"
for aar in "$T"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  case $(basename "$aar") in androidx.*|com.google.android.*|com.android.support.*) continue;; esac  # AndroidX itself keeps android.support.v4 AIDL stubs
  unzip -p "$aar" classes.jar > "$T/aars/probe.jar" 2>/dev/null || continue
  refs=$(unzip -p "$T/aars/probe.jar" '*.class' 2>/dev/null | grep -ac 'android/support/' || true)
  if [ "${refs:-0}" -gt 0 ]; then
    out=$T/aars/jetified/$(basename "$aar")
    [ "$out" -nt "$aar" ] || JET_IN+=("$aar" "$out")
  fi
done
rm -f "$T/aars/probe.jar"
if [ ${#JET_IN[@]} -gt 0 ]; then
  java -cp "$T/jetifier-lib/*" "$(dirname "$0")/Jetify.java" "${JET_IN[@]}"
fi

SARGS=(); [ -d "$RES" ] && SARGS+=(-S "$RES")
for extra in "$@"; do [ -d "$extra" ] && SARGS+=(-S "$extra"); done
PKGS=()
for aar in "$T"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$U/$n
  [ -e "$T/aars/jetified/$n.aar" ] && aar=$T/aars/jetified/$n.aar
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  # classes of the AAR (and any jars it bundles) go where javac, kotlinc and surefire look
  # (META-INF is kept: *.kotlin_module files let kotlinc find the AARs' top-level/extension functions)
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/jni" ] && find "$d/jni" -name '*.so' | grep -q .; then echo "aar-r.sh: WARNING $n ships native code (won't load on the JVM)" >&2; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    SARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
done

# AARs on the test class path only (Robolectric's androidx.test:monitor, ...): classes only
for aar in "$T"/aars/all/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$T/aars/main/$(basename "$aar")" ] && continue
  n=$(basename "$aar" .aar); d=$U/test-$n
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" classes.jar -d "$d" || continue
  unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
EXTRA=$(printf '%s\n' "${PKGS[@]+"${PKGS[@]}"}" | sed '/^$/d' | sort -u | paste -sd: -)
ASSETS=(); [ -d "$(dirname "$MANIFEST")/assets" ] && ASSETS=(-A "$(dirname "$MANIFEST")/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${SARGS[@]+"${SARGS[@]}"}" "${ASSETS[@]+"${ASSETS[@]}"}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
echo "aar-r.sh: linked $(( ${#SARGS[@]} / 2 )) res dirs, R for $PKG + ${#PKGS[@]} AAR packages"
