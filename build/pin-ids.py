#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that a first-commit holder class in
app.resources numbers, and that src/main/res or a library's res defines, to the holder's number.
Run it after `mvn generate-sources` (which unpacks the libraries' res to target/res) whenever a
resource that a holder numbers is added: python3 build/pin-ids.py"""
import glob, os, re
os.chdir(os.path.join(os.path.dirname(__file__), '..'))
holders = {'StringResources': 'string', 'BoolIds': 'bool', 'IntegerIds': 'integer', 'ArrayIds': 'array',
           'MenuResources': 'menu', 'XmlResources': 'xml', 'AnimationIds': 'animator'}
tags = {'string': 'string', 'bool': 'bool', 'integer': 'integer',
        'array': 'array|string-array|integer-array'}
dirs = ['src/main/res'] + glob.glob('target/res/*/res')
defined = {}
for t in holders.values():
    names = set()
    for d in dirs:
        if t in tags:
            for f in glob.glob(d + '/values*/*.xml'):
                if f.endswith('/public.xml'):
                    continue
                names |= set(re.findall(r'<(?:%s)\s+name="([^"]+)"' % tags[t], open(f, encoding='utf-8').read()))
        else:
            names |= {os.path.splitext(os.path.basename(f))[0] for f in glob.glob(d + '/%s*/*' % t)}
    defined[t] = names
lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Written by build/pin-ids.py: the ids that the holder classes in app.resources give. -->',
         '<resources>']
for holder, t in holders.items():
    src = open('src/main/java/app/resources/%s.java' % holder).read()
    for name, value in sorted(re.findall(r'\b(\w+)\s*=\s*(\d+);', src), key=lambda p: int(p[1])):
        if name in defined[t]:
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, name, int(value)))
lines.append('</resources>')
open('src/main/res/values/public.xml', 'w').write('\n'.join(lines) + '\n')
