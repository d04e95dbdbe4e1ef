#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes and
# makes the R classes and the resource table (target/app.ap_) with Debian's aapt.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
packages=asia.paywise.app
res=()
for aar in "$t"/aars/*.aar; do
  dir="$t/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  [ -d "$dir/res" ] || continue
  # Debian's framework is API 29: drop what it lacks.
  case "$aar" in *core-splashscreen*) rm -rf "$dir/res/values-v31" ;; esac
  find "$dir/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
    -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
  res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$t/generated-sources/r" -F "$t/app.ap_"
