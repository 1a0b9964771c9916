#!/usr/bin/env bash
# Compile Android resources with Debian's aapt (v1) for the Maven build.
#   usage: aapt.sh <project-dir> <build-dir> <framework-res.apk>
# Inputs : src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional),
#          <build-dir>/aar-files/*.aar (copied there by maven-dependency-plugin:copy-dependencies)
# Side effect: each AAR is unpacked to <build-dir>/aars/<artifactId>-<version>/ (the pom then
#          merges their classes.jar into target/classes)
# Outputs: <build-dir>/generated-sources/r/**/R.java  (app package + one R per library package)
#          <build-dir>/app.ap_                         (resources.arsc + binary XML + assets, for Robolectric)
set -euo pipefail
PROJECT=$1; BUILD=$2; FRAMEWORK=$3
AARS="$BUILD/aars"
GEN="$BUILD/generated-sources/r"
MANIFEST="$PROJECT/src/main/AndroidManifest.xml"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

# unpack AARs (JDK's jar tool: no unzip needed)
mkdir -p "$AARS"
for f in "$BUILD"/aar-files/*.aar; do
  d="$AARS/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    # aapt v1 dialect fixes (AARs are written for aapt2):
    #  - <id name="x"/>  ->  <item type="id" name="x"/>    (aapt v1 knows no <id> tag)
    #  - <attr format="..." name="android:x"/> -> <attr name="android:x"/>
    #    (re-declaring a framework attr's format is an error in aapt v1)
    #  - "@id/x" -> "@+id/x" outside values/ (aapt v1 rejects forward references to ids
    #    that are declared further down the same layout)
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' {} +
    fi
  fi
done

# Library resource dirs, in overlay priority order (aapt: leftmost -S wins).
# Libraries that sit higher in the dependency graph come first, like AGP's merge order.
ORDER="graphview flexbox constraintlayout material viewpager2 recyclerview appcompat appcompat-resources \
fragment activity coordinatorlayout drawerlayout transition cardview dynamicanimation customview \
vectordrawable-animated vectordrawable lifecycle-runtime savedstate core"
declare -A seen=()
libs=()
for name in $ORDER; do
  for d in "$AARS/$name"-[0-9]*; do
    [ -d "$d" ] || continue
    libs+=("$d"); seen["$d"]=1
  done
done
for d in "$AARS"/*/; do
  d=${d%/}
  [ -n "${seen[$d]:-}" ] || libs+=("$d")
done

sargs=(-S "$PROJECT/src/main/res")
pkgs=()
for d in "${libs[@]}"; do
  case "$(basename "$d")" in monitor-*|espresso-idling-resource-*) continue;; esac   # test-only AARs
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    sargs+=(-S "$d/res")
  fi
  # every library whose R.txt is non-empty gets its own R class (its classes reference <pkg>.R)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aargs=()
[ -d "$PROJECT/src/main/assets" ] && aargs=(-A "$PROJECT/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${sargs[@]}" \
  "${aargs[@]}" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$BUILD/app.ap_"
set +x

# Resource-id holders (package res): one copy of each inner class of the app's R under the name
# the code imports (GUIDE.md, "Resource ids").
R_JAVA="$GEN/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1 | tr . /)/R.java"
mkdir -p "$GEN/res"
for pair in string:Strings layout:LayoutIds id:ViewIds drawable:Drawables menu:Menus color:AppColors raw:AppRaw; do
  inner=${pair%%:*}; holder=${pair##*:}
  {
    echo "package res;"
    echo "public final class $holder {"
    awk -v c="$inner" '$0 ~ "public static final class " c " [{]" {f=1; next} f && /^    }/ {exit} f' "$R_JAVA"
    echo "}"
  } > "$GEN/res/$holder.java"
done
