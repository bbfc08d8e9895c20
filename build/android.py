#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks every AAR that maven-dependency-plugin copied to target/aars (and target/test-aars) and puts its
   classes.jar and libs/*.jar into target/classes (target/test-classes for the test AARs): Maven puts no AAR
   on a class path.
2. Compiles src/main/res, the AARs' res and the assets with Debian's aapt into target/robolectric/resources.ap_,
   writes at.puls24.app.R, one small R per AAR package (that AAR's own symbols with aapt's ids) and R for the
   library packages of this tree that have no R.java of their own, and the test_config.properties through
   which Robolectric reads the apk.
The ids given in the tree's R.java files are kept through a generated public.xml.
Usage: android.py TARGET_DIR
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "at.puls24.app"
# Library packages of this tree that read resources through an R of their own but have no R.java in the tree.
LIBRARY_PACKAGES = ["de.renmezo.cmp.library", "com.velrolia.sdk_presentation"]
# R.java files of the tree whose ids the resources must keep.
GIVEN_R = ["de/renmezo/oasisplayer/R.java", "de/renmezo/oasisplayer/cast/R.java",
           "de/jalrovik/easytracking/R.java",
           "de/jalrovik/easytracking/daltalix/R.java"]


def unpack(aar_dir, unpack_root, classes_dir):
    dirs = []
    if not os.path.isdir(aar_dir):
        return dirs
    os.makedirs(classes_dir, exist_ok=True)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        dest = os.path.join(unpack_root, name[:-4])
        dirs.append(dest)
        if os.path.isdir(dest):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            aar.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry != "META-INF/MANIFEST.MF" and not entry.endswith("/"):
                            z.extract(entry, classes_dir)
        fix_res(os.path.join(dest, "res"))
    return dirs


def fix_res(res):
    """Rewrites what Debian's aapt (API 29) cannot read in an AAR's res folder."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
    macros, percents = {}, {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for name in os.listdir(os.path.join(res, folder)):
                with open(os.path.join(res, folder, name), encoding="utf-8") as f:
                    text = f.read()
                macros.update(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text))
                percents.update(re.findall(r"<dimen name=\"([^\"]+)\">([-\d.]+%)</dimen>", text))
    for folder in os.listdir(res):
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if not name.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = re.sub(r"<id name=", "<item type=\"id\" name=", text)
            new = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", r"<attr \1", new)
            new = re.sub(r"(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", r"\1", new)
            new = re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", new)
            new = re.sub(r"\s*android:lStar=\"[^\"]*\"", "", new)
            new = re.sub(r"\s*<macro name=[^>]*>[^<]*</macro>", "", new)
            new = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], new)
            new = re.sub(r"\s*<dimen name=\"[^\"]+\">[-\d.]+%</dimen>", "", new)
            new = re.sub(r"@dimen/(\w+)", lambda m: percents.get(m.group(1), m.group(0)), new)
            if folder.startswith("layout"):
                new = new.replace("\"@id/", "\"@+id/")
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def package_of(manifest):
    with open(manifest, encoding="utf-8") as f:
        return re.search(r"package=\"([^\"]+)\"", f.read()).group(1)


def given_ids():
    """(type, name) -> id from the tree's R.java files (styleables aside)."""
    ids = {}
    for rel in GIVEN_R:
        path = os.path.join(ROOT, "src/main/java", rel)
        kind = None
        for line in open(path, encoding="utf-8"):
            m = re.search(r"class (\w+) \{", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
            if m and kind not in (None, "styleable"):
                ids[(kind, m.group(1))] = int(m.group(2), 0)
        # A styleable's attributes keep the ids its array gives them, also those another library declares.
        text = open(path, encoding="utf-8").read()
        arrays = {name: re.findall(r"0x[0-9a-fA-F]+", body)
                  for name, body in re.findall(r"int\[\] (\w+) = new int\[\]\s*\{([^}]*)\}", text)}
        for name, attr, index in re.findall(r"int (\w+?)_(\w+) = (\d+);", text):
            if name in arrays:
                ids.setdefault(("attr", attr), int(arrays[name][int(index)], 16))
    return ids


def existing_resources(res):
    """(type, name) of the resources that res defines."""
    found = set()
    if not os.path.isdir(res):
        return found
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if kind != "values":
                found.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                for m in re.finditer(r"@\+id/(\w+)", text):
                    found.add(("id", m.group(1)))
                if kind == "values":
                    for m in re.finditer(r"<(\w+)(?: type=\"(\w+)\")? name=\"([\w.]+)\"", text):
                        tag, typ, rname = m.groups()
                        typ = typ or {"declare-styleable": "styleable", "integer-array": "array",
                                      "string-array": "array", "enum": "id"}.get(tag, tag)
                        found.add((typ, rname.replace(".", "_")))
    return found


def write_public(res, out):
    entries = []
    have = existing_resources(res)
    for (kind, name), rid in sorted(given_ids().items(), key=lambda e: e[1]):
        if (kind, name) in have:
            real = name
            if kind == "style":
                real = name.replace("_", ".")
            entries.append(f'  <public type="{kind}" name="{real}" id="0x{rid:08x}"/>')
            if kind == "id":  # aapt takes no layout's @+id from an overlay as the definition a public id needs
                entries.append(f'  <item type="id" name="{real}"/>')
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n" + "\n".join(entries) + "\n</resources>\n")


def read_symbols(path):
    """R.txt lines keyed by (type, name)."""
    symbols = {}
    if os.path.isfile(path):
        for line in open(path, encoding="utf-8"):
            parts = line.split(" ", 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = line
    return symbols


def write_r(package, keys, symbols, gen):
    by_type = {}
    for key in sorted(keys):
        if key in symbols:
            by_type.setdefault(key[0], []).append(symbols[key])
        elif key[0] == "styleable" and "_android_" in key[1]:
            # An attribute newer than aapt's platform (android:lStar) is dropped; its index reads the library's own.
            own = ("styleable", key[1].replace("_android_", "_", 1))
            if own in symbols:
                by_type.setdefault(key[0], []).append(symbols[own].replace(own[1], key[1], 1))
    body = [f"package {package};\n", "public final class R {"]
    for kind, lines in sorted(by_type.items()):
        body.append(f"  public static final class {kind} {{")
        for line in lines:
            jtype, _, name, value = line.strip().split(" ", 3)
            if jtype == "int[]":
                body.append(f"    public static final int[] {name} = {value};")
            else:
                body.append(f"    public static final int {name} = {value};")
        body.append("  }")
    body.append("}\n")
    path = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    text = "\n".join(body)
    if not os.path.isfile(path) or open(path, encoding="utf-8").read() != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(text)


def main():
    main_aars = unpack(os.path.join(TARGET, "aars"), os.path.join(TARGET, "aar"), os.path.join(TARGET, "classes"))
    test_aars = unpack(os.path.join(TARGET, "test-aars"), os.path.join(TARGET, "aar"),
                       os.path.join(TARGET, "test-classes"))
    aars = main_aars + [a for a in test_aars if a not in main_aars]
    app_res = os.path.join(ROOT, "src/main/res")
    public_res = os.path.join(TARGET, "public-res")
    write_public(app_res, public_res)

    assets = os.path.join(TARGET, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    for src in [os.path.join(aar, "assets") for aar in aars] + [os.path.join(ROOT, "src/main/assets"),
                                                                os.path.join(ROOT, "stubs/assets")]:
        if os.path.isdir(src):
            shutil.copytree(src, assets, dirs_exist_ok=True)

    gen = os.path.join(TARGET, "generated-sources", "aapt")
    symbols_dir = os.path.join(TARGET, "aapt-symbols")
    out = os.path.join(TARGET, "robolectric")
    for d in (gen, symbols_dir, out):
        os.makedirs(d, exist_ok=True)
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", public_res, "-S", app_res]
    for aar in aars:
        if os.path.isdir(os.path.join(aar, "res")) and os.listdir(os.path.join(aar, "res")):
            cmd += ["-S", os.path.join(aar, "res")]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--output-text-symbols", symbols_dir,
            "-F", os.path.join(out, "resources.ap_")]
    subprocess.run(cmd, check=True)

    symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    packages = {}
    for aar in aars:
        pkg = package_of(os.path.join(aar, "AndroidManifest.xml"))
        if pkg != APP_PACKAGE:
            packages.setdefault(pkg, set()).update(read_symbols(os.path.join(aar, "R.txt")).keys())
    own = existing_resources(app_res)
    own |= {key for key in symbols if key[0] == "styleable"
            and any(key[1].startswith(name + "_") for kind, name in own if kind == "styleable")}
    for pkg in LIBRARY_PACKAGES:
        packages.setdefault(pkg, set()).update(own)
    for pkg, keys in packages.items():
        if keys:
            write_r(pkg, keys, symbols, gen)

    config = os.path.join(out, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_resource_apk={os.path.join(out, 'resources.ap_')}\n"
                f"android_merged_manifest={manifest}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
