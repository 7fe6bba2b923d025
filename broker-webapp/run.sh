#!/usr/bin/env bash
# Starts on this machine, from the root of the checkout: a throwaway PostgreSQL cluster (port 55433), the Jira Cloud
# stand-in (stubs/jira-cloud, port 8090, its sample data unless JIRA_CLOUD_DATA names a file) and the broker
# (http://localhost:8080/oslc-connect-jira) with broker-webapp/conf/broker.properties. Ctrl-C stops all three.
# Needs the parts installed (mvn -B install, or at least: mvn -B -pl broker-webapp -am install -DskipTests).
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-*-jdk* | sort -V | tail -n 1)}
java=$JAVA_HOME/bin/java
work=$(mktemp -d /tmp/broker-webapp.XXXXXX)
chmod 755 "$work"
stub=stubs/jira-cloud/target/stub-jira-cloud-1.0.0-SNAPSHOT-all.jar
[ -f "$stub" ] || mvn -B -q -f stubs/jira-cloud/pom.xml package -DskipTests
[ -d broker-webapp/target/classes/com ] || mvn -B -q -f broker-webapp/pom.xml compile
mvn -B -q -f broker-webapp/pom.xml dependency:build-classpath -Dmdep.outputFile="$work/classpath" >/dev/null

pids=()
cleanup() {
  for pid in "${pids[@]}"; do kill "$pid" 2>/dev/null || true; done
  wait 2>/dev/null || true
  broker-webapp/db.sh stop "$work/db"
  rm -rf "$work"
}
trap cleanup EXIT INT TERM

broker-webapp/db.sh start "$work/db" 55433
"$java" -jar "$stub" --port 8090 --key "$work/forge-signing-key.json" ${JIRA_CLOUD_DATA:+--data "$JIRA_CLOUD_DATA"} \
  >"$work/jira-cloud.log" 2>&1 &
pids+=($!)
echo "Jira Cloud stand-in: http://localhost:8090 (log $work/jira-cloud.log); mint a Forge token with:"
echo "  $java -cp $stub com.dorlenex.oslc.stub.jira_cloud.ForgeTokens --key $work/forge-signing-key.json [--system-token]"
echo "Broker log: $work/broker.log"
"$java" -Dbroker.log.dir="$work" -cp "broker-webapp/target/classes:$(cat "$work/classpath")" com.dorlenex.oslc.app.jira_cloud.webapp.BrokerWebApp \
  broker-webapp/conf/broker.properties &
pids+=($!)
wait "${pids[-1]}"
