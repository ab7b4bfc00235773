#!/usr/bin/env python3
"""Points the support-library class names in compiled classes at their androidx names (what an
Android build's Jetifier does for a library built on the old support library).
Usage: jetify.py DIR... (rewrites every .class file under each DIR in place)."""
import os
import struct
import sys

NAMES = [(b"android/support/v4/view/", b"androidx/core/view/"),
         (b"android/support/v4/widget/", b"androidx/core/widget/"),
         (b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView")]
# constant pool entry sizes after the tag byte (tag 1, Utf8, has its own length)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            size = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + size]
            for old, new in NAMES:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + size
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b"".join(out)


for top in sys.argv[1:]:
    for folder, _, files in os.walk(top):
        for name in files:
            if name.endswith(".class"):
                path = os.path.join(folder, name)
                with open(path, "rb") as f:
                    data = f.read()
                with open(path, "wb") as f:
                    f.write(jetify(data))
