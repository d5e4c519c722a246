#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AndroidX AARs (classes into target/classes, or
# target/test-classes for test-only ones; res/ for aapt), builds the asset database from its schema,
# then runs Debian's aapt once: R for the app and the packages that read it, and target/resources.ap_
# that Robolectric loads (through com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=$root/target
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/aapt" "$T/assets/database"
extra="fr.zalritia.airkitchencore:fr.zalritia.commons:fr.zalritia.core:fr.zalritia.tpe"
resargs=()
for aar in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$aar" in
    */test/*) [ -e "$T/aars/main/$name.aar" ] && continue; dest=$T/test-classes ;;
    *) dest=$T/classes ;;
  esac
  d=$T/aar/$name
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 reads neither <id name=.../> nor a format= on a reused android: attr in a styleable
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && { unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    touch "$d/.done"
  fi
  if [ "$dest" = "$T/classes" ] && [ -d "$d/res" ]; then
    resargs+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      extra="$extra:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
  fi
done

# Assets: src/main/assets as they are, and the database built from its schema (kept as text)
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
db=$T/assets/database/base_akv3.db
if [ ! -e "$db" ] || [ src/main/database/base_akv3.sql -nt "$db" ]; then
  rm -f "$db"; sqlite3 "$db" < src/main/database/base_akv3.sql
fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=fr.zalritia.airkitchen
PROPS
