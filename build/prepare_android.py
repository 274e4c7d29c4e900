#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes.jar and libs/*.jar go into
target/classes (so every class path has them), their res folders are rewritten into a form that Debian's aapt (v1,
API 29 framework) accepts. Then aapt builds target/resources.ap_ from the app's manifest and res plus the libraries'
res, and writes com.example.purpleiptv.R; each library package gets its own R class from its R.txt with the merged
ids. Last, Robolectric's test_config.properties points at the manifest, the resources apk and the R package.

usage: prepare_android.py <target dir> <local maven repository>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.example.purpleiptv'
ANDROID_ALL = 'org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar'

target, m2 = sys.argv[1], sys.argv[2]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
aar_dir = os.path.join(target, 'aars')
unpacked = os.path.join(target, 'aar')
classes = os.path.join(target, 'classes')
r_src = os.path.join(target, 'generated-sources', 'r')
symbols = os.path.join(target, 'r-txt')


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out))


def newer_attr_ids():
    """android.R.attr ids of API 35 (android-all), for the styleable entries aapt 29 cannot know."""
    out = subprocess.run(['javap', '-constants', '-cp', os.path.join(m2, ANDROID_ALL), 'android.R$attr'],
                         capture_output=True, text=True).stdout
    return {m.group(1): int(m.group(2)) for m in re.finditer(r'int (\w+) = (-?\d+);', out)}


def unpack():
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        dest = os.path.join(unpacked, name[:-4])
        stamp = os.path.join(dest, '.done')
        if os.path.exists(stamp):
            continue
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('.class') or entry.startswith('META-INF/') and not entry.endswith('/'):
                            z.extract(entry, classes)
        open(stamp, 'w').close()


QUALIFIER_API = re.compile(r'-v(\d+)$')


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def inline_macros(text, macros):
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def rewrite_values(text, known):
    text = re.sub(r'<macro\b[^>]*?(/>|>.*?</macro>)', '', text, flags=re.S)
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'<attr\b[^>]*\bname="android:[^"]*"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    # framework attrs newer than API 29
    def unknown(m):
        return m.group(1) not in known
    text = re.sub(r'<attr name="android:(\w+)"\s*/>',
                  lambda m: '' if unknown(m) else m.group(0), text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>.*?</item>',
                  lambda m: '' if unknown(m) else m.group(0), text, flags=re.S)
    text = re.sub(r'<item name="android:(\w+)"[^>]*/>',
                  lambda m: '' if unknown(m) else m.group(0), text)
    text = re.sub(r'<item name="(\w+)" type="dimen">([^<]*%)</item>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<dimen name="(\w+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # duplicate attrs inside one styleable
    def dedupe(m):
        seen, out = set(), []
        for line in re.split(r'(?=<attr\b)', m.group(2)):
            key = re.match(r'<attr\b[^>]*?\bname="([^"]+)"', line)
            if key and key.group(1) in seen:
                line = re.sub(r'^<attr\b.*?(/>|</attr>)', '', line, flags=re.S)
            elif key:
                seen.add(key.group(1))
            out.append(line)
        return m.group(1) + ''.join(out) + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', dedupe, text, flags=re.S)


def rewrite_xml(text, known):
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', text)


def copy_res(src, dest, known, macros):
    for folder in os.listdir(src):
        api = QUALIFIER_API.search(folder)
        if api and int(api.group(1)) > 29:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dest, folder, f)
            if not f.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            text = inline_macros(open(s, encoding='utf-8').read(), macros)
            text = rewrite_values(text, known) if folder.startswith('values') else rewrite_xml(text, known)
            open(d, 'w', encoding='utf-8').write(text)


def library_packages():
    libs = []
    for name in sorted(os.listdir(unpacked)):
        base = os.path.join(unpacked, name)
        manifest = open(os.path.join(base, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libs.append((name, base, package))
    return libs


def read_symbols(lines):
    """R.txt: plain ids by (type, name); each styleable's member fields, in order, with their attr ids."""
    values, styleables, current = {}, {}, None
    for line in lines:
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, value = parts
        if kind == 'int[]':
            current = name
            styleables[name] = ([int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', value)], {})
        elif rtype == 'styleable':
            ids, members = styleables[current]
            index = int(value.strip(), 0)
            members[name] = ids[index] if index < len(ids) else None
        else:
            values[(rtype, name)] = int(value.strip(), 0)
    return values, styleables


def write_r(package, entries, values, styleables, newer):
    """entries: the library's own R.txt lines; ids come from the merged table."""
    own_values, own_styleables = read_symbols(entries)
    by_type, arrays = {}, {}
    for rtype, name in own_values:
        by_type.setdefault(rtype, {})[name] = values.get((rtype, name), 0)
    for name, (_, own_members) in own_styleables.items():
        merged = styleables.get(name, ([], {}))[1]
        members = {}
        for field in own_members:
            attr = merged.get(field)
            if attr is None:
                framework = re.match(re.escape(name) + r'_android_(\w+)$', field)
                attr = newer.get(framework.group(1)) if framework else None
            if attr is not None:
                members[field] = attr
        ordered = sorted(set(members.values()), key=lambda v: v & 0xffffffff)
        arrays[name] = ordered
        for field, attr in members.items():
            by_type.setdefault('styleable', {})[field] = ordered.index(attr)
    out = ['package %s;\n\npublic final class R {\n' % package]
    for rtype in sorted(set(by_type) | ({'styleable'} if arrays else set())):
        out.append('  public static final class %s {\n' % rtype)
        for name, value in sorted(by_type.get(rtype, {}).items()):
            out.append('    public static final int %s = 0x%x;\n' % (name, value & 0xffffffff))
        if rtype == 'styleable':
            for name, ids in sorted(arrays.items()):
                out.append('    public static final int[] %s = { %s };\n' % (
                    name, ', '.join('0x%x' % (v & 0xffffffff) for v in ids)))
        out.append('  }\n')
    out.append('}\n')
    path = os.path.join(r_src, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write(''.join(out))


def main():
    os.makedirs(classes, exist_ok=True)
    unpack()
    known = framework_attrs()
    res_root = os.path.join(target, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    libs = library_packages()
    macros = {}
    for name, base, _ in libs:
        values = os.path.join(base, 'res', 'values', 'values.xml')
        if os.path.exists(values):
            macros.update(MACRO.findall(open(values, encoding='utf-8').read()))
    res_dirs = []
    for name, base, _ in libs:
        if os.path.isdir(os.path.join(base, 'res')) and os.listdir(os.path.join(base, 'res')):
            dest = os.path.join(res_root, name)
            copy_res(os.path.join(base, 'res'), dest, known, macros)
            res_dirs.append(dest)
    shutil.rmtree(r_src, ignore_errors=True)
    os.makedirs(r_src)
    os.makedirs(symbols, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(root, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(root, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(root, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', r_src, '--output-text-symbols', symbols, '-F', os.path.join(target, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(1)
    values, styleables = read_symbols(open(os.path.join(symbols, 'R.txt'), encoding='utf-8').read().splitlines())
    newer = {k: v for k, v in newer_attr_ids().items() if k not in known}
    done = {APP_PACKAGE}
    for name, base, package in libs:
        r_txt = os.path.join(base, 'R.txt')
        if package in done or not os.path.exists(r_txt):
            continue
        done.add(package)
        write_r(package, open(r_txt, encoding='utf-8').read().splitlines(), values, styleables, newer)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
