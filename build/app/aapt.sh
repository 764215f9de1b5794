#!/usr/bin/env bash
# Debian's aapt: makes R.java for the app's packages (into generated-sources/r) and for every AAR's
# package (into generated-sources/r-libs), the resources apk Robolectric loads, and its test_config.
set -euo pipefail
main=$1 aars=$2 target=$3
app_packages="cn.welverex.lzm.common:cn.welverex.lzm.scaffold:cn.welverex.lzm.connector:cn.welverex.lzm.user:cn.welverex.lzm.web:cn.welverex.lzm.push.ali:cn.welverex.cloud_push:com.welverex.lzm.ts"
lib_packages=$(paste -sd: "$aars/packages.txt")
res_args=(-S "$main/res")
first="qmui material constraintlayout appcompat appcompat-resources fragment"
for n in $first; do
  for d in "$aars"/$n-[0-9]*/res; do [ -d "$d" ] && res_args+=(-S "$d"); done
done
for d in "$aars"/*/res; do
  n=$(basename "$(dirname "$d")" | sed -E 's/-[0-9][^-]*$//')
  case " $first " in *" $n "*) continue;; esac
  res_args+=(-S "$d")
done
rm -rf "$target/generated-sources/r" "$target/generated-sources/r-libs" "$target/r-all"
mkdir -p "$target/r-all" "$target/generated-sources/r" "$target/generated-sources/r-libs" "$target/test-config/com/android/tools"
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$app_packages:$lib_packages" \
  -J "$target/r-all" -F "$target/resources.ap_"
(cd "$target/r-all" && for f in $(find . -name R.java); do
  case "$f" in ./cn/welverex/*|./com/welverex/*) dest=r;; *) dest=r-libs;; esac
  mkdir -p "$target/generated-sources/$dest/$(dirname "$f")"; mv "$f" "$target/generated-sources/$dest/$f"
done)
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=cn.welverex.sbp
PROPS
