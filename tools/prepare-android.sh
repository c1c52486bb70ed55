#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, from the project root:
# - unpacks each AAR that maven-dependency-plugin copied to target/aars, puts its classes (and its
#   libs/*.jar) into target/classes, and keeps its res/ for aapt when its classes read their own R;
# - copies src/main/java to target/java-src, leaving out the files listed in build-excludes.txt
#   (files that do not compile yet; the README says why);
# - runs aapt: R classes for the app and each R package the code imports, and the resources apk;
# - writes Robolectric's test_config.properties.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-x
res_args=() ; pkgs=()
for a in $T/aars/*.aar; do
  [ -e "$a" ] || continue
  d=$T/aar-x/$(basename "${a%.aar}")
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$a")
    # Debian's aapt reads ids only in the older form <item type="id" .../>, and refuses a format
    # on a framework attribute (android:...) that a styleable names
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
      -e 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
  fi
  if [ ! -f "$d/.unpacked" ]; then
    [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "$OLDPWD/$d/classes.jar" && { find META-INF -type f ! -name "*.kotlin_module" -delete 2>/dev/null || true; })
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && (cd $T/classes && jar xf "$OLDPWD/$j" && { find META-INF -type f ! -name "*.kotlin_module" -delete 2>/dev/null || true; }); done
    touch "$d/.unpacked"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # androidx.media's styles (media notifications, unused here) fail to link under Debian's aapt; the old
  # support library (there for Glide 3's classes) repeats androidx.core's attributes in other formats
  if [ "$pkg" != androidx.media ] && [ "${pkg#android.support.}" = "$pkg" ] && [ -d "$d/res" ] && [ -f "$d/classes.jar" ] && (set +o pipefail; unzip -p "$d/classes.jar" | grep -aq "${pkg//.//}/R\\$"); then
    res_args=(-S "$d/res" "${res_args[@]}"); pkgs+=("$pkg")
  fi
done
rm -rf $T/java-src && cp -r src/main/java $T/java-src
if [ -f build-excludes.txt ]; then
  { grep -v '^\s*\(#\|$\)' build-excludes.txt || true; } | while read -r f; do rm -rf "$T/java-src/$f"; done
fi
app_pkgs=com.cyrelia.common:com.cyrelia.iap:com.cyrelia.iap.google:com.cyrelia.media:com.cyrelia.login.google:com.cyrelia.social.navergame:com.privoza.login:com.privoza.official:com.sq.channel.base:com.sq.channel.sq:com.sq.webview
extra=$app_pkgs; for p in "${pkgs[@]}"; do extra=$extra:$p; done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.tg.xscs2.gb\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
# The stand-in servers' TLS (stubs/standin/Standin.java): a self-signed certificate for the names
# that the settings give (assets/multiconfig's host and wsHost) and the community's fixed hosts, and
# a trust store holding it, which the tests' JVM trusts (pom.xml argLine), made again when
# multiconfig changes.
s=$T/standin mc=src/main/assets/multiconfig
if [ ! -f $s/trust.p12 ] || { [ -f $mc ] && [ $mc -nt $s/trust.p12 ]; }; then
  rm -rf $s && mkdir -p $s
  setting() { { sed -n "s/^$1[ \t]*[=:][ \t]*//p" $mc 2>/dev/null || true; } | tr -d '\r' | tail -1; }
  host=$(setting host) ws=$(setting wsHost)
  bugless=$(setting buglessHost)
  san="dns:sdk-api.${host:-sdk-host.example}${bugless:+,dns:$bugless},dns:apis.portal.example,dns:web.portal.example,dns:scv.groups.example${ws:+,dns:$ws}"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san" \
    -keystore $s/server.p12 -storetype PKCS12 -storepass standin -keypass standin 2>/dev/null
  keytool -exportcert -alias standin -keystore $s/server.p12 -storepass standin -file $s/standin.cer 2>/dev/null
  keytool -importcert -noprompt -alias standin -file $s/standin.cer -keystore $s/trust.p12 -storetype PKCS12 -storepass standin 2>/dev/null
fi
# the JVM's hosts file until Standin.start() adds the servers' names
[ -f $s/hosts ] || echo "127.0.0.1 localhost" > $s/hosts
