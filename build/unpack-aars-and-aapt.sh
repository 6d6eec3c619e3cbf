#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks each AAR that maven-dependency-plugin copied, puts its classes in
# target/classes (Robolectric's test AARs in target/test-classes), then one aapt run writes R for the app and every
# library package into target/generated-sources/r and the resource apk Robolectric reads into target/resources.ap_.
# androidx.cardview is left out of --extra-packages: src/main/java/androidx/cardview/R.java stays as given.
set -e
framework=$1
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
unpack() {
    for f in $1/*.aar; do
        d=$T/aar/$(basename $f .aar)
        unzip -qo $f -d $d
        for j in $d/classes.jar $d/libs/*.jar; do
            if [ -f $j ]; then unzip -qo $j -d $2 -x 'META-INF/*' || [ $? = 11 ]; fi
        done
    done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
res=''
pkgs=''
for d in $T/aar/*; do
    if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res="$res -S $d/res"; fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    case $p in ''|androidx.cardview) ;; *) pkgs="$pkgs:$p" ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework -S src/main/res $res \
    --extra-packages ${pkgs#:} -J $T/generated-sources/r -F $T/resources.ap_
