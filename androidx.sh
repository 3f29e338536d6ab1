#!/usr/bin/env bash
# Run by Maven first, with the local repository: unpacks the artifacts of androidx.txt (AARs unless
# said), without their trees, into target/classes and makes R and the resources with Debian's aapt.
set -e
cd "$(dirname "$0")"
t=target/androidx
rm -rf target/classes $t
mkdir -p target/classes/com/android/tools $t/gen
command -v aapt >/dev/null || { apt-get update -qq && apt-get install -yqq aapt android-framework-res >/dev/null; }
while IFS=: read -r g a v p; do
  p=${p:-aar}
  f=$1/${g//.//}/$a/$v/$a-$v.$p
  [ -f $f ] || mvn -q -B dependency:get -Dartifact=$g:$a:$v:$p -Dtransitive=false -Dmaven.repo.local=$1
  [ $p = jar ] && unzip -qo $f -d target/classes && continue
  d=$t/$a
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d target/classes; done
  [ -d $d/res ] || continue
  x=$d/res/values/values.xml
  [ -f $x ] && sed -i '/android:lStar/d; s/<id /<item type="id" /' $x
  res+=" -S $d/res"
  pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/:\1/p' $d/AndroidManifest.xml)
done <androidx.txt
aapt package -m --auto-add-overlay -J $t/gen -M src/main/AndroidManifest.xml $res --extra-packages ${pkgs#:} \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/res.apk
javac -d target/classes $(find $t/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=src/main/AndroidManifest.xml\n' "$PWD/$t/res.apk" \
  >target/classes/com/android/tools/test_config.properties
