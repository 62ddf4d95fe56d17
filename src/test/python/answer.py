#!/usr/bin/env python3
"""For the tests: an HTTPS server that answers every request with one fixed body (status 200), over the
backend stand-in's certificate, so that a test can give the app a reply the stand-in never gives.

usage: answer.py --address 127.0.0.1 --dir target/stubs --body '{"ok": true}'
"""
import argparse
import os
import ssl
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

parser = argparse.ArgumentParser()
parser.add_argument('--address', required=True)
parser.add_argument('--dir', required=True)
parser.add_argument('--body', required=True)
options = parser.parse_args()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def answer(self):
        self.rfile.read(int(self.headers.get('Content-Length') or 0))
        out = options.body.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)
        print('%s %s -> 200 %s' % (self.command, self.path, options.body), flush=True)

    do_GET = do_POST = answer

    def log_message(self, format, *args):
        pass


context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(options.dir, 'cert.pem'), os.path.join(options.dir, 'key.pem'))
server = ThreadingHTTPServer((options.address, 443), Handler)
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
