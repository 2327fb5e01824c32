#!/usr/bin/env python3
"""Reads a Maven log (stdin) and prints the compile errors by file: Kotlin's first, then Java's.
Usage: mvn -B -Pall compile 2>&1 | python3 tools/errors_by_file.py"""
import collections, os, re, sys

root = os.getcwd() + '/'
KOTLIN = re.compile(r'^\[ERROR\] file://(\S+?\.kt):(\d+):(\d+) (.*)$')
JAVA = re.compile(r'^\[ERROR\] (/\S+?\.java):\[(\d+),(\d+)\] (.*)$')
found = {'Kotlin': collections.defaultdict(list), 'Java': collections.defaultdict(list)}
last = None
for line in sys.stdin:
    line = line.rstrip('\n')
    if last and line.startswith('  symbol:'):
        # javac names the missing symbol on the next line
        last[-1] = (last[-1][0], last[-1][1], last[-1][2] + ' (' + ' '.join(line.split()[1:]) + ')')
        continue
    last = None
    for lang, pattern in (('Kotlin', KOTLIN), ('Java', JAVA)):
        m = pattern.match(line)
        if m:
            path, row, col, text = m.groups()
            errors = found[lang][path.replace(root, '')]
            if (row, col, text) not in errors:
                errors.append((row, col, text))
                last = errors
for lang, files in found.items():
    print(f'== {lang}: {sum(map(len, files.values()))} errors in {len(files)} files')
    for path in sorted(files):
        print(f'{path} ({len(files[path])})')
        for row, col, text in files[path]:
            print(f'  {row}:{col} {text}')
