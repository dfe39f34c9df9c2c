#!/bin/sh
# Stand-in for external.bat running com0com's setupc, the Windows driver of virtual serial port
# pairs, as sk.tallemex.api.virtualport.VirtualPairApi calls it from the program's folder:
#   external/external.bat "<tool folder>" "<working folder>" setupc list|install PortName=A PortName=B|remove N
# A pair is a pty pair made by socat, its ends linked as <working folder>/A and /B; the pairs are
# listed in <working folder>/external/com0com.pairs as "id portA portB pid".
work=$(printf '%s' "$2" | tr -d '"')
pairs="$work/external/com0com.pairs"
touch "$pairs"
case "$4" in
list)
	while read -r id a b pid; do
		echo "       CNCA$id PortName=$a"
		echo "       CNCB$id PortName=$b"
	done < "$pairs"
	;;
install)
	a=$(printf '%s' "$5" | tr -d '"' | sed 's/^PortName=//')
	b=$(printf '%s' "$6" | tr -d '"' | sed 's/^PortName=//')
	id=0
	while grep -q "^$id " "$pairs"; do id=$((id + 1)); done
	socat "pty,raw,echo=0,link=$work/$a" "pty,raw,echo=0,link=$work/$b" >/dev/null 2>&1 &
	echo "$id $a $b $!" >> "$pairs"
	i=0
	while [ ! -e "$work/$b" ] && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
	;;
remove)
	pid=$(awk -v id="$5" '$1 == id { print $4 }' "$pairs")
	[ -n "$pid" ] && kill "$pid"
	awk -v id="$5" '$1 != id' "$pairs" > "$pairs.new" && mv "$pairs.new" "$pairs"
	;;
esac
