#!/usr/bin/env bash
# Installs the Debian packages the build calls: aapt (R.java and the resource apk),
# android-framework-res (the framework aapt links against) and unzip (the AARs).
set -euo pipefail
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null; then
  exit 0
fi
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res unzip
