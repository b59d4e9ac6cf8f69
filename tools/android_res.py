#!/usr/bin/env python3
"""Build step, run by Maven in generate-sources (pom.xml).

Unpacks every AAR that Maven copied to target/aar, puts its classes on the class path
(target/classes), mends what Debian's aapt v1 (API 29) cannot read in the libraries' resources,
then makes the R classes of the app and of every library and the resource package with aapt
against framework-res.apk, and tells Robolectric where they are (test_config.properties).
"""
import glob, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
AAPT = 'http://schemas.android.com/aapt'
PACKAGE = 'com.Obritec.mimo.on'
target = os.path.abspath('target')
classes, gen, work = f'{target}/classes', f'{target}/generated-sources/r', f'{target}/aar-unpacked'


def edit(path, change):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = change(text)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


def inline_aapt_attrs(path):
    """Writes each inline <aapt:attr> into a file of its own beside this one and points at it."""
    for prefix, uri in (('android', ANDROID), ('aapt', AAPT), ('app', 'http://schemas.android.com/apk/res-auto')):
        ET.register_namespace(prefix, uri)
    tree = ET.parse(path)
    folder, stem = os.path.dirname(path), os.path.basename(path)[:-4]
    count = 0
    while True:
        parents = [(p, c) for p in tree.iter() for c in p if c.tag == f'{{{AAPT}}}attr'
                   and not any(d.tag == f'{{{AAPT}}}attr' for d in c.iter() if d is not c)]
        if not parents:
            break
        parent, attr = parents[0]
        count += 1
        name = f'{stem}_aapt{count}'
        ET.ElementTree(list(attr)[0]).write(f'{folder}/{name}.xml', encoding='utf-8', xml_declaration=True)
        prefix, local = attr.get('name').split(':')
        parent.set(f'{{{ANDROID}}}{local}' if prefix == 'android' else local, f'@{os.path.basename(folder).split("-")[0]}/{name}')
        parent.remove(attr)
    tree.write(path, encoding='utf-8', xml_declaration=True)


def fix_values(text):
    text = re.sub(r'<id name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?', r'<attr \1', text)
    text = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen" \1>\2</item>', text)
    return text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')


def fix_res(res, macros):
    for folder in glob.glob(f'{res}/*'):
        version = re.search(r'-v(\d+)(-|$)', os.path.basename(folder))
        if version and int(version.group(1)) > 29:
            shutil.rmtree(folder)  # framework names of API 30+ that aapt cannot link
    for path in glob.glob(f'{res}/values*/*.xml'):
        edit(path, fix_values)
    for path in glob.glob(f'{res}/*/*.xml'):
        if '/values' not in path:
            edit(path, lambda t: re.sub(r'\s+android:lStar="[^"]*"', '', t.replace('"@id/', '"@+id/')))
            if 'aapt:attr' in open(path, encoding='utf-8').read():
                inline_aapt_attrs(path)
    for path in glob.glob(f'{res}/*/*.xml'):
        edit(path, lambda t: re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], t))


shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
libraries = []
for aar in sorted(glob.glob(f'{target}/aar/*.aar')):
    out = f'{work}/{os.path.basename(aar)[:-4]}'
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in glob.glob(f'{out}/classes.jar') + glob.glob(f'{out}/libs/*.jar'):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes)
    r_txt = f'{out}/R.txt'
    if os.path.isdir(f'{out}/res') and os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        with open(f'{out}/AndroidManifest.xml', encoding='utf-8') as f:
            libraries.append((f'{out}/res', re.search(r'package="([^"]+)"', f.read()).group(1)))

macros = {}
for res, _ in libraries:
    for path in glob.glob(f'{res}/values*/*.xml'):
        with open(path, encoding='utf-8') as f:
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()))
for res, _ in libraries:
    fix_res(res, macros)

command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', gen,
           '-F', f'{target}/resources.ap_', '-S', 'src/main/res']
for res, _ in libraries:
    command += ['-S', res]
command += ['--extra-packages', ':'.join(sorted({p for _, p in libraries}))]
subprocess.run(command, check=True)
subprocess.run(['javac', '-nowarn', '-d', classes] + glob.glob(f'{gen}/**/R.java', recursive=True), check=True)

config = f'{target}/test-classes/com/android/tools'
os.makedirs(config, exist_ok=True)
with open(f'{config}/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
            f'android_resource_apk={target}/resources.ap_\nandroid_custom_package={PACKAGE}\n')
