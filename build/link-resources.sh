#!/usr/bin/env bash
# Links the app's resources with the AARs' ones through Debian's aapt, puts the AARs' classes on
# the class path (target/classes) and writes the resource apk and config that Robolectric reads.
# Run by Maven at generate-sources, in target/: link-resources.sh BASEDIR FRAMEWORK_RES_APK
set -e
base=$1; fw=$2
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool is missing: apt-get install -y aapt android-framework-res unzip"; exit 1; }
done
[ -f "$fw" ] || { echo "$fw is missing: apt-get install -y android-framework-res"; exit 1; }

mkdir -p classes generated-sources/r test-classes/com/android/tools
res=(); pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  if [ -d "$d/res" ]; then
    # aapt (v1) does not read these aapt2 forms
    sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$d"/res/values*/*.xml 2>/dev/null || true
    sed -i 's#"@id/#"@+id/#g' "$d"/res/layout*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf classes/META-INF classes/module-info.class

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -I "$fw" --extra-packages "$extra" -J generated-sources/r -F resources.ap_

cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=ixveto.william.revssl
EOF
