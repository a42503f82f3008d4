#!/usr/bin/env python3
"""Stand-in for the Claude Messages API (POST /v1/messages), for trying the app on this machine.

It is not the real service and judges no photo: it checks each request as the API would and
answers in the API's reply shape with a verdict built from what it received (no glasses, confidence
0, and reasoning that states the JPEG's size, its byte count and the prompt's first words).

    python3 stubs/messages_api_stub.py PORT [--rate-limit N] [--delay-ms D]

--rate-limit N answers 429 once more than N requests came within a minute; --delay-ms D waits D ms
before each reply (past the app's read timeout, the app shows its timeout screen).
"""
import argparse, base64, binascii, json, time
from collections import deque
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def jpeg_size(data):
    """Width and height from a JPEG's start-of-frame marker, or None."""
    if data[:2] != b"\xff\xd8":
        return None
    i = 2
    while i + 9 < len(data):
        if data[i] != 0xFF:
            return None
        marker, length = data[i + 1], int.from_bytes(data[i + 2:i + 4], "big")
        if 0xC0 <= marker <= 0xCF and marker not in (0xC4, 0xC8, 0xCC):
            return int.from_bytes(data[i + 7:i + 9], "big"), int.from_bytes(data[i + 5:i + 7], "big")
        i += 2 + length
    return None


class Handler(BaseHTTPRequestHandler):
    recent = deque()

    def answer(self, status, body):
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("content-type", "application/json")
        self.send_header("content-length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def error(self, status, kind, message):
        self.answer(status, {"type": "error", "error": {"type": kind, "message": message}})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("content-length", 0)))
        if self.path != "/v1/messages":
            return self.error(404, "not_found_error", "Not found")
        if not self.headers.get("x-api-key"):
            return self.error(401, "authentication_error", "x-api-key header is required")
        now = time.monotonic()
        while self.recent and now - self.recent[0] > 60:
            self.recent.popleft()
        self.recent.append(now)
        if self.server.rate_limit is not None and len(self.recent) > self.server.rate_limit:
            return self.error(429, "rate_limit_error", "Too many requests this minute")
        try:
            request = json.loads(body)
            blocks = request["messages"][0]["content"]
            image = next(b for b in blocks if b["type"] == "image")["source"]
            prompt = next(b for b in blocks if b["type"] == "text")["text"]
            photo = base64.b64decode(image["data"], validate=True)
            size = jpeg_size(photo)
            if image["type"] != "base64" or image["media_type"] != "image/jpeg" or size is None:
                raise ValueError
        except (ValueError, KeyError, IndexError, TypeError, StopIteration, binascii.Error):
            return self.error(400, "invalid_request_error", "Expected a base64 JPEG image block and a text block")
        time.sleep(self.server.delay_ms / 1000)
        verdict = {
            "glasses_detected": False, "is_smart_glasses": False, "model": None, "confidence": 0,
            "reasoning": "Stand-in server, nothing judged. Received a %dx%d JPEG of %d bytes; prompt begins: %s"
                         % (size[0], size[1], len(photo), " ".join(prompt.split()[:8])),
            "product_url": None,
        }
        self.answer(200, {
            "id": "msg_stub_%d" % int(now * 1000), "type": "message", "role": "assistant",
            "model": request.get("model"), "stop_reason": "end_turn",
            "content": [{"type": "text", "text": json.dumps(verdict)}],
        })


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description="Stand-in for the Claude Messages API")
    parser.add_argument("port", type=int)
    parser.add_argument("--rate-limit", type=int, default=None)
    parser.add_argument("--delay-ms", type=int, default=0)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.rate_limit, server.delay_ms = args.rate_limit, args.delay_ms
    print("Messages API stand-in on http://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()
