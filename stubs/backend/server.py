#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had.

A small HTTPS server that answers the paths of the app's Api.java, whatever host of the code they are
sent to. It keeps its state (patients, OTPs, tokens, ...) in memory and reads its reference data from
data.json. Replies keep the envelope the app parses: {"ok": ..., "message": ..., "data": ...}.
Each area of the app adds its endpoints in its own module, imported at the bottom of this file.

usage: server.py --address 127.0.0.1 --dir target/stubs [--data data.json]
       (start.sh makes the certificate, trust store and hosts file in --dir first)
"""
import argparse
import json
import os
import re
import secrets
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = {}
ROUTES = []
LOCK = threading.Lock()

# the in-memory state: patients by id number, and the id number each access token belongs to
patients = {}
tokens = {}


def log(message):
    print(message, flush=True)


def route(method, pattern):
    """Registers a handler for METHOD and a path pattern (a regular expression, without the leading /)."""
    def register(handler):
        ROUTES.append((method, re.compile(pattern), handler))
        return handler
    return register


def reply(ok, message='', data=None, status=200):
    return status, {'ok': ok, 'message': message, 'data': data}


def text(holder, english, arabic):
    """The message in the language of the patient (or of the request body) it is for."""
    return arabic if holder.get('language') == 'ar' else english


def issue_token(patient):
    token = secrets.token_hex(20)
    tokens[token] = patient['id_number']
    return token


def authorized(handler):
    """Gives the handler the patient whose token came in the Authorization header, or refuses the call."""
    def check(request):
        patient = patients.get(tokens.get(request.headers.get('Authorization')))
        if patient is None:
            return reply(False, 'Unauthenticated', status=401)
        return handler(request, patient)
    return check


def version(text):
    return tuple(int(part) for part in re.findall(r'\d+', str(text)))


def needs_update(version_number):
    return version(version_number) < version(DATA['current_version'])


class Request:
    def __init__(self, method, path, query, headers, body, match):
        self.method, self.path, self.query, self.headers, self.body, self.match = method, path, query, headers, body, match


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        self.answer('GET')

    def do_POST(self):
        self.answer('POST')

    def answer(self, method):
        url = urlsplit(self.path)
        path = url.path.lstrip('/')
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        try:
            if 'form-urlencoded' in (self.headers.get('Content-Type') or ''):
                body = dict(parse_qsl(raw))
            else:
                body = json.loads(raw) if raw.strip() else {}
        except ValueError:
            body = {}
        status, payload = 404, {'ok': False, 'message': 'Not found: ' + path, 'data': None}
        for route_method, pattern, handler in ROUTES:
            match = pattern.fullmatch(path)
            if route_method == method and match:
                with LOCK:
                    status, payload = handler(Request(method, path, dict(parse_qsl(url.query)), self.headers, body, match))
                break
        out = json.dumps(payload, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)
        log('%s %s %s -> %d %s' % (self.headers.get('Host'), method, self.path, status, out.decode('utf-8')[:300]))

    def log_message(self, format, *args):
        pass


@route('POST', 'Common/configuration')
def configuration(request):
    return reply(True, 'ok', {'needs_update': needs_update(request.body.get('version_number'))})


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--address', default='127.0.0.1')
    parser.add_argument('--port', type=int, default=443)
    parser.add_argument('--dir', required=True, help='where start.sh wrote cert.pem and key.pem')
    parser.add_argument('--data', default=os.path.join(HERE, 'data.json'))
    options = parser.parse_args()
    with open(options.data, encoding='utf-8') as data:
        DATA.update(json.load(data))
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(options.dir, 'cert.pem'), os.path.join(options.dir, 'key.pem'))
    server = ThreadingHTTPServer((options.address, options.port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    log('backend stand-in listening on https://%s:%d' % (options.address, options.port))
    server.serve_forever()


sys.modules.setdefault('server', sys.modules[__name__])
# each area's endpoints (they import this module as `server`)
import auth, dashboard, appointments, contacts, bracelet  # noqa: E402,F401

if __name__ == '__main__':
    main()
