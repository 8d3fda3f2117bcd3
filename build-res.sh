#!/usr/bin/env bash
# Run by Maven (generate-sources). Unzips each AAR that the dependency plugin copied, and its
# classes into target/classes; then Debian's aapt links src/main/res with every AAR's res into
# target/resources.apk and writes R, with the same ids, for the app and for every AAR.
set -euo pipefail
t=target
rm -rf $t/aar-x
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
  if [ -d "$d/res" ]; then
    # aapt v1 rejects the <id name="..."/> shorthand.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $t/android-all-link.jar \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.apk
