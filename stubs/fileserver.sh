#!/usr/bin/env bash
# Stand-in for the file server fileserver.example: Debian's Samba on 127.0.0.1:445 (SMB1, as
# jcifs 1.3.17 speaks), sharing logshare and rzptnas from folders under target/fileserver, with the
# share user of src/main/resources/logConfig.properties. Run from the project's root, as root.
set -euo pipefail
dir="$(pwd)/target/fileserver"
conf="$dir/smb.conf"
setting() { sed -n "s/^$1=//p" src/main/resources/logConfig.properties; }
command -v smbd >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y samba; }
mkdir -p "$dir"/{logshare,rzptnas,private,lock,state,cache,run,ncalrpc}
cat > "$conf" <<CONF
[global]
	server min protocol = NT1
	interfaces = 127.0.0.1
	bind interfaces only = yes
	smb ports = 445
	disable netbios = yes
	load printers = no
	private dir = $dir/private
	lock directory = $dir/lock
	state directory = $dir/state
	cache directory = $dir/cache
	pid directory = $dir/run
	ncalrpc dir = $dir/ncalrpc
	log file = $dir/smbd.log
[logshare]
	path = $dir/logshare
	read only = no
[rzptnas]
	path = $dir/rzptnas
	read only = no
CONF
pass="$(setting smbPassword)"
printf '%s\n%s\n' "$pass" "$pass" | smbpasswd -c "$conf" -a -s "$(setting smbUserName)" >/dev/null
if ! (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then
	smbd -s "$conf" -D
	for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && break; sleep 0.2; done
fi
