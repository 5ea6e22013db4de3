#!/usr/bin/env python3
"""Plain manifest merge for Robolectric (build/prepare.sh): the app's manifest, plus each library's
uses-permission and <application> components (activity, service, receiver, provider, meta-data).
A component the app already declares under the same name gets the library's missing children
(meta-data, intent-filter) added; ${applicationId} becomes the app's package. Prints the result."""
import sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
T = '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', T[1:-1])

app = ET.parse(sys.argv[1]).getroot()
pkg = app.get('package')
application = app.find('application')
if application is None:
    application = ET.SubElement(app, 'application')


def key(e):
    return e.tag, e.get(A + 'name')


def merge_children(dst, src):
    have = {key(c) for c in dst}
    for c in src:
        if c.get(T + 'node') == 'remove':
            continue
        if c.tag == 'intent-filter' or key(c) not in have:
            dst.append(c)
            have.add(key(c))


for path in sys.argv[2:]:
    lib = ET.parse(path).getroot()
    merge_children(app, [e for e in lib if e.tag == 'uses-permission'])
    lapp = lib.find('application')
    if lapp is None:
        continue
    mine = {key(c): c for c in application}
    for c in lapp:
        if c.get(T + 'node') == 'remove':
            continue
        if key(c) in mine:
            merge_children(mine[key(c)], list(c))
        else:
            application.append(c)
            mine[key(c)] = c

text = ET.tostring(app, encoding='unicode').replace('${applicationId}', pkg)
print('<?xml version="1.0" encoding="utf-8"?>\n' + text)
