#!/usr/bin/env bash
# Installs, idempotently, what the build, the tests and the desktop start need on this machine
# (Debian, run as root): Xvfb and xrandr, aapt with Android's framework resources, and on Arm
# (aarch64) the x86_64 JRE run under qemu-user, since libGDX 1.5.5 has natives for x86 only.
set -eu
X86_DIR=${X86_DIR:-/opt/mathballs-x86}
updated=
need() { for p in "$@"; do dpkg -s "$p" >/dev/null 2>&1 || return 0; done; return 1; }
install() {
  if need "$@"; then
    [ -n "$updated" ] || { apt-get update -qq; updated=1; }
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "$@" >/dev/null
  fi
}
install maven xvfb xauth x11-xserver-utils aapt android-framework-res
# What LWJGL and the JRE's AWT load for the desktop window, in the architecture of the JVM that runs it.
desktop_libs="libx11-6 libxext6 libxcursor1 libxrandr2 libxxf86vm1 libxrender1 libxi6 libxtst6 libgl1
  libgl1-mesa-dri libfreetype6 libharfbuzz0b libpng16-16 libjpeg62-turbo liblcms2-2 libgif7"
if [ "$(uname -m)" != aarch64 ]; then
  install $desktop_libs
else
  if ! dpkg --print-foreign-architectures | grep -qx amd64; then
    dpkg --add-architecture amd64; updated=
  fi
  install qemu-user libc6:amd64 zlib1g:amd64 libstdc++6:amd64 libgcc-s1:amd64 $(printf '%s:amd64 ' $desktop_libs)
  if [ ! -x "$X86_DIR/bin/java" ]; then
    # Never apt-get install openjdk-*:amd64 here: it would overwrite the machine's own Java.
    tmp=$(mktemp -d)
    (cd "$tmp" && apt-get download -qq openjdk-17-jre-headless:amd64 openjdk-17-jre:amd64)
    rm -rf "$X86_DIR.new"; mkdir -p "$X86_DIR.new/root" "$X86_DIR.new/bin"
    for deb in "$tmp"/*.deb; do dpkg-deb -x "$deb" "$X86_DIR.new/root"; done
    rm -rf "$tmp"
    jre="$X86_DIR.new/root/usr/lib/jvm/java-17-openjdk-amd64"
    # The JRE's links into /etc/java-17-openjdk get the extracted files instead.
    find "$jre" -type l | while read -r link; do
      target=$(readlink "$link")
      case "$target" in /etc/java-17-openjdk/*) rm "$link"; cp "$X86_DIR.new/root$target" "$link";; esac
    done
    cat > "$X86_DIR.new/bin/java" <<WRAP
#!/bin/sh
exec qemu-x86_64 $X86_DIR/root/usr/lib/jvm/java-17-openjdk-amd64/bin/java -Djdk.lang.Process.launchMechanism=VFORK "\$@"
WRAP
    chmod +x "$X86_DIR.new/bin/java"
    rm -rf "$X86_DIR"; mv "$X86_DIR.new" "$X86_DIR"
  fi
fi
