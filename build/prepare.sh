#!/usr/bin/env bash
# Android part of the Maven build (run by pom.xml in generate-sources; needs unzip and Debian's aapt).
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aars: classes into target/aar-classes,
#    resources into target/aar/<name>/res (aapt v1 fix-up: <id name=".."/> becomes <item type="id" .../>);
# 2. runs aapt once over src/main/res + every library's res: R.java for the app and for each library whose
#    classes read their own R (--extra-packages) into target/generated-sources/r, compiled into
#    target/r-classes, and the resource apk
#    target/resources.ap_ (with src/main/assets when present) that Robolectric loads through
#    src/test/resources/com/android/tools/test_config.properties;
# 3. writes target/AndroidManifest.xml: the app's manifest with the libraries' <application> components
#    and meta-data merged in (build/merge_manifest.py), written before step 2: aapt packs it into the apk.
set -euo pipefail
base=${1:-.}
cd "$base"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "prepare.sh: aapt missing (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "prepare.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

# 1. AARs (redone only when the set of AARs changed)
stamp=$T/aar/.stamp
list=$(ls $T/aars/*.aar | sort)
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$list" ]; then
  rm -rf $T/aar $T/aar-classes
  mkdir -p $T/aar $T/aar-classes
  for a in $list; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $T/aar-classes; fi
    done
    if [ -d "$d/res" ]; then
      { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0 -r sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g'
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # a library needs its own R class when its classes refer to it
    if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && { unzip -p "$d/classes.jar" '*.class' 2>/dev/null || true; } | grep -aqF "${pkg//.//}/R\$"; then
      echo "$pkg" > "$d/.needs-r"
    fi
  done
  echo "$list" > "$stamp"
fi

# 2. aapt (redone only when the app's resources, assets, manifest or the AAR set changed)
out=$T/resources.ap_
if [ -f "$out" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets "$stamp" build -newer "$out" 2>/dev/null | head -1)" ]; then
  exit 0
fi
res=(-S src/main/res)
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "${d}res")
done
extra=$(cat $T/aar/*/.needs-r 2>/dev/null | sort -u | grep -vx 'com.torrorix.investtechapp' | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# 3. (first) the merged manifest: Robolectric reads components such as Firebase's ComponentDiscoveryService from the apk
python3 build/merge_manifest.py src/main/AndroidManifest.xml $T/aar/*/AndroidManifest.xml > $T/AndroidManifest.xml
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M $T/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" -F "$out.tmp"
# the R classes are compiled here once (about 20 packages of the same ids): kotlinc, javac and
# surefire get target/r-classes on their class paths
rm -rf $T/r-classes
"${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn -encoding UTF-8 -d $T/r-classes $(find $T/generated-sources/r -name R.java)
mv "$out.tmp" "$out"

