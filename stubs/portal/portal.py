"""Stand-in for the cashback portal's web API (the PHP endpoints the app's
Common.url* fields name), for tests and local runs. Not the real server.

Run:  python3 stubs/portal/portal.py [port] [data.json]
      (port defaults to 18765, data file to data.json beside this script)

Standard library only. data.json is read once at start; every change
(registrations, favourites, payouts, ...) stays in memory only.
"""

import datetime
import html
import json
import os
import secrets
import string
import struct
import sys
import threading
import zlib
from decimal import Decimal, InvalidOperation, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

DEFAULT_PORT = 18765
DETAIL_INT_KEYS = ("plz", "kontonummer", "blz")
DETAIL_KEYS = ("vorname", "name", "strasse", "plz", "ort",
               "kontoinhaber", "kontonummer", "blz", "iban", "bic")

DATA = {}          # loaded in main(): shops, hotdeals, vouchers, users
SHOPS = {}         # id (int) -> shop dict
USERS = {}         # lower-cased email -> user dict
CONTACTS = []      # messages sent through contactForm.php
LOCK = threading.Lock()


def log(msg):
    print(msg, flush=True)


# ---------------------------------------------------------------- helpers

def money(value):
    """Decimal of a money value ("12.50", "12,50", 12.5); 0 if unreadable."""
    try:
        return Decimal(str(value).strip().replace(",", ".") or "0")
    except InvalidOperation:
        return Decimal("0")


def r2(value):
    return value.quantize(Decimal("0.01"), rounding=ROUND_HALF_UP)


def fmt(value):
    return "%.2f" % r2(money(value))


def to_int(value):
    """int of a number or numeric string, else 0."""
    if isinstance(value, bool):
        return 0
    try:
        return int(float(value)) if isinstance(value, (float, str)) else int(value)
    except (TypeError, ValueError):
        return 0


def empty_details():
    return {k: (0 if k in DETAIL_INT_KEYS else "") for k in DETAIL_KEYS}


def find_user(params):
    """The user the request names, if email + password (or isfacebook=1) check out."""
    user = USERS.get(params.get("email", "").strip().lower())
    if user is None:
        return None
    if params.get("isfacebook") == "1":
        return user
    pw = params.get("password", "")
    return user if pw and pw == user["password"] else None


def commissions(user):
    sums = {"bestätigt": Decimal(0), "in Bearbeitung": Decimal(0), "vorgemerkt": Decimal(0)}
    for sale in user["sales"]:
        if sale["state"] in sums:
            sums[sale["state"]] += money(sale["commissionpublic"])
    paid = sum((money(p["commission"]) for p in user["payments"]), Decimal(0))
    return {"confirmed": r2(sums["bestätigt"] - paid),
            "inprogress": r2(sums["in Bearbeitung"]),
            "open": r2(sums["vorgemerkt"])}


def adv_head(base, shop_id):
    shop = SHOPS.get(shop_id, {})
    return {"id": shop_id, "logo": "%s/img/logo/%s.png" % (base, shop_id),
            "name": shop.get("name", "")}


def make_png(size=64, rgb=(0x6b, 0x7f, 0x99)):
    """A solid-colour RGB PNG, built by hand."""
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)
    row = b"\x00" + bytes(rgb) * size
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size, 9))
            + chunk(b"IEND", b""))


PNG = make_png()
EMPTY = object()        # endpoint result meaning "200 with an empty body"
FAIL = {"success": False}
OK = {"success": True}


# -------------------------------------------------------------- endpoints
# Each takes (params, base) and returns something JSON-able, or EMPTY.

def advertiser_overview(params, base):
    return [{"id": s["id"], "logo": "%s/img/logo/%s.png" % (base, s["id"]), "name": s["name"],
             "flag": "%s/img/flag/%s.png" % (base, s["id"]),
             "cashbackmax": s["cashbackmax"], "categories": list(s["categories"])}
            for s in DATA["shops"]]


def top_offers(params, base):
    return [{"advertiser": adv_head(base, d["adv"]), "teaser": d["teaser"],
             "valid": {"from": d["from"], "to": d["to"]}} for d in DATA["hotdeals"]]


def vouchers(params, base):
    return [{"advertiser": adv_head(base, v["adv"]), "teaser": v["teaser"], "code": v["code"],
             "value": v["value"], "valid": {"from": v["from"], "to": v["to"]}}
            for v in DATA["vouchers"]]


def advertiser_detail(params, base):
    shop = SHOPS.get(to_int(params.get("adv", "")))
    if find_user(params) is None or shop is None:
        return EMPTY
    sid = shop["id"]
    return {"logo": "%s/img/logo/%s.png" % (base, sid), "url": "%s/shop/%s" % (base, sid),
            "cashbacks": [dict(c) for c in shop["cashbacks"]], "description": shop["description"],
            "flag": "%s/img/flag/%s.png" % (base, sid),
            "screenshot": "%s/img/screenshot/%s.png" % (base, sid)}


def login(params, base):
    return OK if find_user(params) else FAIL


def register(params, base):
    email, pw = params.get("email", "").strip(), params.get("password", "")
    at = email.find("@")
    looks_ok = at > 0 and "." in email[at + 1:]
    if not looks_ok or not pw or email.lower() in USERS:
        return FAIL
    USERS[email.lower()] = {"email": email, "password": pw, "favorites": [],
                            "details": empty_details(), "sales": [], "payments": []}
    log("register %s" % email)
    return OK


def reset(params, base):
    user = USERS.get(params.get("email", "").strip().lower())
    if user is None:
        return FAIL
    alphabet = string.ascii_letters + string.digits
    user["password"] = "".join(secrets.choice(alphabet) for _ in range(8))
    log("reset %s: new password %s" % (user["email"], user["password"]))
    return OK


def update_password(params, base):
    user, newpw = find_user(params), params.get("newpassword", "")
    if user is None or not newpw:
        return FAIL
    user["password"] = newpw
    log("password changed for %s" % user["email"])
    return OK


def favorites(params, base):
    user = find_user(params)
    return EMPTY if user is None else list(user["favorites"])


def favorites_add(params, base):
    user, sid = find_user(params), to_int(params.get("adv", ""))
    if user is None or sid not in SHOPS or sid in user["favorites"]:
        return FAIL
    user["favorites"].append(sid)
    log("favorite added %s %s" % (user["email"], sid))
    return OK


def favorites_delete(params, base):
    user, sid = find_user(params), to_int(params.get("adv", ""))
    if user is None or sid not in user["favorites"]:
        return FAIL
    user["favorites"].remove(sid)
    log("favorite deleted %s %s" % (user["email"], sid))
    return OK


def balance(params, base):
    user = find_user(params)
    if user is None:
        return EMPTY
    return {"commissions": {k: float(v) for k, v in commissions(user).items()},
            "sales": [{"trackingdate": s["trackingdate"], "publicname": s["publicname"],
                       "commissionpublic": fmt(s["commissionpublic"]), "state": s["state"]}
                      for s in user["sales"]],
            "payments": [{"requested": p["requested"], "type": p["type"],
                          "commission": fmt(p["commission"]), "state": p["state"],
                          "payed": p["payed"]} for p in user["payments"]]}


def user_details(params, base):
    user = find_user(params)
    return EMPTY if user is None else {k: user["details"][k] for k in DETAIL_KEYS}


def user_details_update(params, base):
    user = find_user(params)
    if user is None:
        return FAIL
    data = params.get("data", "")
    try:
        data = json.loads(data) if isinstance(data, str) else data
    except ValueError:
        return FAIL
    if not isinstance(data, dict):
        return FAIL
    for key in DETAIL_KEYS:
        if key in data:
            value = data[key]
            user["details"][key] = to_int(value) if key in DETAIL_INT_KEYS else (
                "" if value is None else str(value))
    log("details updated for %s" % user["email"])
    return OK


def payment_request(params, base):
    user, kind = find_user(params), params.get("type", "")
    if user is None or kind not in ("gutschein", "konto"):
        return FAIL
    d = user["details"]
    amount = commissions(user)["confirmed"]
    personal = all(d[k] for k in ("vorname", "name", "strasse", "ort")) and d["plz"] != 0
    bank = d["kontoinhaber"] and ((d["iban"] and d["bic"]) or (d["kontonummer"] and d["blz"]))
    if amount < Decimal("10.00") or not personal or (kind == "konto" and not bank):
        return FAIL
    user["payments"].append({"requested": datetime.date.today().isoformat(), "type": kind,
                             "commission": "%.2f" % amount, "state": "0", "payed": ""})
    log("payment requested %s %s %.2f" % (user["email"], kind, amount))
    return OK


def contact_form(params, base):
    user, subj, msg = find_user(params), params.get("subj", ""), params.get("msg", "")
    if user is None or not msg:
        return FAIL
    CONTACTS.append({"email": user["email"], "subj": subj, "msg": msg})
    log("contact %s [%s] %s" % (user["email"], subj, msg))
    return OK


ENDPOINTS = {
    "advertiserOverview.php": advertiser_overview,
    "topOffers.php": top_offers,
    "vouchers.php": vouchers,
    "advertiserDetailView.php": advertiser_detail,
    "login.php": login,
    "register.php": register,
    "reset.php": reset,
    "updatePassword.php": update_password,
    "favorites.php": favorites,
    "favoritesAdd.php": favorites_add,
    "favoritesDelete.php": favorites_delete,
    "balance.php": balance,
    "userDetails.php": user_details,
    "userDetailsUpdate.php": user_details_update,
    "paymentRequest.php": payment_request,
    "contactForm.php": contact_form,
}


# ---------------------------------------------------------------- handler

class Handler(BaseHTTPRequestHandler):

    def log_message(self, format, *args):
        pass

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def send(self, status, body=b"", ctype=None):
        self.send_response(status)
        if ctype:
            self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def read_params(self, query):
        """Query string params merged with the body (form-encoded, or a JSON object)."""
        params = dict(parse_qsl(query, keep_blank_values=True))
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length > 0 else ""
        try:
            body = json.loads(raw) if raw.lstrip().startswith("{") else None
        except ValueError:
            body = None
        if not isinstance(body, dict):
            params.update(parse_qsl(raw, keep_blank_values=True))
            return params
        for k, v in body.items():
            if isinstance(v, bool):
                v = "1" if v else "0"
            params[k] = v if isinstance(v, str) or k == "data" else ("" if v is None else str(v))
        return params

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path
        params = self.read_params(url.query)
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

        if path.startswith("/img/") and path.endswith(".png"):
            return self.send(200, PNG, "image/png")

        if path.startswith("/shop/"):
            shop = SHOPS.get(to_int(path[len("/shop/"):]))
            if shop is None:
                return self.send(404)
            page = "<html><body><h1>%s</h1><p>Stand-in shop page.</p>" % html.escape(shop["name"])
            if self.command == "POST":
                items = "".join("<li>%s: %s</li>" % (html.escape(k), html.escape(str(v)))
                                for k, v in params.items())
                page += "<ul>%s</ul>" % items
            page += "</body></html>"
            return self.send(200, page.encode("utf-8"), "text/html; charset=utf-8")

        func = ENDPOINTS.get(path.lstrip("/"))
        if func is None or "/" in path[1:]:
            return self.send(404)
        if not params.get("p") or not params.get("apk"):
            return self.send(403)
        with LOCK:
            result = func(params, base)
        if result is EMPTY:
            return self.send(200, b"", "application/json; charset=utf-8")
        body = json.dumps(result, ensure_ascii=False).encode("utf-8")
        self.send(200, body, "application/json; charset=utf-8")


def main():
    sys.stdout.reconfigure(line_buffering=True)
    port = int(sys.argv[1]) if len(sys.argv) > 1 else DEFAULT_PORT
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(
        os.path.dirname(os.path.abspath(__file__)), "data.json")
    with open(path, encoding="utf-8") as f:
        DATA.update(json.load(f))
    for shop in DATA["shops"]:
        SHOPS[int(shop["id"])] = shop
    for user in DATA["users"]:
        user["details"] = dict(empty_details(), **user.get("details", {}))
        USERS[user["email"].strip().lower()] = user

    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("portal stand-in listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
