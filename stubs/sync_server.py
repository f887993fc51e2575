"""Stand-in for the app's sync server, for local runs and tests only.

This is NOT the real server. It mimics the small HTTP protocol that
helper/SyncHelper.java speaks, keeping users and rows in memory for as long
as the process runs:

    POST /sync/signup.php    username, email, password      -> true | false
    POST /sync/password.php  username, password             -> true | false
    POST /sync/android.php   version, username, password, data,
                             sync_time, client_time, sync_tables
                             -> ERROR:<message> | JSON {"SyncTables", "Trashes"}

Usage: python3 stubs/sync_server.py PORT   (PORT 0 picks a free port).
The first line printed on stdout is the port the server listens on.
"""
import json
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

LOCK = threading.Lock()
USERS = {}    # username -> {"password": ..., "email": ...}
TABLES = {}   # username -> {table: {"pk": name, "cols": [pk, ...], "rows": {id: (stamp, row dict)}}}
TRASHES = {}  # username -> {(table, record_id): stamp}
_SEQ = [0]


def stamp():
    """Current UTC time as "YYYY-MM-DD HH:MM:SS" plus a counter for ordering."""
    _SEQ[0] += 1
    return (time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime()), _SEQ[0])


def as_text(value):
    if value is None:
        return ""
    if isinstance(value, bool):
        return "true" if value else "false"
    return str(value)


def signup(form):
    name, password = form.get("username", ""), form.get("password", "")
    with LOCK:
        if not name or not password or name in USERS:
            return "false"
        USERS[name] = {"password": password, "email": form.get("email", "")}
        TABLES[name], TRASHES[name] = {}, {}
    return "true"


def check_password(form):
    with LOCK:
        user = USERS.get(form.get("username", ""))
        ok = user is not None and user["password"] == form.get("password", "")
    return "true" if ok else "false"


def apply_upload(name, upload):
    tables, trashes = TABLES[name], TRASHES[name]
    for trash in upload.get("Trashes") or []:
        if not isinstance(trash, list) or len(trash) < 2:
            continue
        table, record_id = as_text(trash[0]), as_text(trash[1])
        if table in tables:
            tables[table]["rows"].pop(record_id, None)
        trashes[(table, record_id)] = stamp()
    for sync_table in upload.get("SyncTables") or []:
        table = as_text(sync_table.get("TableName"))
        columns = sync_table.get("Columns") or []
        if not isinstance(columns, list):  # org.json accumulate of one value
            columns = [columns]
        columns = [as_text(c) for c in columns]
        rows = sync_table.get("Data") or []
        if len(rows) == 1 and rows[0] and all(isinstance(r, list) for r in rows[0]):
            rows = rows[0]  # Data wrapped once more by some org.json versions
        if not table or not columns:
            continue
        pk = as_text(sync_table.get("PrimaryKey")) or columns[0]
        entry = tables.setdefault(table, {"pk": pk, "cols": [pk], "rows": {}})
        for col in columns[1:]:
            if col not in entry["cols"]:
                entry["cols"].append(col)
        for values in rows:
            if not isinstance(values, list) or not values:
                continue
            row = {entry["pk"]: as_text(values[0])}
            for col, value in zip(columns[1:], values[1:]):
                row[col] = as_text(value)
            record_id = row[entry["pk"]]
            trashes.pop((table, record_id), None)  # uploaded after deletion: new row
            entry["rows"][record_id] = (stamp(), row)


def collect_changes(name, since):
    answer = {"SyncTables": [], "Trashes": []}
    for table, entry in TABLES[name].items():
        cols = entry["cols"]
        data = [[row.get(c, "") for c in cols]
                for st, row in sorted(entry["rows"].values(), key=lambda r: r[0])
                if st[0] >= since]
        answer["SyncTables"].append({"TableName": table, "PrimaryKey": entry["pk"],
                                     "Columns": list(cols), "Data": data})
    for (table, record_id), st in sorted(TRASHES[name].items(), key=lambda t: t[1]):
        if st[0] >= since:
            answer["Trashes"].append([table, record_id])
    return answer


def sync(form):
    name, password = form.get("username", ""), form.get("password", "")
    with LOCK:
        user = USERS.get(name)
        if user is None or user["password"] != password:
            return "ERROR:用户名或密码错误"
    try:
        upload = json.loads(form.get("data") or "{}")
        if not isinstance(upload, dict):
            raise ValueError("not an object")
    except ValueError:
        return "ERROR:上传数据格式错误"
    since = form.get("sync_time") or "2000-01-01 00:00:00"
    with LOCK:
        try:
            apply_upload(name, upload)
        except (AttributeError, TypeError):
            return "ERROR:上传数据格式错误"
        answer = collect_changes(name, since)
    return json.dumps(answer, ensure_ascii=False)


ROUTES = {"/sync/signup.php": signup, "/sync/password.php": check_password,
          "/sync/android.php": sync}


class Handler(BaseHTTPRequestHandler):
    def _reply(self, code, text):
        body = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        route = ROUTES.get(self.path.split("?", 1)[0])
        if route is None:
            return self._reply(404, "not found")
        form = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        self._reply(200, route(form))

    def do_GET(self):
        self._reply(404, "not found")

    def log_message(self, format, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
