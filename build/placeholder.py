#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape (circle, square or bar) in one colour.
usage: placeholder.py OUT.png RRGGBB [circle|square|bar] [size]"""
import struct, sys, zlib
out, rgb = sys.argv[1], bytes.fromhex(sys.argv[2])
shape = sys.argv[3] if len(sys.argv) > 3 else "circle"
n = int(sys.argv[4]) if len(sys.argv) > 4 else 48
w, h = (n, 2) if shape == "bar" else (n, n)
rows = []
for y in range(h):
    row = bytearray([0])
    for x in range(w):
        inside = shape != "circle" or (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (w / 2 - 2) ** 2
        row += rgb + bytes([255 if inside else 0])
    rows.append(bytes(row))
def chunk(t, d):
    return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
open(out, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                      + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))
