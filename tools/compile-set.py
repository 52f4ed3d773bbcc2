#!/usr/bin/env python3
"""Stage the compile set: every file of src/main/java except those named in tools/compile-excludes.txt
(one path per line, relative to src/main/java, sorted; '#' starts a comment) is linked into
target/compile-src, which the build compiles (Kotlin, then javac).

  python3 tools/compile-set.py
"""
import os, shutil

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src', 'main', 'java')
OUT = os.path.join(ROOT, 'target', 'compile-src')
LIST = os.path.join(ROOT, 'tools', 'compile-excludes.txt')

excluded = set()
if os.path.exists(LIST):
    for line in open(LIST, encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line:
            excluded.add(line)
if os.path.isdir(OUT):
    shutil.rmtree(OUT)
kept = 0
for dirpath, _, files in os.walk(SRC):
    for fn in files:
        rel = os.path.relpath(os.path.join(dirpath, fn), SRC)
        if rel in excluded:
            continue
        dst = os.path.join(OUT, rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        os.symlink(os.path.join(dirpath, fn), dst)
        kept += 1
print(f'compile-set: {kept} files staged, {len(excluded)} excluded')
