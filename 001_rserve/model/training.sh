#!/bin/sh
# Prints the training table: ten synthetic calls a species (sox, 250 kHz), start and end frequency
# and duration each varied by up to 5 %, measured by the runner's inspect job with part 020_bat.
# From the project's folder, after the build: sh 001_rserve/model/training.sh > 001_rserve/model/training.csv
set -eu
wav=$(mktemp --suffix=.wav)
echo species,StartFrequency,EndFrequency,PeakFrequency,Duration
awk 'BEGIN { srand(1); split("Pipistrellus_pipistrellus_X 80 40 4 Eptesicus_serotinus_X 50 25 8 Myotis_daubentonii_X 110 60 3", s)
    for (i = 1; i < 12; i += 4) for (n = 0; n < 10; n++)
        print s[i], int(s[i + 1] * (950 + rand() * 100)), int(s[i + 2] * (950 + rand() * 100)), s[i + 3] * (0.95 + rand() / 10) / 1000 }' |
while read -r species start end seconds; do
    half=$(awk "BEGIN { print $seconds / 2 }")
    sox -r 250000 -n -b 16 -c 1 "$wav" synth "$seconds" sine "$start-$end" fade q "$half" "$seconds" "$half" vol 0.8 pad 0.005 0.005
    java -cp "stubs/target/classes:$(cat stubs/target/classpath.txt)" ch.wsl.batscope4.runner.Runner 020_bat inspect "$wav" 2>/dev/null |
        awk -F= -v species="$species" '{ f[$1] = $2 } END { printf "%s,%.3f,%.3f,%.3f,%.3f\n", species, f["StartFrequency"], f["EndFrequency"], f["PeakFrequency"], f["Duration"] }'
done
rm "$wav"
