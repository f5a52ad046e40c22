#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that res/ defines, of a type that
com/fendaria/cgm/activities/R$*.java give numbers for, pinned to that number (the three R$id
parts taken together, with the values that R$id.3's static block assigns).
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

defined = set()
for path in glob.glob(os.path.join(RES, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    if folder != 'values':
        defined.add((folder, os.path.splitext(os.path.basename(path))[0].split('.')[0]))
        if path.endswith('.xml'):
            for m in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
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
    if name in pinned.get(kind, {}):
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, pinned[kind][name]))
lines.append('</resources>')
open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
