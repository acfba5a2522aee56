#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Needs: bash, unzip, perl, aapt and
# android-framework-res (Debian). Args: <basedir> <build dir> <app package>.
# Args: ... <excluded sources> (paths under src/main/java/com/jalretia, shell globs) <more R packages>
# <local Maven repository>.
#  0. copies src/main/java to <build dir>/java less the excluded files: the sources in the build;
# Reads <build dir>/aar-main.txt, aar-test.txt and libs.txt (':'-separated .aar/.jar paths, written by
# maven-dependency-plugin:build-classpath) and
#  1. unzips every AAR's classes.jar (+ libs/*.jar) into target/classes (compile-scope AARs) or
#     target/test-classes (test-only AARs, e.g. androidx.test:monitor), so they are on the class paths;
#  2. compiles src/main/res with the compile-scope AARs' res/ using aapt into R.java for the app
#     package, plus an R for every AAR package whose nested classes extend the app's (same ids),
#     and into target/resources.ap_ (resources apk);
#  3. writes com/android/tools/test_config.properties that points Robolectric at that apk.
# Step 2 takes along raw/aboutlibraries.json, the licences screen's list (AboutLibraries' Gradle plugin
# writes it in a Gradle build): each library of libs.txt with its POM's name, its version and licences.
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3 EXCLUDED=$4 RPKGS=$5 REPO=$6
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29, what aapt 10 can link against

# aapt 10 knows API 29 and only aapt2's resource syntax of that time: drop folders qualified for
# API 30+, and rewrite what newer libraries use: <macro> (inlined), <id name=..>, format= on
# android: attrs, % dimens, forward @id references, android:lStar (API 31).
fixres() {
  # aapt 10 knows no navigation resources: graphs become xml resources (R.navigation is aliased below)
  local n; for n in "$1"/navigation*; do
    [ -d "$n" ] || continue
    mkdir -p "$1/xml${n##*/navigation}"
    for f in "$n"/*.xml; do basename "$f" .xml >> "$OUT/navigation-names"; mv "$f" "$1/xml${n##*/navigation}/"; done
    rm -rf "$n"
  done
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  find "$1" -name '*.xml' -exec perl -i -pe '
    BEGIN { for (glob("'"$1"'/values*/*.xml")) { open my $h, "<", $_;
            while (<$h>) { $m{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g } } }
    s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
    s/\@macro\/(\w+)/$m{$1}/g;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/ format="[^"]*"// if /<attr\b[^>]*name="android:/;
    s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/;
    s/"\@id\//"\@+id\//g; s/\@navigation\//\@xml\//g;
    s/\s*<attr name="android:lStar"\s*\/>//; s/\s+android:lStar="[^"]*"//g;' {} +
}

# target/classes and target/test-classes are rebuilt on every run: they hold the AAR classes, and
# stale app classes there would mislead kapt/Hilt (an already "processed" Hilt root, for one).
rm -rf "$OUT/java" && cp -r "$BASE/src/main/java" "$OUT/java"
(cd "$OUT/java/com/jalretia" && for p in $EXCLUDED; do rm -rf $p; done)
rm -rf "$OUT/navigation-names" "$OUT/aar" "$OUT/res-app" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes"
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r"
MAIN=":$(cat "$OUT/aar-main.txt"):"
IFS=: read -ra ALL <<< "$(cat "$OUT/aar-test.txt")"
res=() pkgs=()
for f in "${ALL[@]}"; do
  [ -n "$f" ] || continue
  d="$OUT/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  if [[ $MAIN == *":$f:"* ]]; then cls="$OUT/classes"; else cls="$OUT/test-classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$cls"; fi
  done
  if [ "$cls" = "$OUT/classes" ] && [ -d "$d/res" ]; then
    fixres "$d/res"
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cp -r "$BASE/src/main/res" "$OUT/res-app" && fixres "$OUT/res-app"
mkdir -p "$OUT/res-app/raw"
tr ':' '\n' < "$OUT/libs.txt" | perl -MJSON::PP -e '
  my $repo = shift; my (@libs, %licenses);
  while (my $f = <STDIN>) {
    chomp $f; my ($g, $a, $v) = $f =~ m{^\Q$repo\E/(.+)/([^/]+)/([^/]+)/[^/]+$} or next;
    (my $pom = $f) =~ s/\.\w+$/.pom/;
    open my $h, "<", $pom or next; my $x = do { local $/; <$h> };
    my @keys;
    for my $l ($x =~ m{<license>(.*?)</license>}gs) {
      my ($n) = $l =~ m{<name>\s*(.*?)\s*</name>}s or next; my ($u) = $l =~ m{<url>\s*(.*?)\s*</url>}s;
      $licenses{$n} = { name => $n, url => $u // "" }; push @keys, $n;
    }
    # the project name: the first <name> outside the blocks that hold names of their own
    $x =~ s{<!--.*?-->|<(parent|licenses|developers|contributors|organization|mailingLists)>.*?</\1>}{}gs;
    my ($name) = $x =~ m{<name>\s*(.*?)\s*</name>}s;
    $g =~ tr{/}{.};
    push @libs, { uniqueId => "$g:$a", name => ($name && $name !~ /\$\{/ ? $name : $a), artifactVersion => $v, licenses => \@keys };
  }
  print JSON::PP->new->canonical->encode({ libraries => \@libs, licenses => \%licenses });
' "$REPO" > "$OUT/res-app/raw/aboutlibraries.json"
assets=(); if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi
# the first -S wins on a name clash: the app's res, then the AARs in Maven's order
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$OUT/res-app" "${res[@]}" "${assets[@]}" -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"

R="$OUT/generated-sources/r/${PKG//.//}/R.java"
sed -i 's/public static final class/public static class/' "$R"     # so library R classes can extend them
# android:lStar was dropped from styleables: alias its index to app:lStar's (AndroidX reads one or the other)
perl -i -pe 's/^(\s*)public static final int (\w+)_lStar = (\d+);/$&\n$1public static final int $2_android_lStar = $3;/' "$R"
if [ -s "$OUT/navigation-names" ]; then
  { echo "  public static class navigation {"
    sort -u "$OUT/navigation-names" | sed 's/.*/    public static final int & = xml.&;/'; echo "  }"; echo "}"; } > "$OUT/nav.java"
  sed -i '$ d' "$R" && cat "$OUT/nav.java" >> "$R"
fi
inner=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${pkgs[@]}" $RPKGS | sort -u); do
  [ "$p" = "$PKG" ] && continue
  mkdir -p "$OUT/generated-sources/r/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for c in $inner; do echo "  public static class $c extends $PKG.R.$c {}"; done; echo "}"; } \
    > "$OUT/generated-sources/r/${p//.//}/R.java"
done

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOP
