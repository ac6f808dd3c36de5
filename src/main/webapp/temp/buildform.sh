#!/bin/sh
# Compiles the generated form bean $1/UserPageForm.java into the running app;
# $1 is the app's temp folder, beside WEB-INF.
web="$1/../WEB-INF"
javac -nowarn -cp "$web/classes:$web/lib/*" -d "$web/classes" "$1/UserPageForm.java" 2>&1
