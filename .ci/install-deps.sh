#!/bin/sh
# Debian packages that the Maven build calls (gen-res.sh): aapt, the API-29 framework-res.apk it links against, unzip.
# Installed only where missing.
set -e
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi
