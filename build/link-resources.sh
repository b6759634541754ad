#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: their classes go to target/classes (target/aar-test's to
# target/test-classes), their res/ and ours go through Debian's aapt, which writes the R classes
# and the resource package that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/res
res=(-S src/main/res)
packages=app.resources.core
for file in $t/aar/*.aar $t/aar-test/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/res/$name
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  dest=$t/classes
  [[ $file == $t/aar-test/* ]] && dest=$t/test-classes
  if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d $dest -x 'META-INF/*'; fi
  if [[ $dest == $t/classes && -d $aar/res ]]; then
    # aapt v1 reads no <id name="x"/> in values
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$aar/res")
    packages+=:$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_ --custom-package dictionary.base.app --extra-packages "$packages"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=dictionary.base.app
PROPS
