#!/usr/bin/env python3
"""Prepares the Android build for Maven: unpacks the AARs, runs Debian's aapt over the app's and
the libraries' resources, and tells Robolectric where the results are.

Run by Maven (exec-maven-plugin) from the project's root: python3 build/aapt.py FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

framework = sys.argv[1]
root = os.getcwd()
target = os.path.join(root, 'target')
classes = os.path.join(target, 'classes')
test_classes = os.path.join(target, 'test-classes')
aar_dir = os.path.join(target, 'aar')
assets = os.path.join(target, 'merged-assets')
gen = os.path.join(target, 'generated-sources', 'r')


def aars(listing):
    with open(os.path.join(target, listing)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_classes(aar, into):
    """Puts an AAR's classes.jar and libs/*.jar on the class path by unzipping them into `into`."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(target, 'tmp.jar')
                with open(jar, 'wb') as out:
                    out.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(into, [n for n in j.namelist() if not n.startswith('META-INF')])
                os.remove(jar)


def drop_duplicate_attrs(res_dirs):
    """aapt v1 refuses an enum or flag attribute defined twice (Support 28 and AndroidX share many):
    the first definition stays, later ones become plain references or go."""
    defined = set()
    for res in res_dirs:
        for values in sorted(d for d in os.listdir(res) if d == 'values' or d.startswith('values-')):
            folder = os.path.join(res, values)
            for name in sorted(os.listdir(folder)):
                path = os.path.join(folder, name)
                tree = ET.parse(path)
                changed = False
                for parent in [tree.getroot()] + tree.getroot().findall('declare-styleable'):
                    for attr in parent.findall('attr'):
                        attr_name = attr.get('name')
                        if ':' in attr_name or (attr.get('format') is None and len(attr) == 0):
                            continue
                        if attr_name in defined:
                            changed = True
                            if parent is tree.getroot():
                                parent.remove(attr)
                            else:
                                attr.attrib.pop('format', None)
                                for child in list(attr):
                                    attr.remove(child)
                        defined.add(attr_name)
                if changed:
                    tree.write(path, encoding='utf-8', xml_declaration=True)


shutil.rmtree(aar_dir, ignore_errors=True)
shutil.rmtree(assets, ignore_errors=True)
os.makedirs(assets)
res_dirs, packages = [os.path.join(root, 'src', 'main', 'res')], []
for aar in aars('aars.txt'):
    unpack_classes(aar, classes)
    here = os.path.join(aar_dir, os.path.basename(aar)[:-len('.aar')])
    with zipfile.ZipFile(aar) as z:
        z.extractall(here, [n for n in z.namelist() if n.startswith(('res/', 'assets/'))
                            or n in ('AndroidManifest.xml', 'R.txt')])
    if os.path.isdir(os.path.join(here, 'res')):
        res_dirs.append(os.path.join(here, 'res'))
    if os.path.isdir(os.path.join(here, 'assets')):
        shutil.copytree(os.path.join(here, 'assets'), assets, dirs_exist_ok=True)
    r_txt = os.path.join(here, 'R.txt')
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        with open(os.path.join(here, 'AndroidManifest.xml')) as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
for aar in aars('test-aars.txt'):
    unpack_classes(aar, test_classes)

drop_duplicate_attrs(res_dirs)
os.makedirs(gen, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(root, 'src', 'main', 'AndroidManifest.xml'), '-I', framework,
           '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
for res in res_dirs:
    command += ['-S', res]
if packages:
    command += ['--extra-packages', ':'.join(sorted(set(packages)))]
subprocess.run(command, check=True)

config = os.path.join(test_classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src', 'main', 'AndroidManifest.xml'))
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_merged_assets=%s\n' % assets)
    f.write('android_custom_package=com.lanrilin.spinner\n')
