#!/usr/bin/env bash
# Unpacks every AAR that copy-dependencies put in $1/aar-files: classes into $1/classes, res/ into
# $1/aars/<name>/res (with the rewrites Debian's aapt needs), and lists the packages whose R is not empty.
set -euo pipefail
target=$1
rm -rf "$target/aars"; mkdir -p "$target/aars" "$target/classes"
: > "$target/aars/packages.txt"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -s "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*' >/dev/null || [ $? -le 1 ]; }
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
  if [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aars/packages.txt"
  fi
done
sort -u -o "$target/aars/packages.txt" "$target/aars/packages.txt"
# ARouter and SmartRefreshLayout 2.0.6 still name support-library classes; Gradle's Jetifier would
# point them at androidx.
find "$target/classes/com/alibaba/android/arouter/launcher/_ARouter.class" "$target/classes/com/scwang" -name '*.class' \
  -exec python3 "$(dirname "$0")/../jetify.py" {} +
