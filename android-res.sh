#!/bin/sh
# Build step run by Maven (antrun, generate-sources) with every resolved dependency file: unpacks
# each AAR and its classes into target/classes, links the app's and the AARs' resources with
# Debian's aapt into target/res.apk, compiles R for the app and each library package, and writes
# Robolectric's test_config.properties.
set -e
t=$(pwd)/target
x=$t/aar
rm -rf "$x" "$t/gen"
mkdir -p "$x" "$t/gen" "$t/classes/com/android/tools"
res=""
for f in "$@"; do
  case "$f" in *.aar)
    d=$x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/classes"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/"android:lStar"/"android_lStar" format="float"/' \
        -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
      res="$res -S $d/res"
    fi;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" -F "$t/res.apk"
r=$t/gen/com/norvario/core/R.java
sed -i 's/static final class/static class/' "$r"
inner=$(sed -n 's/.*public static class \([a-z_]*\).*/\1/p' "$r")
for p in $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x"/*/AndroidManifest.xml | sort -u); do
  [ "$p" = com.norvario.core ] && continue
  mkdir -p "$t/gen/$(echo "$p" | tr . /)"
  { echo "package $p; public final class R {"
    for c in $inner; do echo "public static class $c extends com.norvario.core.R.$c {}"; done
    echo "}"; } > "$t/gen/$(echo "$p" | tr . /)/R.java"
done
javac -nowarn -d "$t/classes" $(find "$t/gen" -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.norvario.core\n' \
  "$t/res.apk" "$(pwd)/src/main/AndroidManifest.xml" "$(pwd)/src/main/assets" > "$t/classes/com/android/tools/test_config.properties"
