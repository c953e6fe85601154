#!/bin/bash
# Maven puts no AAR on a class path: this unpacks the AARs that the build copied to target/aars, puts
# their classes in target/classes, links their resources with the app's through Debian's aapt v1, and
# tells Robolectric where the linked resources and the manifest are.
set -e
t=target
rm -rf $t/aar $t/generated-sources/aapt
mkdir -p $t/aar $t/classes $t/generated-sources/aapt $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ ! -f "$j" ] || unzip -qo "$j" -d $t/classes
    done
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    # androidx.fragment's R is written by hand in src/main/java
    [ "$p" = androidx.fragment ] || pkgs+=("$p")
done
# aapt v1 knows neither <id name="x"/> nor android:lStar, which API 29 lacks
sed -i -e 's/<id name=/<item type="id" name=/' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' $t/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/aapt -F $t/resources.ap_
# the app's R is the one in src/main/java, whose ids res/values/public.xml pins
rm $t/generated-sources/aapt/net/sydemex/app/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=net.sydemex.app
END
