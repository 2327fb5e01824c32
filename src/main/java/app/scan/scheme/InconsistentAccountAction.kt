package app.scan.scheme
