#!/usr/bin/env bash
# Android step of the Maven build, run by exec-maven-plugin at generate-sources.
#   build/android.sh <basedir> <build directory> <app package>
# Needs: unzip, java, Debian's aapt and android-framework-res.
# Before it runs, maven-dependency-plugin has copied the AARs to <build>/android/{main,test}/
# and kotlin-android-extensions + ASM to <build>/android/tools/.
set -euo pipefail
base=$1 target=$2 package=$3
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/android
gen=$target/generated-sources/r

rm -rf "$work/aar" "$gen"
mkdir -p "$work/aar" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# 1. Unpack each AAR; its classes go to target/classes (test-scope AARs: target/test-classes),
#    its res/ and package go to aapt.
res=(-S "$base/src/main/res")
packages=(com.jallarix.common) # the maker's library shares the app's res/
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
for scope in main test; do
  out=$target/classes
  if [ "$scope" = test ]; then out=$target/test-classes; fi
  for aar in "$work/$scope"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    dir=$work/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  done
done

# 2. R.java for the app and for every library package, and the resource apk Robolectric loads.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" "${assets[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$work/resources.ap_"

# 3. Tell Robolectric where the manifest and the resource apk are.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=$package
PROPS

# 4. kotlin-android-extensions is built for kotlin-compiler-embeddable; kotlin-maven-plugin runs
#    kotlin-compiler, so undo the relocation of the IntelliJ classes.
java -cp "$work/tools/asm.jar:$work/tools/asm-commons.jar" "$base/build/Unshade.java" \
  "$work/tools/kotlin-android-extensions.jar" "$work/kotlin-android-extensions.jar"

# The copies are only inputs of this script: drop them so that a version change leaves none behind.
rm -rf "$work/main" "$work/test" "$work/tools"
