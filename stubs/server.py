#!/usr/bin/env python3
"""Stand-in for the app's notification server (rpcsrv/server.php), which cannot be had here.

A JSON-RPC 2.0 server on loopback, in the shapes JSONRPCClient uses: a POST of
{"jsonrpc": "2.0", "method": "master.checkNotificationsMobile", "params": {...}, "id": 1}
is answered {"jsonrpc": "2.0", "result": [...], "id": 1}, the result being the notifications
({"id", "usuario_envia", "mensaje"}) in the data file, read anew at each call. An unknown
method or function gets an error reply.

Usage: python3 stubs/server.py PORT [DATA_FILE]   (DATA_FILE defaults to stubs/notifications.json)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'notifications.json')


def check_notifications_mobile():
    with open(DATA, encoding='utf-8') as f:
        return json.load(f)


FUNCTIONS = {'master': {'checkNotificationsMobile': check_notifications_mobile}}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        method, _, func = request.get('method', '').partition('.')
        call = FUNCTIONS.get(method, {}).get(func)
        reply = {'jsonrpc': '2.0', 'id': request.get('id')}
        if call is None:
            reply['error'] = {'code': -32601, 'message': 'Method not found: ' + request.get('method', '')}
        else:
            reply['result'] = call()
        body = json.dumps(reply).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
