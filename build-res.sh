#!/bin/bash
# Fetches and unpacks the androidx libraries of libs.txt, compiles every Android resource with
# Debian's aapt, checks the given R.java against aapt's ids, compiles the libraries' R classes and
# writes Robolectric's test_config.properties. Run by Maven (exec-maven-plugin, generate-sources).
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T=$BASE/target
APP_PKG=com.daldenix.sgdetector
EX=$T/libs-ex
RAW=$T/aapt-r
rm -rf "$EX" "$RAW" "$T/merged"
mkdir -p "$EX" "$RAW" "$T/merged" "$T/classes" "$T/test-classes/com/android/tools"

# Each library of libs.txt is fetched alone, by the dependency plugin's copy goal in a pom made
# here: several androidx poms name aar dependencies without a type, so Maven can't resolve them.
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId><version>1</version>'
  echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><artifactItems>'
  while read -r kind group artifact version type; do
    echo "<artifactItem><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>$type</type><outputDirectory>$T/libs/$kind</outputDirectory></artifactItem>"
  done < "$BASE/libs.txt"
  echo '</artifactItems></configuration></plugin></plugins></build></project>'
} > "$T/libs-pom.xml"
mvn -q -B -f "$T/libs-pom.xml" dependency:copy

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for kind in main test; do
  if [ $kind = main ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for lib in "$T/libs/$kind"/*; do
    case "$lib" in *.jar) unzip -q -o "$lib" -d "$dest"; continue ;; esac
    d=$EX/$(basename "$lib" .aar)
    unzip -q -o "$lib" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    if [ -d "$d/res" ]; then
      # aapt 1 knows neither android:lStar (API 31) nor aapt2's shorthand <id name="x"/>.
      { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"\/>/d; s/ android:lStar="[^"]*"//g'
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      RES_ARGS+=(-S "$d/res")
    fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    if [ -n "$p" ]; then PKGS+=("$p"); fi
  done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd:)

# The manifest for aapt and Robolectric: the app's, plus ui-test-manifest's ComponentActivity, less
# android:dataExtractionRules (API 31), which the API 29 framework of aapt doesn't know.
sed 's# *android:dataExtractionRules="[^"]*"##; s#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$BASE/src/main/AndroidManifest.xml" > "$T/merged/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$T/merged/AndroidManifest.xml" "${RES_ARGS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" -J "$RAW" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }

# The given R.java stays the app's R: every id in it must be the one aapt gave (public.xml pins them).
APP_R=$RAW/${APP_PKG//.//}/R.java
for f in $(grep -o 'public static int [A-Za-z_0-9]* *= *0x[0-9a-f]*' "$BASE/src/main/java/${APP_PKG//.//}/R.java" | awk '{print $4"="$6}'); do
  grep -q "public static int ${f%%=*}=${f##*=};" "$APP_R" || { echo "ID MISMATCH: $f"; exit 1; }
done
rm "$APP_R"
javac -nowarn -d "$T/classes" $(find "$RAW" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/merged/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
rm -rf "$T/libs"   # refilled by every build, so a changed version leaves no stale library
