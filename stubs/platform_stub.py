#!/usr/bin/env python3
"""A stand-in for the platform's discovery, authentication and email services.

It is not the real platform: it answers, on one loopback port, the three calls that the library makes,
in the ApiResponse JSON that the library's clients read ({"header": {...}, "body": ...}):

  POST /infrastructure/get-service-info              the host and port of a named service
  POST /authentication/internal-services/register-authority   keeps and prints a declared authority
  POST /email/send                                   appends the message as one JSON line to the outbox

Standard library only. Run: python3 stubs/platform_stub.py --port 8099 [--outbox FILE] [--service NAME=HOST:PORT ...]
"""
import argparse
import base64
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def answer(status, code, message, body, body_type):
    header = {"http_status_code": status, "code": code, "message": message,
              "request_id": None, "parent_request_id": None, "body_type": body_type}
    return status, {"header": header, "body": body}


def failure(status, code, message):
    return answer(status, code, message, {"code": code, "http_status_code": status, "message": message,
                                          "request_id": None, "parent_request_id": None}, "FailureInfoDTO")


def success(body, body_type="AtomicValueDTO"):
    return answer(200, "ok", "The operation completed successfully.", body, body_type)


def token_claims(token):
    """The claims of a JWT's payload, read without checking its signature (only to show who sent it)."""
    try:
        payload = token.split(".")[1]
        return json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
    except (IndexError, ValueError):
        return {}


class Platform:
    def __init__(self, services, outbox):
        self.services = services
        self.outbox = outbox
        self.authorities = {}
        self.lock = threading.Lock()

    def handle(self, path, headers, request):
        if path == "/infrastructure/get-service-info":
            name = request.get("service_name")
            if name not in self.services:
                return failure(404, "err_service_not_found", "The service %s is not known." % name)
            host, port = self.services[name]
            return success({"host": host, "port": port}, "ServiceConnectionDetailsResponse")

        if path not in ("/authentication/internal-services/register-authority", "/email/send"):
            return failure(404, "err_api_resource_not_found", "Unable to find resource at path %s." % path)

        authorization = headers.get("Authorization") or ""
        signed = authorization.startswith("Bearer ") and len(authorization) > len("Bearer ")

        if path == "/email/send":
            if not signed or not request.get("recipient") or not request.get("subject"):
                return failure(400, "err_api_invalid_data", "The message needs a Bearer token, a recipient and a subject.")
            with self.lock, open(self.outbox, "a", encoding="utf-8") as outbox:
                outbox.write(json.dumps(request) + "\n")
            return success({"value": True})

        if not signed:
            return failure(403, "err_acl_access_denied", "A Bearer authorization token is required.")
        if not request.get("uuid") or not request.get("authority"):
            return failure(400, "err_api_invalid_data", "The authority needs a uuid and an authority.")
        with self.lock:
            self.authorities[request["uuid"]] = request
        claims = token_claims(authorization[len("Bearer "):])
        print("registered authority %s (%s) from %s, inter-service token: %s"
              % (request["authority"], request["uuid"], claims.get("sub"), claims.get("is_inter_service_call") is True),
              flush=True)
        return success({"value": True})


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the platform's discovery, authentication and email services.")
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--outbox", default="outbox.jsonl", help="the file that sent emails are appended to")
    parser.add_argument("--service", action="append", default=[], metavar="NAME=HOST:PORT",
                        help="a discovery entry; authentication-service and email-service default to this stand-in")
    args = parser.parse_args()

    services = {"authentication-service": ("127.0.0.1", args.port), "email-service": ("127.0.0.1", args.port)}
    for entry in args.service:
        name, address = entry.split("=", 1)
        host, port = address.rsplit(":", 1)
        services[name] = (host, int(port))
    platform = Platform(services, args.outbox)

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            try:
                request = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
            except ValueError:
                request = None
            if isinstance(request, dict):
                status, response = platform.handle(self.path, self.headers, request)
            else:
                status, response = failure(400, "err_api_invalid_data", "The body is not a JSON object.")
            content = json.dumps(response).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(content)))
            self.end_headers()
            self.wfile.write(content)

        def log_message(self, format, *args):
            pass

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("platform stand-in listening on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
