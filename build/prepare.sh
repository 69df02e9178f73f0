#!/usr/bin/env bash
# Build step run by maven-antrun-plugin.
#   prepare.sh main TARGET JAVA_HOME : unpacks the runtime AARs into target/classes, makes R and
#                                      target/app.ap_ with aapt, builds the native yhls-lib stand-in.
#   prepare.sh test TARGET JAVA_HOME : unpacks the test-only AARs into target/test-classes.
set -euo pipefail
mode=$1
target=$2
java_home=$3
base=$(cd "$(dirname "$0")/.." && pwd)

unpack_classes() { # aar, out dir
    local tmp
    tmp=$(mktemp -d)
    unzip -q -o "$1" -d "$tmp"
    for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'module-info.class' 'META-INF/*'
    done
    rm -rf "$tmp"
}

if [ "$mode" = test ]; then
    mkdir -p "$target/test-classes"
    for aar in "$target"/aars/test/*.aar; do
        [ -f "$aar" ] && unpack_classes "$aar" "$target/test-classes"
    done
    exit 0
fi

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res" "$target/native"
res_args=()
packages=()
for aar in "$target"/aars/main/*.aar; do
    unpack_classes "$aar" "$target/classes"
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 quirks: <id name=""/> and format on android: attributes.
        find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
        res_args+=(-S "$dir/res")
    fi
done

# A small second framework package that declares android:lStar (API 31), which androidx.core uses.
shim="$target/aar-res/framework-shim"
mkdir -p "$shim/res/values"
cat > "$shim/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$shim/res/values/public.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$shim/AndroidManifest.xml" -S "$shim/res" -F "$shim/shim.apk" 2>/dev/null

rm -f "$target/app.ap_"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.lanmerel.femv2$' | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -I "$shim/shim.apk" \
    -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$extra" 2>&1 \
    | grep -v 'entry count inconsistent' || true
[ -f "$target/app.ap_" ] || { echo "aapt failed" >&2; exit 1; }

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libyhls-lib.so" "$base/stubs/native/yhls-lib.c"
