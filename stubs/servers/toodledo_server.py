#!/usr/bin/env python3
"""Stand-in for the Toodledo API v2 server (api.toodledo.com/2/...), for the app's Toodledo sync.

It keeps accounts, sessions, folders, contexts, tasks and task deletions, stores what clients send and
answers from what it stores (in memory; with --data FILE also saved to and loaded from a JSON file).
Protocol as the app's client speaks it: parameters in the query (separated by ";" or "&") or as a form
body; account/lookup.php (sig = md5(email + app token)), account/token.php (sig = md5(userid + app
token)), then every call carries key = md5(md5(password) + app token + session token). Errors are JSON
objects {"errorCode": n, "errorDesc": "..."}: 2 bad key, 12 wrong e-mail or password.

    python3 stubs/servers/toodledo_server.py --port 8081 --user me@example.com:secret
    (the app's setting "Toodledo server" then points at http://127.0.0.1:8081)
"""
import argparse
import hashlib
import json
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

TASK_FIELDS = ["title", "tag", "folder", "context", "goal", "location", "parent", "children", "order", "duedate",
               "duedatemod", "startdate", "duetime", "starttime", "remind", "repeat", "repeatfrom", "status",
               "length", "priority", "star", "note", "meta", "ref", "timer", "added", "completed"]
ALWAYS = ["id", "title", "modified", "completed"]
TEXT_FIELDS = ("title", "tag", "repeat", "note", "meta", "ref")


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


class Store:
    def __init__(self, app_id, app_token, users, path=None):
        self.app_id, self.app_token, self.path = app_id, app_token, path
        self.lock = threading.Lock()
        self.data = {"users": {}, "next_id": 1000}
        if path:
            try:
                with open(path) as f:
                    self.data = json.load(f)
            except (OSError, ValueError):
                pass
        for email, password in users:
            self.data["users"].setdefault(email, self.new_user(email, password))
        self.sessions = {}  # session token -> email

    @staticmethod
    def new_user(email, password):
        return {"userid": "td" + md5(email)[:12], "password": password, "folders": [], "contexts": [],
                "tasks": {}, "deleted": [], "lastedit": {"folder": 0, "context": 0, "task": 0}, "lastdelete_task": 0}

    def save(self):
        if self.path:
            with open(self.path, "w") as f:
                json.dump(self.data, f)

    def next_id(self):
        self.data["next_id"] += 1
        return self.data["next_id"]

    def user_by_id(self, userid):
        return next((u for u in self.data["users"].values() if u["userid"] == userid), None)


class ApiError(Exception):
    def __init__(self, code, desc):
        super().__init__(desc)
        self.code, self.desc = code, desc


def params_of(query, body):
    params = {}
    for part in (query or "").replace("&", ";").split(";") + (body or "").split("&"):
        if "=" in part:
            k, v = part.split("=", 1)
            params[k] = unquote(v)
    return params


def as_int(value, default=0):
    try:
        return int(float(value))
    except (TypeError, ValueError):
        return default


class Api:
    def __init__(self, store):
        self.s = store

    def user_for_key(self, p):
        key = p.get("key")
        for token, email in self.s.sessions.items():
            user = self.s.data["users"][email]
            if key == md5(md5(user["password"]) + self.s.app_token + token):
                return user
        raise ApiError(2, "Invalid key")

    def call(self, path, p):
        s = self.s
        if path == "account/lookup.php":
            if p.get("appid") != s.app_id or p.get("sig") != md5(p.get("email", "") + s.app_token):
                raise ApiError(3, "Invalid application signature")
            user = s.data["users"].get(p.get("email"))
            if user is None or user["password"] != p.get("pass"):
                raise ApiError(12, "Incorrect email or password")
            return {"userid": user["userid"]}
        if path == "account/token.php":
            user = s.user_by_id(p.get("userid"))
            if user is None or p.get("appid") != s.app_id or p.get("sig") != md5(p.get("userid", "") + s.app_token):
                raise ApiError(3, "Invalid application signature")
            token = uuid.uuid4().hex[:16]
            s.sessions[token] = next(e for e, u in s.data["users"].items() if u is user)
            return {"token": token}

        user = self.user_for_key(p)
        now = int(time.time())
        if path == "account/get.php":
            le = user["lastedit"]
            return {"userid": user["userid"], "alias": user["userid"], "pro": 1, "dateformat": 0, "timezone": 0,
                    "hidemonths": 6, "hotlistpriority": 3, "hotlistduedate": 2, "showtabnums": 1,
                    "lastedit_folder": le["folder"], "lastedit_context": le["context"], "lastedit_goal": 0,
                    "lastedit_location": 0, "lastedit_task": le["task"], "lastdelete_task": user["lastdelete_task"],
                    "lastedit_notebook": 0, "lastdelete_notebook": 0}

        kind, action = path.split("/", 1)
        if kind in ("folders", "contexts"):
            lists = user[kind]
            stamp = "folder" if kind == "folders" else "context"
            if action == "get.php":
                return lists
            if action == "add.php":
                item = {"id": s.next_id(), "name": p.get("name", ""), "private": as_int(p.get("private")),
                        "archived": 0, "ord": as_int(p.get("ord"))}
                lists.append(item)
                user["lastedit"][stamp] = now
                return [item]
            item = next((x for x in lists if x["id"] == as_int(p.get("id"))), None)
            if item is None:
                raise ApiError(4, "Invalid id")
            user["lastedit"][stamp] = now
            if action == "edit.php":
                for field in ("name", "private", "archived", "ord"):
                    if field in p:
                        item[field] = p[field] if field == "name" else as_int(p[field])
                return [item]
            if action == "delete.php":
                lists.remove(item)
                for task in user["tasks"].values():
                    if task.get(stamp) == item["id"]:
                        task[stamp] = 0
                return {"deleted": item["id"]}
        if kind == "tasks":
            return self.tasks(user, action, p, now)
        raise ApiError(100, "Unknown call: " + path)

    def tasks(self, user, action, p, now):
        tasks = user["tasks"]
        if action == "get.php":
            wanted = ALWAYS + [f for f in p.get("fields", "").split(",") if f in TASK_FIELDS]
            found = [t for t in sorted(tasks.values(), key=lambda t: t["id"])
                     if ("modafter" not in p or t["modified"] > as_int(p["modafter"]))
                     and ("modbefore" not in p or t["modified"] < as_int(p["modbefore"]))
                     and ("comp" not in p or (t.get("completed", 0) > 0) == (p["comp"] == "1"))]
            start, num = as_int(p.get("start")), as_int(p.get("num"), 1000)
            page = [{f: t.get(f, "" if f in TEXT_FIELDS else 0) for f in wanted} for t in found[start:start + num]]
            return [{"num": len(page), "total": len(found)}] + page
        if action == "deleted.php":
            gone = [d for d in user["deleted"] if d["stamp"] > as_int(p.get("after"))]
            return [{"num": len(gone)}] + gone
        if action in ("add.php", "edit.php"):
            results = []
            for item in json.loads(p.get("tasks", "[]")):
                if action == "add.php":
                    if not str(item.get("title", "")).strip():
                        results.append({"errorCode": 5, "errorDesc": "Missing title", "ref": item.get("ref", "")})
                        continue
                    task = {"id": self.s.next_id(), "added": now}
                    tasks[str(task["id"])] = task
                else:
                    task = tasks.get(str(item.get("id")))
                    if task is None:
                        results.append({"errorCode": 7, "errorDesc": "Invalid task id", "id": item.get("id")})
                        continue
                for field in TASK_FIELDS:
                    if field in item:
                        task[field] = item[field] if not isinstance(item[field], bool) else int(item[field])
                task["modified"] = now
                results.append(dict(task))
            user["lastedit"]["task"] = now
            return results
        if action == "delete.php":
            results = []
            for task_id in json.loads(p.get("tasks", "[]")):
                if tasks.pop(str(task_id), None) is None:
                    results.append({"errorCode": 7, "errorDesc": "Invalid task id", "id": task_id})
                else:
                    user["deleted"].append({"id": as_int(task_id), "stamp": now})
                    results.append({"id": as_int(task_id)})
            user["lastdelete_task"] = now
            return results
        raise ApiError(100, "Unknown call: tasks/" + action)


class Handler(BaseHTTPRequestHandler):
    api = None

    def handle_call(self, body):
        path, _, query = self.path.partition("?")
        if path == "/state":  # what the server holds, for a look from outside
            with self.api.s.lock:
                return self.reply(200, self.api.s.data)
        if not path.startswith("/2/"):
            return self.reply(404, {"errorCode": 100, "errorDesc": "Not found"})
        with self.api.s.lock:
            try:
                result = self.api.call(path[3:], params_of(query, body))
                self.api.s.save()
            except ApiError as e:
                result = {"errorCode": e.code, "errorDesc": e.desc}
            except (ValueError, KeyError) as e:
                result = {"errorCode": 100, "errorDesc": "Bad request: %s" % e}
        self.reply(200, result)

    def reply(self, status, obj):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_call("")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.handle_call(self.rfile.read(length).decode("utf-8"))

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8081)
    parser.add_argument("--app-id", default="YOUR_TOODLEDO_APP_ID")
    parser.add_argument("--app-token", default="YOUR_TOODLEDO_APP_TOKEN")
    parser.add_argument("--user", action="append", default=[], help="email:password (repeatable)")
    parser.add_argument("--data", help="JSON file to keep the data in")
    args = parser.parse_args()
    users = [tuple(u.split(":", 1)) for u in args.user]
    Handler.api = Api(Store(args.app_id, args.app_token, users, args.data))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("toodledo stand-in listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
