#!/usr/bin/env bash
# Unpacks every resolved AAR, puts its classes on the class path (target/classes) and runs
# Debian's aapt once over the app's and the AARs' resources to generate R (see BUILD.md).
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_args=()
packages=()
for aar in $(tr ':' '\n' < "$T/aars.txt" | sort); do
  [ -f "$aar" ] || continue
  name=$(basename "$(dirname "$(dirname "$aar")")")~$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 fixes: <id> tags, format on android: attrs, forward @id references
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      if [ -s "$dir/R.txt" ] && grep -q '^int id ' "$dir/R.txt"; then
        mkdir -p "$dir/res/values"
        declared=$(cat "$dir"/res/values*/*.xml | { grep -o '<item [^>]*type="id"[^>]*>' || true; } | sed 's/.*name="\([^"]*\)".*/\1/' | sort -u)
        { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
          awk '$1=="int" && $2=="id" {print $3}' "$dir/R.txt" | sort -u | comm -23 - <(echo "$declared") |
            sed 's#.*#<item type="id" name="&"/>#'
          echo '</resources>'; } > "$dir/res/values/aapt1-ids.xml"
      fi
    fi
  fi
  [ -f "$dir/classes.jar" ] && (cd "$T/classes" && unzip -qo "../aar/$name/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && unzip -qo "../aar/$name/libs/$(basename "$j")" -x 'META-INF/*' || [ $? -eq 11 ]); done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
packages+=(com.ixdarix.Common)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
