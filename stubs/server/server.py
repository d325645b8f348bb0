#!/usr/bin/env python3
"""Local stand-in for the three servers the app talks to (Python 3 standard library only):

  1. the AI messages API (Anthropic Messages API shape): POST /v1/messages; GET/HEAD on any other path
     answers with a Date header, which the app reads as the server's clock;
  2. the IP-reputation backend: POST /v1/ip/reputation {"ip": "..."} -> IPQS-shaped JSON;
  3. the device spec database: GET /v1/device/lookup?manufacturer=&model=&product=&soc=, plus a plain
     spec page at GET /v1/device/spec/<id> (the spec_url of a match).

Every answer is computed from the request and the data files beside this script (ip_reputation.json,
devices.json). Run: python3 stubs/server/server.py --port 8787   (binds 127.0.0.1 only)
"""
import argparse
import hashlib
import html
import ipaddress
import json
import math
import os
import re
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


IP_DATA = load("ip_reputation.json")
DEVICES = load("devices.json")["devices"]
NETWORKS = sorted(((ipaddress.ip_network(n["network"]), n) for n in IP_DATA["networks"]),
                  key=lambda pair: -pair[0].prefixlen)


def tokens(text):
    """Rough token count: about four characters a token."""
    return max(1, math.ceil(len(text) / 4))


def digest(*parts):
    return hashlib.sha256("|".join(str(p) for p in parts).encode()).hexdigest()


# ── 1. AI messages ────────────────────────────────────────────────────────────

NUM = r"(-?\d+(?:\.\d+)?)"
TEMP_RE = re.compile(NUM + r"\s*(?:°\s*C|℃|degC|degrees)", re.I)
PCT_RE = re.compile(NUM + r"\s*%")
SCORE_RE = re.compile(r"(?:score[^\d\n]{0,20}" + NUM + r"(?:\s*/\s*100)?|" + NUM + r"\s*/\s*100)", re.I)
TOPICS = [("battery", "battery"), ("thermal", "temperature|thermal|heat"), ("performance", "cpu|fps|memory|ram|performance"),
          ("security", "trust|root|security|ip |vpn|proxy|fraud"), ("health", "health")]
TIPS = {"battery": ["Lower the screen brightness and the screen-off timeout.", "Find the apps that use the most battery in the system settings."],
        "thermal": ["Take the case off while charging or gaming.", "Avoid using the phone in direct sunlight."],
        "performance": ["Close apps you no longer use.", "Keep at least 10% of the storage free."],
        "security": ["Install updates as soon as they arrive.", "Only install apps from stores you trust."],
        "health": ["Run the self-tests again after an update.", "Watch the trend over several days rather than one reading."],
        "general": ["Keep the system and apps up to date.", "Restart the device now and then to clear stuck background work."]}


def prompt_text(messages):
    """The text of the user turns (content is a string or a list of text blocks)."""
    out = []
    for m in messages:
        if m.get("role") != "user":
            continue
        content = m.get("content")
        if isinstance(content, str):
            out.append(content)
        elif isinstance(content, list):
            out += [b.get("text", "") for b in content if isinstance(b, dict) and b.get("type") == "text"]
    return "\n".join(out)


def label_of(line, start):
    """The words before a number on its line, e.g. 'CPU usage' for 'CPU usage: 85%'."""
    head = re.split(r"[,;(]", line[:start])[-1]
    head = re.sub(r"^[\s\-*#>•\d.]+", "", head).strip(" :=-")
    return head[-40:].strip() or "Value"


def findings(text):
    temps, pcts, scores = [], [], []
    for line in text.splitlines():
        for m in TEMP_RE.finditer(line):
            temps.append((label_of(line, m.start()), float(m.group(1))))
        for m in PCT_RE.finditer(line):
            pcts.append((label_of(line, m.start()), float(m.group(1))))
        for m in SCORE_RE.finditer(line):
            value = float(m.group(1) or m.group(2))
            if 0 <= value <= 100:
                scores.append((label_of(line, m.start(1) if m.group(1) else m.start(2)), value))
    return temps, pcts, scores


def fmt(v):
    return ("%.1f" % v).rstrip("0").rstrip(".")


def assess(text):
    """The figures read from the text, each (label, value, level), with the advice they call for."""
    temps, pcts, scores = findings(text)
    low = text.lower()
    topic = next((name for name, pattern in TOPICS if re.search(pattern, low)), "general")
    figures, advice = [], []
    for label, v in temps[:6]:
        level = "hot" if v >= 45 else "warm" if v >= 38 else "normal"
        figures.append((label, "%s °C" % fmt(v), level))
        if level != "normal":
            advice.append("Let the device cool down: %s is at %s °C. Close heavy apps and avoid charging while gaming." % (label, fmt(v)))
    for label, v in pcts[:8]:
        level = "very high" if v >= 90 else "high" if v >= 70 else "low" if v <= 15 else "moderate"
        if "battery" in label.lower():
            level = "very low" if v <= 20 else "fine"
        figures.append((label, "%s%%" % fmt(v), level))
        if level in ("very high", "high"):
            advice.append("%s is %s at %s%%. Check which apps keep it busy." % (label, level, fmt(v)))
        if level == "very low":
            advice.append("The battery is at %s%%. Charge it soon, ideally staying between 20%% and 80%%." % fmt(v))
    for label, v in scores[:4]:
        level = "good" if v >= 80 else "fair" if v >= 50 else "poor"
        figures.append((label, "%s/100" % fmt(v), level))
        if level != "good":
            advice.append("%s is %s (%s/100). Work through the lowest items in the report first." % (label, level, fmt(v)))
    count = len(temps) + len(pcts) + len(scores)
    worst = [f for f in figures if f[2] in ("hot", "very high", "very low", "poor")]
    if count:
        summary = "%d figure%s read from your data; %s." % (
            count, "" if count == 1 else "s",
            "%d need%s attention" % (len(worst), "s" if len(worst) == 1 else "") if worst else "nothing stands out as a problem")
    else:
        summary = "No figures were found in the request, so this is general advice."
    return topic, figures, worst, summary, list(dict.fromkeys(a[:1].upper() + a[1:] for a in advice or TIPS[topic]))


def analysis(text):
    topic, figures, worst, summary, advice = assess(text)
    lines = ["## %s analysis" % topic.capitalize(), "", summary]
    if figures:
        lines += ["", "### Key figures"] + ["- **%s**: %s, %s" % f for f in figures]
    else:
        lines += ["", "> " + " ".join(text.split())[:160]]
    lines += ["", "### Recommendations"] + ["- " + a for a in advice]
    return "\n".join(lines)


def asks_for_verdict(text):
    """A request for JSON of the form {"conclusion": ..., "suggestions": [...]}."""
    return re.search(r"\bJSON\b", text) and '"conclusion"' in text and '"suggestions"' in text


def verdict(text):
    """The JSON verdict: a plain conclusion from the summary of the figures, at most three suggestions."""
    _, _, worst, summary, advice = assess(text)
    conclusion = summary
    if worst:
        conclusion += " Most in need of attention: %s." % ", ".join("%s at %s (%s)" % f for f in worst[:3])
    return json.dumps({"conclusion": conclusion, "suggestions": advice[:3]}, ensure_ascii=False, separators=(",", ":"))


def cut(text, max_tokens):
    """Keeps roughly max_tokens tokens, ending on a word; says whether anything was cut."""
    limit = max(1, max_tokens) * 4
    if len(text) <= limit:
        return text, False
    kept = text[:limit]
    return kept[:max(kept.rfind(" "), kept.rfind("\n"), 1)].rstrip(" -*#>\n"), True


def api_error(status, kind, message):
    return status, {"type": "error", "error": {"type": kind, "message": message}}


def messages(headers, body):
    if not (headers.get("x-api-key") or "").strip():
        return api_error(401, "authentication_error", "x-api-key header is required")
    if not (headers.get("anthropic-version") or "").strip():
        return api_error(400, "invalid_request_error", "anthropic-version: header is required")
    try:
        req = json.loads(body or b"{}")
    except ValueError:
        return api_error(400, "invalid_request_error", "The request body is not valid JSON.")
    if not isinstance(req, dict):
        return api_error(400, "invalid_request_error", "The request body must be a JSON object.")
    model, max_tokens, msgs = req.get("model"), req.get("max_tokens"), req.get("messages")
    if not model:
        return api_error(400, "invalid_request_error", "model: Field required")
    if not isinstance(max_tokens, int) or max_tokens < 1:
        return api_error(400, "invalid_request_error", "max_tokens: Field required, a positive integer")
    if not isinstance(msgs, list) or not msgs:
        return api_error(400, "invalid_request_error", "messages: at least one message is required")
    prompt = prompt_text(msgs)
    text, truncated = cut((verdict if asks_for_verdict(prompt) else analysis)(prompt), max_tokens)
    return 200, {
        "id": "msg_" + digest(body, time.time_ns())[:24],
        "type": "message", "role": "assistant", "model": model,
        "content": [{"type": "text", "text": text}],
        "stop_reason": "max_tokens" if truncated else "end_turn", "stop_sequence": None,
        "usage": {"input_tokens": tokens(prompt), "output_tokens": tokens(text)},
    }


# ── 2. IP reputation ──────────────────────────────────────────────────────────

def computed_attributes(addr):
    """Attributes for an address the data file doesn't list, derived from the address alone."""
    h = hashlib.sha256(addr.packed).digest()
    pools = IP_DATA["computed"]
    proxy, tor, abuse = h[1] < 26, h[3] < 5, h[4] < 20
    vpn = proxy and h[2] < 128
    score = min(100, h[0] % 40 + 30 * proxy + 10 * vpn + 30 * tor + 20 * abuse)
    provider = pools["providers"][h[6] % len(pools["providers"])]
    attrs = dict(pools["places"][h[5] % len(pools["places"])])
    attrs.update(provider)
    attrs.update({"fraud_score": score, "proxy": proxy or tor, "vpn": vpn, "tor": tor, "recent_abuse": abuse,
                  "bot_status": abuse and h[7] < 128, "abuse_velocity": "high" if abuse else "none",
                  "organization": provider["ISP"], "ASN": 64512 + (h[8] << 8 | h[9]) % 1000})
    return attrs


def reputation(body):
    request_id = digest(body, time.time_ns())[:10]
    try:
        ip = str((json.loads(body or b"{}") or {}).get("ip", "")).strip()
        addr = ipaddress.ip_address(ip)
    except (ValueError, AttributeError):
        return 200, {"success": False, "message": "Invalid IPv4 address, IPv6 address or hostname.",
                     "request_id": request_id}
    if addr.is_private or addr.is_loopback or addr.is_link_local or addr.is_unspecified or addr.is_multicast:
        if not any(addr in net for net, _ in NETWORKS):
            return 200, {"success": False, "message": "Private or reserved IP address: %s has no public reputation." % ip,
                         "request_id": request_id}
    record = next((rec for net, rec in NETWORKS if addr.version == net.version and addr in net), None)
    a = record if record else computed_attributes(addr)
    result = {"success": True, "message": "Success.", "fraud_score": a["fraud_score"],
              "country_code": a["country_code"], "region": a["region"], "city": a["city"],
              "ISP": a["ISP"], "ASN": a["ASN"], "organization": a["organization"], "is_crawler": False,
              "timezone": a["timezone"], "mobile": a["mobile"],
              "host": ip.replace(".", "-").replace(":", "-") + "." + a["domain"],
              "proxy": a["proxy"], "vpn": a["vpn"], "tor": a["tor"], "active_vpn": a["vpn"], "active_tor": a["tor"],
              "recent_abuse": a["recent_abuse"], "bot_status": a["bot_status"],
              "connection_type": a["connection_type"], "abuse_velocity": a["abuse_velocity"],
              "latitude": a["latitude"], "longitude": a["longitude"], "request_id": request_id}
    return 200, result


# ── 3. Device spec database ───────────────────────────────────────────────────

def same(a, b):
    return (a or "").strip().lower() == (b or "").strip().lower() and bool((a or "").strip())


def soc_matches(hint, soc):
    words = lambda s: set(re.findall(r"[a-z0-9]+", (s or "").lower()))
    a, b = words(hint), words(soc)
    return bool(a) and bool(b) and (a <= b or b <= a)


def device_lookup(query, base_url):
    q = {k: (query.get(k) or [""])[0] for k in ("manufacturer", "model", "product", "soc")}
    best, best_confidence = None, 0.0
    for d in DEVICES:
        maker = same(q["manufacturer"], d["manufacturer"])
        model = any(same(q["model"], m) for m in d["models"])
        product = any(same(q["product"], p) for p in d["products"])
        if not (maker and (model or product)):
            continue
        confidence = 0.3 + 0.45 * model + 0.15 * product
        if q["soc"]:
            confidence += 0.1 if soc_matches(q["soc"], d["soc"]) else -0.2
        if confidence > best_confidence:
            best, best_confidence = d, confidence
    answer = {"matched": best is not None, "confidence": round(best_confidence, 2),
              "query": q, "device": None, "field_guide": None}
    if best:
        answer["device"] = {"id": best["id"], "name": best["name"], "specs": best["specs"],
                            "uncertain": best["uncertain"], "sample_size": best["sample_size"],
                            "spec_url": "%s/v1/device/spec/%s" % (base_url, best["id"])}
        answer["field_guide"] = {"verifiable": best["verifiable"]}
    return 200, answer


def spec_page(device_id):
    d = next((d for d in DEVICES if d["id"] == device_id), None)
    if d is None:
        return 404, "<h1>Unknown device</h1>"
    rows = "".join("<tr><td>%s</td><td>%s</td></tr>" % (html.escape(k), html.escape(v)) for k, v in d["specs"].items())
    return 200, "<!doctype html><title>%s</title><h1>%s</h1><table>%s</table><p>Reports: %d</p>" % (
        html.escape(d["name"]), html.escape(d["name"]), rows, d["sample_size"])


# ── HTTP ──────────────────────────────────────────────────────────────────────

class Handler(BaseHTTPRequestHandler):
    server_version = "StandIn/1.0"
    protocol_version = "HTTP/1.1"

    def send(self, status, payload, content_type="application/json", head=False):
        data = (json.dumps(payload) if content_type == "application/json" else payload).encode("utf-8")
        self.send_response(status)  # adds the Date header
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_POST(self):
        path = urlsplit(self.path).path.rstrip("/")
        body = self.body()
        if path == "/v1/messages":
            self.send(*messages(self.headers, body))
        elif path == "/v1/ip/reputation":
            self.send(*reputation(body))
        else:
            self.send(*api_error(404, "not_found_error", "Not found: POST %s" % path))

    def do_GET(self, head=False):
        url = urlsplit(self.path)
        path = url.path.rstrip("/")
        if path == "/v1/device/lookup":
            base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
            self.send(*device_lookup(parse_qs(url.query), base), head=head)
        elif path.startswith("/v1/device/spec/"):
            status, page = spec_page(path.rsplit("/", 1)[1])
            self.send(status, page, "text/html", head=head)
        else:
            self.send(200, {"ok": True, "path": url.path, "server_time": int(time.time())}, head=head)

    def do_HEAD(self):
        self.do_GET(head=True)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8787)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Stand-in server on http://127.0.0.1:%d/" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
