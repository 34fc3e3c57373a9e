#!/usr/bin/env python3
"""Packages src/main/res with aapt (v1) into target/resources.ap_, keeping R.java's ids.

R.java puts the anim type first (0x7f01....), but aapt v1 insists that type 1 is attr and aborts
("First type is not attr!"). So aapt builds a copy of res/ whose public.xml pins anim at the
unused type 0x0c, and the table is then renumbered: anim and attr trade type ids in resources.arsc
and in every reference held by the compiled XML files.
usage: aapt.py MANIFEST RES_DIR FRAMEWORK_APK OUT.ap_
"""
import os, re, shutil, struct, subprocess, sys, tempfile, zipfile

SPARE = 0x0c  # a type id R.java does not use


def renumber_refs(data):
    # Res_value {uint16 size=8; uint8 res0=0; uint8 dataType=1 (reference); uint32 data}
    pat = re.compile(rb'\x08\x00\x00\x01(..)' + bytes([SPARE, 0x7f]), re.S)
    return pat.sub(lambda m: b'\x08\x00\x00\x01' + m.group(1) + b'\x01\x7f', data)


def renumber_table(data):
    data = bytearray(renumber_refs(bytes(data)))
    # table header: type, headerSize, size, packageCount
    pos = struct.unpack_from('<H', data, 2)[0]
    end = len(data)
    while pos < end:
        ctype, hsize, csize = struct.unpack_from('<HHI', data, pos)
        if ctype == 0x0200:  # package
            type_strings = struct.unpack_from('<I', data, pos + 8 + 4 + 256)[0]
            # type names are looked up by id - 1: give index 0 the anim name
            sp = pos + type_strings
            count = struct.unpack_from('<I', data, sp + 8)[0]
            sh = struct.unpack_from('<H', data, sp + 2)[0]
            if count >= SPARE:
                i0, i1 = sp + sh, sp + sh + 4 * (SPARE - 1)
                a, b = data[i0:i0 + 4], data[i1:i1 + 4]
                data[i0:i0 + 4], data[i1:i1 + 4] = b, a
            sub = pos + hsize
            while sub < pos + csize:
                stype, shs, ssize = struct.unpack_from('<HHI', data, sub)
                if stype in (0x0201, 0x0202) and data[sub + 8] in (0x01, SPARE):
                    data[sub + 8] ^= 0x01 ^ SPARE  # anim and the (empty) attr type trade places
                sub += ssize
        pos += csize
    return bytes(data)


def main():
    manifest, res, framework, out = sys.argv[1:5]
    work = tempfile.mkdtemp()
    try:
        copy = os.path.join(work, 'res')
        shutil.copytree(res, copy)
        pub = os.path.join(copy, 'values', 'public.xml')
        if os.path.exists(pub):
            text = open(pub, encoding='utf-8').read()
            text = re.sub(r'(type="anim" name="\w+" id=")0x7f01', r'\g<1>0x7f%02x' % SPARE, text)
            open(pub, 'w', encoding='utf-8').write(text)
        raw = os.path.join(work, 'raw.ap_')
        subprocess.run(['aapt', 'package', '-f', '-M', manifest, '-S', copy, '-I', framework, '-F', raw],
                       check=True)
        with zipfile.ZipFile(raw) as zin, zipfile.ZipFile(out, 'w') as zout:
            for info in zin.infolist():
                data = zin.read(info.filename)
                if info.filename == 'resources.arsc':
                    data = renumber_table(data)
                elif info.filename.endswith('.xml'):
                    data = renumber_refs(data)
                zout.writestr(info, data)
    finally:
        shutil.rmtree(work)


if __name__ == '__main__':
    main()
