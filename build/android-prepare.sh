#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): Maven puts no AAR on a class path, so each AAR that
# maven-dependency-plugin copied is unpacked here, its classes go into target/classes (test AARs into
# target/test-classes), and Debian's aapt makes R from the app's resources and every AAR's res/.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
res=() packages=()
for scope in aar aar-test; do
  classes=$target/classes; [ "$scope" = aar-test ] && classes=$target/test-classes
  mkdir -p "$classes" "$target/$scope"
  for aar in "$target/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # the test scope also lists the main AARs: their classes are in target/classes already
    [ "$scope" = aar-test ] && [ -e "$target/aar/$(basename "$aar")" ] && continue
    dir=$target/$scope-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip exits 11 when a jar has no META-INF to leave out
      [ -e "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; }
    done
    if [ "$scope" = aar ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
