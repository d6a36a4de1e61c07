#!/usr/bin/env python3
"""Stand-in for the Dropbox API v2 servers (api.dropboxapi.com, content.dropboxapi.com) and for the sign-in
page (www.dropbox.com/1/connect), for the app's Dropbox sync over the Dropbox SDK.

One app folder per account: it stores the files clients upload and answers from what it stores (in memory;
with --data DIR also kept as files there). Routes: users/get_current_account, files/upload, files/download,
files/get_metadata, files/delete(_v2), files/search, files/list_folder(/continue) - the continue cursor
returns what changed since it, deletions included - and auth/token/revoke. Requests carry
"Authorization: Bearer <token>"; unknown tokens get 401 invalid_access_token. The sign-in page grants a new
token to whoever opens it (no password form: a stand-in) and sends the browser back to the app
(db-<app key>://1/connect?oauth_token=oauth2:&oauth_token_secret=<token>&uid=<uid>&state=<state>).

    python3 stubs/servers/dropbox_server.py --port 8080 [--token TOKEN]
    (the app's setting "Dropbox server" then points at http://127.0.0.1:8080)
"""
import argparse
import hashlib
import itertools
import json
import os
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlparse

ACCOUNT_ID = "dbid:" + "A" * 35


def iso(seconds):
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(seconds))


class DropboxError(Exception):
    def __init__(self, status, summary, error):
        super().__init__(summary)
        self.status, self.summary, self.error = status, summary, error


def not_found(tag="path"):
    return DropboxError(409, tag + "/not_found/", {".tag": tag, tag: {".tag": "not_found"}})


class Store:
    def __init__(self, tokens, data_dir=None):
        self.lock = threading.Lock()
        self.tokens = set(tokens)
        self.files = {}     # path_lower -> {"path": display path, "data": bytes, "rev", "modified", "id"}
        self.folders = {}   # path_lower -> display path
        self.log = []       # path_lower of each change, in order: the cursor is a position in it
        self.revs = itertools.count(0x100000000)
        self.data_dir = data_dir
        if data_dir and os.path.exists(os.path.join(data_dir, "index.json")):
            with open(os.path.join(data_dir, "index.json")) as f:
                saved = json.load(f)
            self.tokens |= set(saved["tokens"])
            self.folders = saved["folders"]
            for key, meta in saved["files"].items():
                with open(os.path.join(data_dir, meta["id"]), "rb") as f:
                    self.files[key] = dict(meta, data=f.read())

    def save(self):
        if not self.data_dir:
            return
        os.makedirs(self.data_dir, exist_ok=True)
        for meta in self.files.values():
            with open(os.path.join(self.data_dir, meta["id"]), "wb") as f:
                f.write(meta["data"])
        with open(os.path.join(self.data_dir, "index.json"), "w") as f:
            json.dump({"tokens": sorted(self.tokens), "folders": self.folders,
                       "files": {k: {x: v for x, v in m.items() if x != "data"} for k, m in self.files.items()}}, f)

    def metadata(self, key):
        if key in self.files:
            f = self.files[key]
            name = f["path"].rsplit("/", 1)[-1]
            return {".tag": "file", "name": name, "path_lower": key, "path_display": f["path"], "id": "id:" + f["id"],
                    "client_modified": iso(f["modified"]), "server_modified": iso(f["modified"]), "rev": f["rev"],
                    "size": len(f["data"]), "is_downloadable": True,
                    "content_hash": hashlib.sha256(f["data"]).hexdigest()}
        if key in self.folders:
            path = self.folders[key]
            return {".tag": "folder", "name": path.rsplit("/", 1)[-1], "path_lower": key, "path_display": path,
                    "id": "id:" + hashlib.md5(key.encode()).hexdigest()}
        return None

    def deleted(self, key):
        return {".tag": "deleted", "name": key.rsplit("/", 1)[-1], "path_lower": key, "path_display": key}

    def add_folders(self, path):
        parts = path.strip("/").split("/")[:-1]
        for i in range(len(parts)):
            folder = "/" + "/".join(parts[:i + 1])
            if folder.lower() not in self.folders:
                self.folders[folder.lower()] = folder
                self.log.append(folder.lower())

    def under(self, key, root, recursive):
        if not key.startswith(root + "/"):
            return False
        return recursive or "/" not in key[len(root) + 1:]


def check_path(path):
    if path != "" and not path.startswith("/"):
        raise DropboxError(400, "Error in call: 'path' does not match pattern", None)
    return path.rstrip("/").lower()


class Api:
    def __init__(self, store):
        self.s = store

    def rpc(self, route, args):
        s = self.s
        if route == "users/get_current_account":
            return {"account_id": ACCOUNT_ID, "name": {"given_name": "Sync", "surname": "Test", "familiar_name": "Sync",
                    "display_name": "Sync Test", "abbreviated_name": "ST"}, "email": "sync@example.com",
                    "email_verified": True, "disabled": False, "locale": "en", "referral_link": "https://db.tt/x",
                    "is_paired": False, "account_type": {".tag": "basic"},
                    "root_info": {".tag": "user", "root_namespace_id": "1", "home_namespace_id": "1"}}
        if route == "auth/token/revoke":
            return None
        if route == "files/get_metadata":
            meta = s.metadata(check_path(args["path"]))
            if meta is None:
                raise not_found()
            return meta
        if route in ("files/delete", "files/delete_v2"):
            key = check_path(args["path"])
            meta = s.metadata(key)
            if meta is None:
                raise not_found("path_lookup")
            for k in [k for k in list(s.files) + list(s.folders) if k == key or k.startswith(key + "/")]:
                s.files.pop(k, None)
                s.folders.pop(k, None)
                s.log.append(k)
            return meta if route == "files/delete" else {"metadata": meta}
        if route == "files/search":
            root, words = check_path(args.get("path", "")), args.get("query", "").lower().split()
            start, most = args.get("start", 0), args.get("max_results", 100)
            found = [k for k in sorted(s.files) if (root == "" or k.startswith(root + "/"))
                     and all(w in k.rsplit("/", 1)[-1] for w in words)]
            page = found[start:start + most]
            return {"matches": [{"match_type": {".tag": "filename"}, "metadata": s.metadata(k)} for k in page],
                    "more": start + most < len(found), "start": start + len(page)}
        if route == "files/list_folder":
            root = check_path(args.get("path", ""))
            if root and root not in s.folders:
                raise not_found()
            keys = [k for k in sorted(list(s.folders) + list(s.files)) if s.under(k, root, args.get("recursive", False))]
            return {"entries": [s.metadata(k) for k in keys], "cursor": "c%d:%s" % (len(s.log), quote(root)), "has_more": False}
        if route == "files/list_folder/continue":
            try:
                seq, root = args["cursor"][1:].split(":", 1)
                seq = int(seq)
            except (ValueError, KeyError):
                raise DropboxError(409, "reset/", {".tag": "reset"})
            if seq > len(s.log):
                raise DropboxError(409, "reset/", {".tag": "reset"})
            changed = list(dict.fromkeys(s.log[seq:]))
            entries = [s.metadata(k) or s.deleted(k) for k in changed if s.under(k, root.lower(), True)]
            return {"entries": entries, "cursor": "c%d:%s" % (len(s.log), root), "has_more": False}
        raise DropboxError(400, "Unknown API function: " + route, None)

    def upload(self, args, data):
        s = self.s
        key = check_path(args["path"])
        mode = args.get("mode", "add")
        mode = mode.get(".tag") if isinstance(mode, dict) else mode
        if key in s.files and mode == "add" and not args.get("autorename"):
            raise DropboxError(409, "path/conflict/file/", {".tag": "path", "path": {"reason": {".tag": "conflict",
                               "conflict": {".tag": "file"}}, "upload_session_id": ""}})
        old = s.files.get(key)
        s.files[key] = {"path": args["path"], "data": data, "rev": "%x" % next(s.revs),
                        "modified": int(time.time()), "id": old["id"] if old else uuid.uuid4().hex}
        s.add_folders(args["path"])
        s.log.append(key)
        return s.metadata(key)

    def download(self, args):
        key = check_path(args["path"])
        if key not in self.s.files:
            raise not_found()
        return self.s.metadata(key), self.s.files[key]["data"]


class Handler(BaseHTTPRequestHandler):
    api = None

    def send(self, status, body, content_type="application/json", headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/1/connect":  # the sign-in page: grants a token and returns to the app
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            token = uuid.uuid4().hex
            with self.api.s.lock:
                self.api.s.tokens.add(token)
                self.api.s.save()
            back = "db-%s://1/connect?oauth_token=oauth2:&oauth_token_secret=%s&uid=%s&state=%s" % (
                q.get("k", ""), token, "12345", quote(q.get("state", "")))
            self.send_response(302)
            self.send_header("Location", back)
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        if url.path == "/state":  # the stored files, for a look from outside
            with self.api.s.lock:
                return self.send(200, {k: {"path": f["path"], "rev": f["rev"], "size": len(f["data"])}
                                       for k, f in self.api.s.files.items()})
        self.send(404, {"error_summary": "not found"})

    def do_POST(self):
        route = urlparse(self.path).path[len("/2/"):]
        body = self.read_body()
        auth = self.headers.get("Authorization", "")
        with self.api.s.lock:
            try:
                if not auth.startswith("Bearer ") or auth[7:] not in self.api.s.tokens:
                    raise DropboxError(401, "invalid_access_token/", {".tag": "invalid_access_token"})
                if route == "files/upload":
                    result = self.api.upload(json.loads(self.headers["Dropbox-API-Arg"]), body)
                    self.api.s.save()
                    return self.send(200, result)
                if route == "files/download":
                    meta, data = self.api.download(json.loads(self.headers["Dropbox-API-Arg"]))
                    return self.send(200, data, "application/octet-stream", [("Dropbox-API-Result", json.dumps(meta))])
                args = json.loads(body or b"null") or {}
                result = self.api.rpc(route, args)
                self.api.s.save()
                self.send(200, result)
            except DropboxError as e:
                if e.error is None:
                    self.send(e.status, e.summary.encode("utf-8"), "text/plain")
                else:
                    self.send(e.status, {"error_summary": e.summary, "error": e.error})

    def read_body(self):
        if "chunked" not in self.headers.get("Transfer-Encoding", ""):
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        body = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
            if size == 0:
                self.rfile.readline()
                return body
            body += self.rfile.read(size)
            self.rfile.readline()

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--token", action="append", default=[], help="an access token to accept (repeatable)")
    parser.add_argument("--data", help="folder to keep the files in")
    args = parser.parse_args()
    Handler.api = Api(Store(args.token, args.data))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("dropbox stand-in listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
