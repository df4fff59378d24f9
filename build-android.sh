#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, takes cordova.js from the npm
# package cordova-android, compiles the resources with aapt and makes the key store of the stand-in update server.
set -e
t=target
mkdir -p $t/classes $t/gen $t/assets
res=()
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    mkdir -p $d
    (cd $d && jar xf ../$(basename $aar) classes.jar res)
    [ ! -f $d/classes.jar ] || (cd $t/classes && jar xf ../../$d/classes.jar)
    [ ! -d $d/res ] || res+=(-S $d/res)
done

cp -r src/main/assets/. $t/assets
if [ ! -f $t/assets/www/cordova.js ]; then
    (cd $t && npm pack -q cordova-android@10.1.1 >/dev/null && tar xzf cordova-android-10.1.1.tgz package/templates/project/assets/www/cordova.js)
    cp $t/package/templates/project/assets/www/cordova.js $t/assets/www/
fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/gen \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core
rm -r $t/gen/com/work/anxinapp

[ -f $t/mt.jks ] || keytool -genkeypair -keystore $t/mt.jks -storepass changeit -alias mt.example -keyalg RSA \
    -dname CN=mt.example -ext san=dns:mt.example -validity 3650
