#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs copied to target/aar, puts their classes into
# target/classes, links the app's and the libraries' resources with aapt into target/resources.ap_,
# and writes the R classes (the app's from aapt, each library's from its R.txt with the linked ids).
set -euo pipefail
FRAMEWORK_RES=$1
cd "$(dirname "$0")/.."
T=target
R_DIR=$T/generated-sources/r
rm -rf "$T/aar-x" "$R_DIR"
mkdir -p "$T/aar-x" "$R_DIR" "$T/classes"

res_dirs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects some newer resource forms: rewrite them in the unpacked copy.
    rm -rf "$dir"/res/*-v3[0-9]*
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" -S src/main/res "${res_dirs[@]}" -J "$R_DIR" -F "$T/resources.ap_" \
  --output-text-symbols "$T"

# R.txt lines ("int id foo 0x7f..." or "int[] styleable Foo { ... }") as a Java R class of a package.
write_r() { # package, R.txt holding the symbols to write
  local pkg=$1 out=$R_DIR/${1//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    { type[NR] = $2; line[NR] = $0 }
    END {
      print "package " pkg ";\npublic final class R {"
      n = split("anim animator array attr bool color dimen drawable font id integer interpolator layout menu mipmap plurals raw string style styleable transition xml", types, " ")
      for (t = 1; t <= n; t++) {
        body = ""
        for (i = 1; i <= NR; i++) if (type[i] == types[t]) {
          split(line[i], f, " ")
          value = line[i]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
          gsub(/[{}]/, "", value); if (f[1] == "int[]") value = "{" value "}"
          body = body "    public static final " f[1] " " f[3] " = " value ";\n"
        }
        if (body != "") print "  public static final class " types[t] " {\n" body "  }"
      }
      print "}"
    }' "$2" > "$out"
}

# Each library's R holds its own symbols, with the ids of the one linked table.
for dir in "$T"/aar-x/*; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  awk 'NR == FNR { linked[$2 " " $3] = $0; next } ($2 " " $3) in linked { print linked[$2 " " $3] }' \
    "$T/R.txt" "$dir/R.txt" > "$dir/R.linked.txt"
  write_r "$pkg" "$dir/R.linked.txt"
done
