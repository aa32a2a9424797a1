#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs in target/aar (their classes into
# target/classes), merges the assets, and links every res dir with aapt into each package's R
# and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
cap=node_modules/@capacitor/android/capacitor/src/main
out=target
mkdir -p $out/classes $out/assets $out/generated-sources/r
cp -r src/main/assets/. $cap/assets/. $out/assets/
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android:com.norrotra.plugins.ticketmaster.presence
for aar in $out/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $out/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $packages \
  -J $out/generated-sources/r -F $out/resources.ap_
