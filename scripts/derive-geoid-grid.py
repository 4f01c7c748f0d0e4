#!/usr/bin/env python3
"""Derives src/main/res/raw/geoid_grid, the coarse geoid grid GeoidDG reads.

Source: /usr/share/proj/egm96_15.gtx from Debian's proj-data package (EGM96 geoid heights above the
WGS84 ellipsoid on a 15' grid). GTX layout: a big-endian header of 4 doubles (lower-left latitude,
lower-left longitude, latitude step, longitude step) and 2 ints (rows, columns), then rows * columns
big-endian float32 heights in metres, rows south to north, columns west to east.

Output: the heights at every whole degree, as big-endian int16 centimetres, 181 rows (latitude -90
to 90) of 361 columns (longitude -180 to 180; the last column repeats the first), no header.

Usage: python3 scripts/derive-geoid-grid.py [source.gtx] [output]
"""
import struct
import sys

src = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/proj/egm96_15.gtx"
out = sys.argv[2] if len(sys.argv) > 2 else "src/main/res/raw/geoid_grid"

with open(src, "rb") as f:
    data = f.read()
lat0, lon0, dlat, dlon, rows, cols = struct.unpack(">4d2i", data[:40])
heights = struct.unpack(">%df" % (rows * cols), data[40:40 + 4 * rows * cols])


def height(lat, lon):
    row = round((lat - lat0) / dlat)
    col = round(((lon - lon0) % 360) / dlon) % cols
    return heights[row * cols + col]


grid = [round(height(lat, lon) * 100) for lat in range(-90, 91) for lon in range(-180, 181)]
with open(out, "wb") as f:
    f.write(struct.pack(">%dh" % len(grid), *grid))
