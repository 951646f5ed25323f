#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): unpacks the Android libraries that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes, and runs
# Debian's aapt over src/main/res and the AARs' res/ folders. aapt writes the R classes to
# target/generated-sources/r and the resource table Robolectric loads to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Project packages whose R the code imports (beside the app's own, de.web.mobile.android.mail).
PROJECT_PACKAGES="com.meltarix.portal.mail com.meltarix.portal.mail.maillist com.meltarix.portal.android.mail.mailsync com.meltarix.portal.android.mail.mailutils com.meltarix.portal.android.mail.authentication com.meltarix.portal.android.mail.login com.meltarix.portal.android.onlinestorage.module"

rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r

for jar in target/aars/*.jar; do
  unzip -qo "$jar" -d target/classes
done

packages="$PROJECT_PACKAGES"
res_dirs=()
for aar in target/aars/*.aar; do
  dir="target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 knows no android:lStar (API 31), and reads neither <id name="x"/> nor a format given
    # to an android: attribute in values,
    find "$dir/res" -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
    find "$dir/res" -path '*values*' -name '*.xml' \
      -exec sed -i -E -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr (format="[^"]*" )?name="android:lStar"[^/]*/>##g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # nor an @id/x that the same layout declares further down as @+id/x.
    find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages $pkg"
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$FRAMEWORK" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(echo $packages | tr ' ' ':')"

# The first commit's com.google.android.material.R$drawable is Material's drawable class: the
# generated Material R must not declare it a second time.
material_r=target/generated-sources/r/com/google/android/material/R.java
if [ -f "$material_r" ]; then
  python3 - "$material_r" <<'PY'
import re, sys
path = sys.argv[1]
text = open(path).read()
text = re.sub(r"\n    public static final class drawable \{.*?\n    \}\n", "\n", text, flags=re.S)
open(path, "w").write(text)
PY
fi
