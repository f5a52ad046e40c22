#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that res/ defines, of a type that
com/fendaria/cgm/activities/R$*.java give numbers for, pinned to that number (the three R$id
parts taken together, with the values that R$id.3's static block assigns). A name with a dot
("id_cell_0.0") takes the number of its R field ("id_cell_0_0").
aapt wants every pinned id declared in values/, so an id that res/ names only in a layout or menu
(@+id/x) is first added to values/ids.xml.
Run from the project root after adding resources: python3 build/public-ids.py"""
import glob
import os
import re
import xml.etree.ElementTree as ET

RDIR = 'src/main/java/com/fendaria/cgm/activities'
RES = 'src/main/res'

pinned = {}
for path in glob.glob(os.path.join(RDIR, 'R$*.java')):
    rtype = os.path.basename(path)[2:].split('.')[0]
    text = open(path, encoding='utf-8').read()
    for name, value in re.findall(r'\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', text):
        pinned.setdefault(rtype, {})[name] = int(value, 0)

IDS = os.path.join(RES, 'values', 'ids.xml')
declared, named = set(), set()
for path in glob.glob(os.path.join(RES, '*', '*.xml')):
    text = open(path, encoding='utf-8').read()
    if os.path.basename(os.path.dirname(path)).startswith('values'):
        declared.update(re.findall(r'<item\s+type="id"\s+name="([\w.]+)"', text))
    else:
        named.update(re.findall(r'@\+?id/([\w.]+)', text))
missing = sorted(n for n in named - declared if n.replace('.', '_') in pinned.get('id', {}))
if missing:
    if not os.path.exists(IDS):
        open(IDS, 'w', encoding='utf-8').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n</resources>\n')
    text = open(IDS, encoding='utf-8').read()
    add = ''.join('    <item type="id" name="%s"/>\n' % n for n in missing)
    open(IDS, 'w', encoding='utf-8').write(text.replace('</resources>', add + '</resources>'))

defined = set()
for path in glob.glob(os.path.join(RES, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    if folder != 'values':
        defined.add((folder, os.path.splitext(os.path.basename(path))[0].split('.')[0]))
        if path.endswith('.xml'):
            for m in re.findall(r'@\+id/([\w.]+)', open(path, encoding='utf-8').read()):
                defined.add(('id', m))
        continue
    if os.path.basename(path) == 'public.xml':
        continue
    for el in ET.parse(path).getroot():
        kind = el.get('type') if el.tag == 'item' else el.tag
        kind = {'string-array': 'array', 'integer-array': 'array'}.get(kind, kind)
        defined.add((kind, el.get('name')))

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Made by build/public-ids.py: the numbers of com/fendaria/cgm/activities/R$*.java -->',
         '<resources>']
for kind, name in sorted(defined):
    number = pinned.get(kind, {}).get(name.replace('.', '_'))
    if number is not None:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, number))
lines.append('</resources>')
open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
