#!/bin/bash
# Starts and stops the stand-ins for the app's servers on loopback: the web server stand-in
# (WasStub.java, seeded from seed.txt, 127.0.0.1:80) and Debian's prosody as the XMPP server
# (prosody.cfg.lua, 127.0.0.1:5222, one account per seed user: name = seq, password = the user's).
# It also installs what the app's build needs from Debian (aapt, android-framework-res), and runs the
# README's two commands: `test` (every test, against the stand-ins) and `launch` (the app from its launcher),
# with bin/ (a stand-in for the device's logcat tool) on the PATH.
# Usage (as root): stubs/run.sh install | start | stop | test | launch [seconds [e-mail password]]   Logs and state: /tmp/otstub
set -e
D=$(cd "$(dirname "$0")" && pwd)
RUN=/tmp/otstub
CFG=$RUN/prosody.cfg.lua

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

case "$1" in
install)
    if ! command -v prosody >/dev/null || ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
        apt-get update -q
        DEBIAN_FRONTEND=noninteractive apt-get install -y -q prosody aapt android-framework-res
        # the package's own instance (default config) would hold port 5222
        service prosody stop >/dev/null 2>&1 || { [ -s /run/prosody/prosody.pid ] && kill "$(cat /run/prosody/prosody.pid)"; } || true
    fi
    command -v java >/dev/null || { echo "a JDK (17+) is needed" >&2; exit 1; } ;;
start)
    bash "$0" install
    bash "$0" stop
    rm -rf "$RUN/prosody-data"
    mkdir -p "$RUN/prosody-data" "$RUN/certs"
    cp "$D/prosody.cfg.lua" "$CFG"
    chown -R prosody:prosody "$RUN"
    IFS='|' read -r _ xdomain _ _ xuser xpw < <(grep '^xmpp|' "$D/seed.txt")
    reg() { runuser -u prosody -- prosodyctl --config "$CFG" register "$1" "$xdomain" "$2" >/dev/null 2>&1; }
    grep '^user|' "$D/seed.txt" | while IFS='|' read -r _ seq _ pw _; do reg "$seq" "$pw"; done
    reg "$xuser" "$xpw"
    setsid runuser -u prosody -- prosody --config "$CFG" >"$RUN/prosody.out" 2>&1 < /dev/null &
    setsid java "$D/WasStub.java" "$D/seed.txt" >"$RUN/was.log" 2>&1 < /dev/null &
    echo $! > "$RUN/was.pid"
    for i in $(seq 120); do
        listening 80 && listening 5222 && { echo "stand-ins up: http://localhost:80 (web), localhost:5222 (xmpp)"; exit 0; }
        sleep 0.5
    done
    echo "stand-ins did not start; see $RUN/was.log, $RUN/prosody.log" >&2; exit 1 ;;
stop)
    pids=$(cat "$RUN/was.pid" "$RUN/prosody.pid" 2>/dev/null || true)
    for p in $pids; do kill "$p" 2>/dev/null || true; done
    for i in $(seq 40); do
        alive=""; for p in $pids; do kill -0 "$p" 2>/dev/null && alive=1; done
        [ -z "$alive" ] && break; sleep 0.25
    done
    rm -f "$RUN/was.pid" "$RUN/prosody.pid" ;;
test|launch)
    bash "$0" start
    rc=0
    cd "$D/.."
    export PATH="$D/bin:$PATH"    # bin/logcat: the device's logcat tool, which ErrorLogUtil runs
    if [ "$1" = test ]; then mvn -B test || rc=$?
    else mvn -B test -Dtest=Launcher -Dlaunch.seconds="${2:-12}" ${3:+-Dlaunch.email="$3" -Dlaunch.password="$4"} \
            -Dsurefire.failIfNoSpecifiedTests=false || rc=$?
        ls target/screens; fi
    bash "$0" stop
    exit $rc ;;
*)
    echo "usage: $0 install|start|stop|test|launch [seconds [e-mail password]]" >&2; exit 2 ;;
esac
