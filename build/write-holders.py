#!/usr/bin/env python3
"""Writes the holder classes in app.resources that no first-commit file holds (Id, Layout,
DrawableRes, AttrRes, StyleResources, ColorResources, Anim), each field taken from the generated R,
with the names that the sources in the build use: python3 build/write-holders.py"""
import re,glob,os
top=os.path.join(os.path.dirname(os.path.abspath(__file__)),'..')
root=top+'/src/main/java/'
pom=open(top+'/pom.xml').read()
excl=set(re.findall(r'<exclude>([^<]+)</exclude>',pom))
files=[f for f in glob.glob(root+'**/*.java',recursive=True) if os.path.relpath(f,root) not in excl and '/app/resources/' not in f]
files+=glob.glob(top+'/stubs/**/*.java',recursive=True)
H={'Id':('id','View ids'),'Layout':('layout','Layout ids'),'DrawableRes':('drawable','Drawable ids'),'AttrRes':('attr','Theme attribute ids'),
   'StyleResources':('style','Style ids'),'ColorResources':('color','Colour ids'),'Anim':('anim','Animation ids')}
used={h:set() for h in H}
for f in files:
    s=open(f).read()
    for h in H:
        used[h]|=set(re.findall(r'(?<![\w])(?:app\.resources\.)?'+h+r'\.([a-zA-Z_][a-zA-Z0-9_]*)',s))
for h,(t,doc) in H.items():
    p=root+'app/resources/'+h+'.java'
    if not used[h]:
        if os.path.exists(p): os.remove(p)
        continue
    L=['package app.resources;','','import dictionary.base.app.R;','',f'/** {doc}, from the generated R. */',f'public final class {h} {{']
    for n in sorted(used[h]): L.append(f'    public static final int {n} = R.{t}.{n};')
    L.append('}')
    open(p,'w').write('\n'.join(L)+'\n')
    print(h,len(used[h]))
