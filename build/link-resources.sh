#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's and the AARs' resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/libres $T/generated-sources/r && mkdir -p $T/libres $T/generated-sources/r $T/classes/com/android/tools
S=() ; P=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar) d=$T/aars/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$T/libres/$n"
    # aapt (v1) reads neither <id name=.../> nor a forward @id/ reference; spell both its way.
    find "$T/libres/$n" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$T/libres/$n" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$T/libres/$n")
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
# Packages the sources take R from, by import or from their own package.
P+=(com.ixvoria.zenday com.ixvoria.goodjob com.ixvoria com.ixvoria.tutos app com.ixvoria.display.manager
  com.ixvoria.lib.tasksprovider com.ixvoria.lib.tasksprovider.ui com.ixvoria.lib.tasksprovider.ui.layout
  com.ixvoria.lib.subscriptionprovider com.ixvoria.zime.lib.club.ui com.bi.perms com.apptentive.android.sdk
  com.ixvoria.zenday.settings app.bubble app.calendar.month app.calendar.ui app.calendar.view app.completion
  app.pool app.tasklists app.tasks.data app.ui.ripple)
extra=$(IFS=:; echo "${P[*]}")
# The app's assets (fonts the older 3D view loads) go into the linked apk, where Robolectric reads them.
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixvoria.zime
EOP
