#!/usr/bin/env bash
# The servlet bridge as its users deploy it: Jetty (jetty-home) serves the web application /bridge, whose BridgeServlet
# (033) launches Equinox from the platform folder WEB-INF/{configuration,plugins}: config.ini, the Felix HTTP bridge,
# 034 (hands the bridge's servlet to BridgeServlet) and hello.jar, a bundle registering Hello.java on /hello through
# the OSGi servlet whiteboard. Usage: run.sh [port] (8080 by default), once 033 and 034 are installed
# (mvn -B -q -pl 034_proxy -am install -DskipTests). Ctrl-C stops Jetty.
set -euo pipefail
example=$(cd "$(dirname "$0")" && pwd)
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-*-jdk* | sort -V | tail -n 1)}
work=$(mktemp -d /tmp/servletbridge.XXXXXX); web=$work/base/webapps/bridge/WEB-INF
copy() { local dir=$1; shift; for artifact; do
  mvn -B -q -ntp dependency:copy -Dmdep.stripVersion=true -DoutputDirectory="$dir" -Dartifact="$artifact"; done; }
copy "$web/lib" com.dorlenex.oslc:033_servletbridge:1.0.0-SNAPSHOT org.eclipse.platform:org.eclipse.equinox.servletbridge:1.7.0 \
  javax.servlet:javax.servlet-api:4.0.1
copy "$web/plugins" org.eclipse.platform:org.eclipse.osgi:3.25.0 org.apache.felix:org.apache.felix.http.bridge:5.1.8 \
  javax.servlet:javax.servlet-api:4.0.1 org.slf4j:slf4j-api:1.7.36 org.slf4j:slf4j-simple:1.7.36 com.dorlenex.oslc:034_proxy:1.0.0-SNAPSHOT
copy "$work" org.eclipse.jetty:jetty-home:12.1.12:tar.gz
tar -xzf "$work/jetty-home.tar.gz" -C "$work"; jetty=$work/jetty-home-12.1.12
mkdir -p "$web/configuration" "$work/hello"; cp "$example/web.xml" "$web"; cp "$example/config.ini" "$web/configuration"
"$JAVA_HOME/bin/javac" -d "$work/hello" -cp "$web/plugins/org.eclipse.osgi.jar:$jetty/lib/jakarta.servlet-api-6.0.0.jar" "$example/Hello.java"
printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: hello\nBundle-Activator: Hello\nImport-Package: jakarta.servlet, jakarta.servlet.http, org.osgi.framework\n' >"$work/hello.mf"
"$JAVA_HOME/bin/jar" --create --file "$web/plugins/hello.jar" --manifest "$work/hello.mf" -C "$work/hello" .
cd "$work/base"
"$JAVA_HOME/bin/java" -jar "$jetty/start.jar" --add-modules=http,ee10-deploy
exec "$JAVA_HOME/bin/java" -jar "$jetty/start.jar" jetty.http.port="${1:-8080}"
