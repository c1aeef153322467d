# Unpacks the AARs that Maven lists in target/aars.txt into target/classes and makes R with aapt.
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
i=0 res= packages=
for aar in $(tr : ' ' < target/aars.txt); do
    dir=target/aar/$((i++))
    unzip -qo "$aar" -d $dir
    [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d target/classes
    [ ! -d $dir/res ] || res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/gen --extra-packages ${packages#:} -F target/app.apk
