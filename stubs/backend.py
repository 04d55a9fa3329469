#!/usr/bin/env python3
"""Stand-in for the app's sign-in backend, which can't be had here: a small HTTP server on 127.0.0.1.
Its users (password, whether they sign in with an OTP, profile) are in users.json beside it.
  POST /login      username, password -> FAILED, SUCCESS with a fresh apiToken and the profile,
                   or LOGINOTP with the profile; the OTP is "sent" by printing "OTP for USER: NNNNNN"
  POST /verifyotp  username, otp      -> SUCCESS with a fresh apiToken, or FAILED
  anything else                       -> 404
Usage: python3 stubs/backend.py [port]   (default 8080, AppConfig.BASE_URL's port; 0 takes a free one)
Prints "Listening on port N" when ready."""
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "users.json")) as f:
    USERS = json.load(f)
pending_otps = {}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        form = {key: values[0] for key, values in parse_qs(body).items()}
        username = form.get("username", "")
        user = USERS.get(username)
        if self.path == "/login":
            if user is None or form.get("password") != user["password"]:
                answer = {"statuscode": "FAILED", "status": "Invalid user name or password"}
            elif user["otp"]:
                pending_otps[username] = "%06d" % secrets.randbelow(1000000)
                print("OTP for %s: %s" % (username, pending_otps[username]), flush=True)
                answer = dict(user["profile"], statuscode="LOGINOTP", status="OTP sent to your mobile",
                              otpstatus="true")
            else:
                answer = dict(user["profile"], statuscode="SUCCESS", status="Login successful",
                              otpstatus="false", apiToken=secrets.token_hex(16))
        elif self.path == "/verifyotp":
            if username in pending_otps and pending_otps[username] == form.get("otp"):
                del pending_otps[username]
                answer = {"statuscode": "SUCCESS", "status": "OTP verified", "apiToken": secrets.token_hex(16)}
            else:
                answer = {"statuscode": "FAILED", "status": "Invalid OTP"}
        else:
            self.send_error(404)
            return
        data = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print("Listening on port %d" % server.server_port, flush=True)
    server.serve_forever()
