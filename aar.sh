#!/bin/bash
# Makes AAR dependencies usable in a plain Maven build (run in generate-sources):
#  - unzips each AAR's classes.jar (and libs/*.jar) into target/classes (test-scoped: target/test-classes)
#  - runs Debian's aapt over src/main/res plus every AAR's res/: writes R.java for the app
#    and for each library package, and the resource apk target/resources.ap_ for Robolectric.
# Inputs: target/aar/main.cp and target/aar/test.cp (AAR paths, written by dependency:build-classpath).
set -euo pipefail; shopt -s nullglob
T=target FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  echo "aar.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
rm -rf $T/aar/x $T/generated-sources/r; mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
S=() P=() n=0
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $(tr ':' ' ' < $T/aar/$scope.cp); do
    n=$((n+1)); x=$T/aar/x/$n-$(basename "$aar" .aar); mkdir -p $x; unzip -qo "$aar" -d $x
    for j in $x/classes.jar $x/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    if [ -d $x/res ] && [ -n "$(ls -A $x/res)" ]; then
      # aapt v1 knows no <id name="x"/> (lifecycle, savedstate), rejects a format on an android: attr
      # (constraintlayout) and a forward @id/ reference in a layout (material >= 1.3): rewrite them
      find $x/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*") ?/>#<item type="id" name=\1/>#g
        s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find $x/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      S+=(-S $x/res)
    fi
    if [ -s $x/R.txt ]; then P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml | head -1)); fi
  done
done
# Glide 3 (copied to target/jetify by the pom) refers to android.support.v4.app.*: map that to
# androidx.fragment.app.* as Jetifier did, and put the result into target/classes
echo 'rule android.support.v4.app.** androidx.fragment.app.@1' > $T/jetify.rules
for jar in $T/jetify/*.jar; do
  case $jar in */jarjar-*) continue;; esac
  java -jar $T/jetify/jarjar-*.jar process $T/jetify.rules "$jar" $T/jetify.jar
  unzip -qo $T/jetify.jar -d $T/classes -x 'META-INF/*'
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)"
