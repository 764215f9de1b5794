#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had.

This is NOT the real server. It is a small in-memory HTTP server (Python 3 standard library only)
that answers the endpoints the app calls, in the envelope the client parses
(cn/welverex/lzm/common/data/NetResp.kt): {"code", "message", "data", "actionType"}.
All state lives in memory and is lost when the process ends.

Start:  python3 stubs/server/server.py [--port N] [--token-ttl SECONDS] [--latest-version X.Y.Z]
        Binds 127.0.0.1 only; default port 8901; --port 0 picks a free port.
        Prints "listening on 127.0.0.1:<port>" once it accepts connections.

Rules taken from the client:
  * Success: NetResp.success() accepts HTTP 2xx/3xx with body code 0, 200 or 201; this server
    answers success as HTTP 200 with code 200, and always with non-null data (NetworkBoundResource
    turns a success with null data into an error).
  * Failures come with a 4xx HTTP status (NetResp.success() fails any 4xx, NetResp.fromJson reads
    the error body) and the same-valued or a business code in the body:
      400 / 400    malformed or missing request fields
      400 / 40001  login refused (unknown phone or wrong password)
      401 / 401    token failure: no token, a token never issued, invalidated by logout or by a
                   refresh, or expired (--token-ttl). The client then refreshes (SbpTokenProviderImpl
                   PUT tenant/v1/users/tokens, TokenProviderImpl POST business/v1/auth/tokens/reset);
                   a refresh answers 401 too when the old token is unknown, and the client logs out.
      404 / 404    unknown path;  405 / 405  known path, other method
    actionType is 0 (the client's default handling: a toast of the message).
  * The token travels in the request header "token" (SbpHeaderInterceptor); "Authorization: Bearer
    <token>" is accepted as well.
  * Passwords arrive as lowercase hex SHA-256 (sbp LoginRepository, user LoginInfo); the plain
    password is accepted too, for curl.

Seed: user phone 13800000000, password 123456 (userId 1); project id 1 "演示项目" with its
modules (patrol, inspect, tickets), two order applications and one notice; no tickets yet (work
orders: tickets.py); the patrol tasks, routes and points of patrol.py; the inspection tasks of
inspect.py.
"""

import argparse
import hashlib
import json
import os
import re
import secrets
import sys
import threading
import time
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# ---------------------------------------------------------------- codes
SUCCESS = 200
BAD_REQUEST = 400
LOGIN_REFUSED = 40001
TOKEN_FAILURE = 401
NOT_FOUND = 404
METHOD_NOT_ALLOWED = 405

OSS_BUCKET = "lzm-oss"


class Failure(Exception):
    """Raised by handlers; turned into a failure envelope."""

    def __init__(self, http_status, code, message):
        super().__init__(message)
        self.http_status, self.code, self.message = http_status, code, message


def sha256_hex(text):
    return hashlib.sha256(text.encode("utf-8")).hexdigest()


def version_tuple(v):
    """The version's numbers, without trailing zeros, so that 1.0 and 1.0.0 are the same version."""
    parts = [int(p) for p in re.findall(r"\d+", v or "")]
    while parts and parts[-1] == 0:
        parts.pop()
    return tuple(parts)


# ---------------------------------------------------------------- state (in memory)
class State:
    def __init__(self, token_ttl, latest_version):
        self.lock = threading.Lock()
        self.token_ttl = token_ttl  # seconds; 0 = tokens never expire
        self.users = {
            "13800000000": {
                "userId": 1, "phone": "13800000000", "password_sha256": sha256_hex("123456"),
                "nickname": "测试用户", "realname": "张三", "gender": 1, "avatar": "", "departmentId": 1,
            },
            # Staff of the same project, for the screens that pick a person (assign, transfer, cooperate).
            "13800000001": {"userId": 2, "phone": "13800000001", "password_sha256": sha256_hex("123456"),
                            "nickname": "李四", "realname": "李四", "gender": 1, "avatar": "", "departmentId": 1},
            "13800000002": {"userId": 3, "phone": "13800000002", "password_sha256": sha256_hex("123456"),
                            "nickname": "王五", "realname": "王五", "gender": 2, "avatar": "", "departmentId": 2},
            "13800000003": {"userId": 4, "phone": "13800000003", "password_sha256": sha256_hex("123456"),
                            "nickname": "赵六", "realname": "赵六", "gender": 1, "avatar": "", "departmentId": 2},
        }
        self.departments = [{"departmentId": 1, "departmentName": "工程部"},
                            {"departmentId": 2, "departmentName": "客服部"}]
        self.sms_codes = {}     # (phone, type) -> (code, expires epoch)
        self.projects = [{"projectId": 1, "projectName": "演示项目"}]
        self.tokens = {}        # token -> {"phone", "expires" (epoch or None)}
        self.ads = []           # BannerInfoEntity-shaped dicts, each with its "type"
        self.app_versions = {31: {"targetVersion": latest_version, "isForce": 0, "appearType": 1,
                                  "message": "新版本 " + latest_version}}
        self.oss_objects = {}   # (bucket, key) -> (content_type, bytes)
        # What the sbp screens read: the project's modules, order applications, notices, and the
        # work items that the counts and statistics are computed from (none until some are added).
        self.modules = {"patrol": {"id": 1, "appName": "巡更", "isShow": 1},
                        "inspect": {"id": 2, "appName": "巡检", "isShow": 1},
                        "tickets": {"id": 3, "appName": "工单", "isShow": 1}}
        self.applications = [
            {"applicationId": 1, "applicationKey": "repair", "applicationName": "报修", "status": 2},
            {"applicationId": 2, "applicationKey": "complaint", "applicationName": "投诉", "status": 2},
        ]
        self.notices = [{"noticeId": "1", "title": "欢迎使用", "content": "<p>欢迎使用物业管理</p>",
                         "noticeType": 1, "status": "1", "createName": "管理员",
                         "createdAt": int(time.time() * 1000), "updateName": "管理员",
                         "updatedAt": int(time.time() * 1000)}]
        self.positions = {1: "物业管理员"}
        # Connector jobs: QR routes by key, the weather, form templates and records, points.
        self.routers = {}       # md5Key -> ScanEntity
        self.weather = {"temperature": "20", "weatherName": "晴"}
        self.form_templates = {1: {"templateKey": 1, "templateRev": 1, "templateId": 11,
                                   "templateName": "报事报修", "categoryName": "物业", "fields": [
            {"fieldElementCode": 102, "fieldElementId": 1, "fieldName": "标题", "fieldTip": "请输入标题",
             "fieldId": "title", "fieldValue": "", "isHidden": 0, "isRequired": 1, "oindex": 1},
            {"fieldElementCode": 107, "fieldElementId": 2, "fieldName": "数量", "fieldTip": "请输入数量",
             "fieldId": "count", "fieldValue": '{"minValue": 0, "maxValue": 99, "numberType": 1}', "isHidden": 0, "isRequired": 0, "oindex": 2}]},
                               4: {"templateKey": 4, "templateRev": 1, "templateId": 14,
                                   "templateName": "籍贯登记", "categoryName": "物业", "fields": [
            {"fieldElementCode": 114, "fieldElementId": 1, "fieldName": "本人籍贯", "fieldTip": "", "fieldId": "own",
             "fieldValue": "", "isHidden": 0, "isRequired": 1, "oindex": 1},
            {"fieldElementCode": 114, "fieldElementId": 2, "fieldName": "配偶籍贯", "fieldTip": "", "fieldId": "spouse",
             "fieldValue": "", "isHidden": 0, "isRequired": 1, "oindex": 2}]}}
        self.form_records = []
        self.point_rules = {1: 5, 2: 10}  # ruleType -> points a user gets once a day
        self.point_events = []  # what the app reported
        self.points_given = set()  # (userId, ruleType, day)
        for part in PARTS:  # what each part beside this file keeps
            part.setup(self)

    def user_by_id(self, user_id):
        return next((u for u in self.users.values() if u["userId"] == user_id), None)

    def issue_token(self, phone):
        token = secrets.token_hex(16)
        expires = time.time() + self.token_ttl if self.token_ttl > 0 else None
        self.tokens[token] = {"phone": phone, "expires": expires}
        return token


STATE = None  # set in main()


# ---------------------------------------------------------------- request helpers
class Request:
    def __init__(self, handler, method):
        self.handler = handler
        self.method = method
        parts = urlsplit(handler.path)
        # Leading and doubled slashes don't matter; the query string is not part of the route.
        self.path = "/".join(p for p in parts.path.split("/") if p)
        self.query = {k: v[0] for k, v in parse_qs(parts.query).items()}
        self.headers = handler.headers
        self.body = handler.read_body()
        self.host = handler.headers.get("Host") or "127.0.0.1:%d" % handler.server.server_address[1]
        self.user = None

    def json(self):
        if not self.body:
            return {}
        try:
            value = json.loads(self.body.decode("utf-8"))
        except (ValueError, UnicodeDecodeError):
            raise Failure(400, BAD_REQUEST, "请求体不是合法的JSON")
        if not isinstance(value, dict):
            raise Failure(400, BAD_REQUEST, "请求体须为JSON对象")
        return value

    def base_url(self):
        return "http://%s/" % self.host

    def sent_tokens(self):
        values = list(self.headers.get_all("token") or [])
        auth = self.headers.get("Authorization", "")
        if auth.lower().startswith("bearer "):
            values.append(auth[7:].strip())
        return [v.strip() for v in values if v and v.strip()]


def ok(data, message="success"):
    return 200, {"code": SUCCESS, "message": message, "data": data, "actionType": 0}


def needs_login(fn):
    """Lets the handler run only with a live token in the "token" header; sets req.user/req.token."""

    def wrapper(req, *args):
        with STATE.lock:
            for token in req.sent_tokens():
                entry = STATE.tokens.get(token)
                if entry and (entry["expires"] is None or entry["expires"] > time.time()):
                    req.user, req.token = STATE.users[entry["phone"]], token
                    break
        if req.user is None:
            raise Failure(401, TOKEN_FAILURE, "登录已失效，请重新登录")
        return fn(req, *args)

    return wrapper


# ---------------------------------------------------------------- handlers: auth
def check_login(req):
    body = req.json()
    phone, password = str(body.get("phone") or ""), str(body.get("password") or "")
    if not phone or not password:
        raise Failure(400, BAD_REQUEST, "请输入手机号和密码")
    with STATE.lock:
        user = STATE.users.get(phone)
        if user is None or user["password_sha256"] not in (password.lower(), sha256_hex(password)):
            raise Failure(400, LOGIN_REFUSED, "手机号或密码错误")
        if not user_projects(user):
            raise Failure(400, LOGIN_REFUSED, "该账号已注销")
        return user, STATE.issue_token(phone)


def user_projects(user):
    """The projects the user belongs to (users carry projectIds; without them, all projects)."""
    return [p for p in STATE.projects if p["projectId"] in user.get("projectIds", [p["projectId"]])]


def current_project(user):
    """The user's current project: the one last switched to, else the first the user belongs to."""
    mine = user_projects(user) or STATE.projects[:1]
    return next((p for p in mine if p["projectId"] == user.get("projectId")), mine[0])


def sbp_user(user, req):
    """SbpUser; the avatar is the user's OSS object (<bucket>.<host>/avatar/<phone>), where the app uploads a new one."""
    return dict({k: user[k] for k in ("gender", "phone", "nickname", "realname")},
                avatar=user["avatar"] or "http://%s.%s/avatar/%s" % (OSS_BUCKET, req.host, user["phone"]))


def lzm_user(user):
    return {k: user[k] for k in ("avatar", "gender", "nickname", "phone", "realname", "userId")}


def sbp_login(req):
    """POST tenant/v1/users/login {phone, password(sha256), deviceId, deviceType} -> LoginResp."""
    user, token = check_login(req)
    current = current_project(user)["projectId"]
    projects = [dict(p, isDefaultProject=1 if p["projectId"] == current else 0) for p in user_projects(user)]
    return ok({"accessProjectDomain": req.base_url(), "token": token,
               "user": sbp_user(user, req), "userProjectList": projects}, "登录成功")


def user_login(req):
    """POST business/v2/auth/login (LoginInfo) -> user LoginResp {token, user}."""
    user, token = check_login(req)
    return ok({"token": token, "user": lzm_user(user)}, "登录成功")


@needs_login
def logout(req):
    """POST tenant/v1/users/logout and business/v1/auth/logout: the token stops working."""
    with STATE.lock:
        STATE.tokens.pop(req.token, None)
    return ok({}, "已退出登录")


def rotate_token(req):
    """Old token (body "token", else the header) must have been issued and not invalidated;
    expired is fine. It is replaced by a new one."""
    old = str(req.json().get("token") or "") or next(iter(req.sent_tokens()), "")
    with STATE.lock:
        entry = STATE.tokens.pop(old, None)
        if entry is None:
            raise Failure(401, TOKEN_FAILURE, "鉴权信息已失效，请重新登录")
        return STATE.issue_token(entry["phone"])


def sbp_refresh(req):
    """PUT tenant/v1/users/tokens {token} -> data: the new token string."""
    return ok(rotate_token(req))


def user_refresh(req):
    """POST business/v1/auth/tokens/reset {token} -> data: {"refreshToken": new token}."""
    new = rotate_token(req)
    return ok({"refreshToken": new, "token": new})


# ---------------------------------------------------------------- handlers: start and main screen
def tabbar(req):
    """GET business/v1/server/tabbar -> Tabbars {titleColor, tabs: [TabItemInfo]}; page ids from
    TabItemInfo (1001 home, 1004 mine), icon names are the app's mipmaps."""
    def tab(page_id, title, icon):
        return {"pageId": page_id, "title": title,
                "icon": "tabbar_%s_unselect" % icon, "iconUrl": "",
                "activatedIcon": "tabbar_%s_select" % icon, "activatedIconUrl": "",
                "pageData": {"url": ""}, "showRedDot": False, "number": 0}
    return ok({"titleColor": {"normal": "#999999", "activated": "#FFD2A147"},
               "tabs": [tab(1001, "首页", "first"), tab(1004, "我的", "fourth")]})


def int_param(value, name):
    try:
        return int(value)
    except (TypeError, ValueError):
        raise Failure(400, BAD_REQUEST, "参数%s须为整数" % name)


def advertisements(req):
    """GET business/v1/mkt/advertisements/list?type=N -> the stored ads of that type (5 = launch)."""
    ad_type = int_param(req.query.get("type"), "type")
    with STATE.lock:
        return ok([dict(a) for a in STATE.ads if a["type"] == ad_type])


def app_upgrades(req):
    """GET business/v2/config/appVersions/appUpgrades?app=31&sourceVersion=X[&appearType=N] ->
    Update; url is empty when sourceVersion is not older than the stored latest version, else it
    names an object in the OSS store (PUT an apk there to make it downloadable)."""
    source = req.query.get("sourceVersion", "").strip()
    if not re.search(r"\d", source):
        raise Failure(400, BAD_REQUEST, "参数sourceVersion缺失或无效")
    app = int_param(req.query.get("app", "31"), "app")
    with STATE.lock:
        latest = dict(STATE.app_versions.get(app) or {})
    newer = bool(latest) and version_tuple(latest["targetVersion"]) > version_tuple(source)
    update = {"id": app, "app": app, "sourceVersion": source, "targetVersion": source,
              "isForce": 0, "isExclude": 0, "message": "已是最新版本", "url": "", "hash": "",
              "appearType": int_param(req.query.get("appearType", "0"), "appearType")}
    if newer:
        update.update(targetVersion=latest["targetVersion"], isForce=latest["isForce"],
                      message=latest["message"], appearType=latest["appearType"],
                      url="%s%s/apk/app-%s.apk" % (req.base_url(), OSS_BUCKET, latest["targetVersion"]))
    return ok(update)


def oss_token(req):
    """GET business/v1/oss/tokens (and tenant/common/v1/oss/tokens) -> OssToken pointing back here:
    uploads go to PUT <endPoint>/<bucket>/<key>. Answered without a login: the launcher asks for it
    before its login gate (UrlManager.initOssDomain keeps <bucket>.<endPoint> as the storage address)."""
    expiration = datetime.now(timezone.utc) + timedelta(hours=1)
    return ok({"accessKeyId": "STUB." + secrets.token_hex(8), "accessKeySecret": secrets.token_hex(16),
               "securityToken": secrets.token_hex(24),
               "expiration": expiration.strftime("%Y-%m-%dT%H:%M:%SZ"),
               "bucket": OSS_BUCKET, "region": "local", "endPoint": req.base_url().rstrip("/")})


# ---------------------------------------------------------------- handlers: the sbp main tabs
def page(req, items):
    """ListResponse {pageSize, pages, pageNum, total, list} of items for ?pageNum&pageSize."""
    num = int_param(req.query.get("pageNum", "1"), "pageNum")
    size = int_param(req.query.get("pageSize", "10"), "pageSize")
    if num < 1 or size < 1:
        raise Failure(400, BAD_REQUEST, "分页参数无效")
    total = len(items)
    return {"pageSize": size, "pages": (total + size - 1) // size, "pageNum": num, "total": total,
            "list": items[(num - 1) * size:num * size]}


@needs_login
def projects(req):
    """GET tenant/v1/users/projects -> [SbpProject]; the user's current project is the default."""
    current = current_project(req.user)["projectId"]
    return ok([dict(p, isDefaultProject=1 if p["projectId"] == current else 0) for p in user_projects(req.user)])


@needs_login
def switch_project(req, project_id):
    """PUT tenant/v1/users/projects/{projectId} -> LoginResp with a new token for that project."""
    project_id = int_param(project_id, "projectId")
    if not any(p["projectId"] == project_id for p in user_projects(req.user)):
        raise Failure(400, BAD_REQUEST, "项目不存在")
    with STATE.lock:
        req.user["projectId"] = project_id
        STATE.tokens.pop(req.token, None)
        token = STATE.issue_token(req.user["phone"])
    listed = [dict(p, isDefaultProject=1 if p["projectId"] == project_id else 0) for p in user_projects(req.user)]
    return ok({"accessProjectDomain": req.base_url(), "token": token, "user": sbp_user(req.user, req),
               "userProjectList": listed}, "切换成功")


@needs_login
def entrance(req):
    """GET sbp/v1/sys/entrance -> SbpHomeTaskBean: which modules the project shows."""
    return ok(dict(STATE.modules))


def service_time(req):
    """GET sbp/v1/sys/time -> the server's time in epoch milliseconds."""
    return ok(int(time.time() * 1000))


@needs_login
def notices(req):
    """GET sbp/v1/notice/list?pageNum&pageSize[&noticeType] -> ListResponse of NoticePageBean."""
    kind = req.query.get("noticeType")
    with STATE.lock:
        items = [dict(n) for n in STATE.notices if not kind or str(n["noticeType"]) == kind]
    return ok(page(req, sorted(items, key=lambda n: -n["updatedAt"])))


def own(items, req):
    return [t for t in items if t.get("userId") == req.user["userId"]]


@needs_login
def applications(req):
    """GET sbp/tik/v2/applications?status=N -> [HomeApplication] of that status."""
    status = int_param(req.query.get("status", "2"), "status")
    with STATE.lock:
        return ok([{"applicationId": a["applicationId"], "applicationKey": a["applicationKey"],
                    "applicationName": a["applicationName"], "applicationOwnerIds": "",
                    "applicationOwnerList": [], "createdAt": 0, "createdBy": 1,
                    "formTemplateKey": a.get("formTemplateKey", a["applicationId"]), "iconUrl": "", "isDeleted": "0",
                    "oindex": i, "optionalOwnerType": 0, "processDefId": "", "processDefKey": a["applicationKey"],
                    "updateName": "", "updatedAt": 0, "updatedBy": 1, "visibleTerminal": "app",
                    "visibleTerminalStatus": "1"}
                   for i, a in enumerate(STATE.applications) if a["status"] == status])


@needs_login


@needs_login
def position(req):
    """GET sbp/commservice/v2/users/position -> {"position": the user's job title}."""
    return ok({"position": STATE.positions.get(req.user["userId"], "")})


def rate(part, whole):
    return round(part * 100.0 / whole, 2) if whole else 0


# ---------------------------------------------------------------- handlers: connector jobs
def scan_router(req, key):
    """GET business/v1/server/routers/{md5Key} -> the ScanEntity a QR code's key names; an unknown
    key fails with 50801, which ScanCodeActivity shows as an invalid code."""
    with STATE.lock:
        entity = STATE.routers.get(key)
    if entity is None:
        raise Failure(400, 50801, "二维码已失效")
    return ok(dict(entity))


def weather(req):
    """GET business/thirdpart/seniverse/v1/weather -> WeatherEntity (set with PUT _stub/weather)."""
    with STATE.lock:
        return ok(dict(STATE.weather))


def form_template(req, key):
    """GET business/form/v1/templates/{templateKey} -> FormTemplateDetailEntity."""
    with STATE.lock:
        template = STATE.form_templates.get(int_param(key, "templateKey"))
    if template is None:
        raise Failure(404, NOT_FOUND, "表单模板不存在")
    return ok(json.loads(json.dumps(template)))


@needs_login
def form_record(req):
    """POST business/form/v1/records {templateId, templateKey, recordContent: JSON list of fields
    with their values, named by fieldId or, as the form screen sends them, by fieldElementId} ->
    {recordId}; a required field without a value is refused."""
    body = req.json()
    template = STATE.form_templates.get(int_param(body.get("templateKey"), "templateKey"))
    if template is None:
        raise Failure(400, BAD_REQUEST, "表单模板不存在")
    try:
        given_list = json.loads(body.get("recordContent") or "[]")
        fields = {f.get("fieldId"): f for f in given_list}
        by_element = {f.get("fieldElementId"): f for f in given_list}
    except (ValueError, TypeError, AttributeError):
        raise Failure(400, BAD_REQUEST, "表单内容无效")
    for field in template["fields"]:
        given = fields.get(field["fieldId"]) or by_element.get(field["fieldElementId"]) or {}
        if field["isRequired"] == 1 and not (str(given.get("value") or "").strip() or given.get("imgList")):
            raise Failure(400, BAD_REQUEST, "%s不能为空" % field["fieldName"])
    with STATE.lock:
        record_id = len(STATE.form_records) + 1
        STATE.form_records.append({"recordId": record_id, "templateKey": template["templateKey"],
                                   "userId": req.user["userId"], "fields": fields})
    return ok({"recordId": record_id})


@needs_login
def point_event(req):
    """POST business/v1/point/event/dataReporting {ruleType, params} -> {} (kept for reading)."""
    body = req.json()
    event = {"ruleType": int_param(body.get("ruleType"), "ruleType"), "params": body.get("params") or {},
             "userId": req.user["userId"]}
    with STATE.lock:
        STATE.point_events.append(event)
    return ok({"count": len(STATE.point_events)})


@needs_login
def integral_rule(req):
    """GET business/v1/ops/integral/rules/rule?ruleType=N -> IntegralToastEntity: the points of the
    rule, shown (isShow 1) only the first time a user earns them on a day."""
    rule_type = int_param(req.query.get("ruleType"), "ruleType")
    key = (req.user["userId"], rule_type, time.strftime("%Y-%m-%d"))
    with STATE.lock:
        points = STATE.point_rules.get(rule_type)
        first = points is not None and key not in STATE.points_given
        if first:
            STATE.points_given.add(key)
    return ok({"isShow": 1 if first else 0, "ruleType": rule_type,
               "toastContent": "积分+%d" % points if first else ""})


# ---------------------------------------------------------------- SMS codes
SMS_CODE_TTL = 300  # seconds


def verify(req):
    """POST business/v1/config/messages {phone, type} -> {}: a random code for that phone and purpose
    (type) is "sent"; the phone is the device's part, so tries read it from GET _stub/sms."""
    body = req.json()
    phone, kind = str(body.get("phone") or ""), str(body.get("type") or "")
    if not re.fullmatch(r"1\d{10}", phone):
        raise Failure(400, BAD_REQUEST, "手机号格式不正确")
    with STATE.lock:
        STATE.sms_codes[(phone, kind)] = ("%06d" % secrets.randbelow(1000000), time.time() + SMS_CODE_TTL)
    return ok({}, "验证码已发送")


def check_code(phone, kind, code):
    """Raises unless code is the live one sent to phone for this purpose; a used code is gone."""
    with STATE.lock:
        sent = STATE.sms_codes.get((str(phone), str(kind)))
        if sent is None or sent[1] < time.time():
            raise Failure(400, BAD_REQUEST, "验证码已过期，请重新获取")
        if sent[0] != str(code or ""):
            raise Failure(400, BAD_REQUEST, "验证码错误")
        del STATE.sms_codes[(str(phone), str(kind))]


def stub_sms(req):
    """GET _stub/sms?phone[&type] -> the live code last sent to that phone (for that purpose)."""
    phone, kind = req.query.get("phone", ""), req.query.get("type")
    with STATE.lock:
        live = [(k, c) for (p, k), (c, exp) in STATE.sms_codes.items()
                if p == phone and exp > time.time() and (kind is None or k == kind)]
    if not live:
        raise Failure(404, NOT_FOUND, "没有发给该手机号的验证码")
    return ok(live[-1][1])


# ---------------------------------------------------------------- stand-in controls (not client API)
def stub_add_ad(req):
    """POST _stub/ads {type, title, imageUrl, infoUrl, jumpType, jumpId, shareType} -> all ads."""
    body = req.json()
    ad = {"type": int_param(body.get("type"), "type"), "title": str(body.get("title") or ""),
          "imageUrl": str(body.get("imageUrl") or ""), "infoUrl": str(body.get("infoUrl") or ""),
          "jumpType": int_param(body.get("jumpType", 0), "jumpType"),
          "jumpId": int_param(body.get("jumpId", 0), "jumpId"), "shareType": int_param(body.get("shareType", 0), "shareType")}
    with STATE.lock:
        ad["id"] = len(STATE.ads) + 1
        STATE.ads.append(ad)
        return ok(list(STATE.ads))


def stub_clear_ads(req):
    with STATE.lock:
        STATE.ads.clear()
    return ok([])


def stub_add_router(req):
    """POST _stub/routers {md5Key, project, bizType, bizTitle, bizExt, jumpType, jumpId, infoUrl}
    -> the stored ScanEntity."""
    body = req.json()
    key = str(body.get("md5Key") or "")
    if not key:
        raise Failure(400, BAD_REQUEST, "md5Key缺失")
    entity = {"project": str(body.get("project") or ""), "bizType": str(body.get("bizType") or ""),
              "bizTitle": str(body.get("bizTitle") or ""), "bizExt": body.get("bizExt") or {},
              "jumpType": int_param(body.get("jumpType", 0), "jumpType"),
              "jumpId": int_param(body.get("jumpId", 0), "jumpId"),
              "infoUrl": str(body.get("infoUrl") or "")}
    with STATE.lock:
        STATE.routers[key] = entity
    return ok(entity)


def stub_set_weather(req):
    """PUT _stub/weather {temperature, weatherName}."""
    body = req.json()
    with STATE.lock:
        STATE.weather = {"temperature": str(body.get("temperature") or ""),
                         "weatherName": str(body.get("weatherName") or "")}
        return ok(dict(STATE.weather))


def stub_set_version(req):
    """PUT _stub/appVersions {app=31, targetVersion, isForce, message, appearType}."""
    body = req.json()
    target = str(body.get("targetVersion") or "")
    if not re.search(r"\d", target):
        raise Failure(400, BAD_REQUEST, "targetVersion缺失或无效")
    app = int_param(body.get("app", 31), "app")
    record = {"targetVersion": target, "isForce": int_param(body.get("isForce", 0), "isForce"),
              "appearType": int_param(body.get("appearType", 1), "appearType"),
              "message": str(body.get("message") or "新版本 " + target)}
    with STATE.lock:
        STATE.app_versions[app] = record
    return ok(dict(record, app=app))


ROUTES = {
    ("POST", "tenant/v1/users/login"): sbp_login,
    ("POST", "tenant/v1/users/logout"): logout,
    ("PUT", "tenant/v1/users/tokens"): sbp_refresh,
    ("POST", "business/v2/auth/login"): user_login,
    ("POST", "business/v1/auth/logout"): logout,
    ("POST", "business/v1/auth/tokens/reset"): user_refresh,
    ("GET", "business/v1/server/tabbar"): tabbar,
    ("GET", "business/v1/mkt/advertisements/list"): advertisements,
    ("GET", "business/v2/config/appVersions/appUpgrades"): app_upgrades,
    ("GET", "business/v1/oss/tokens"): oss_token,
    ("GET", "tenant/common/v1/oss/tokens"): oss_token,
    ("GET", "tenant/v1/users/projects"): projects,
    ("GET", "sbp/v1/sys/entrance"): entrance,
    ("GET", "sbp/v1/sys/time"): service_time,
    ("GET", "sbp/v1/notice/list"): notices,
    ("GET", "sbp/tik/v2/applications"): applications,
    ("GET", "sbp/commservice/v2/users/position"): position,
    ("GET", "business/thirdpart/seniverse/v1/weather"): weather,
    ("POST", "business/form/v1/records"): form_record,
    ("POST", "business/v1/point/event/dataReporting"): point_event,
    ("GET", "business/v1/ops/integral/rules/rule"): integral_rule,
    ("POST", "_stub/routers"): stub_add_router,
    ("PUT", "_stub/weather"): stub_set_weather,
    ("POST", "_stub/ads"): stub_add_ad,
    ("DELETE", "_stub/ads"): stub_clear_ads,
    ("PUT", "_stub/appVersions"): stub_set_version,
    ("POST", "business/v1/config/messages"): verify,
    ("GET", "_stub/sms"): stub_sms,
}

# Routes with path parameters: (method, pattern) -> handler(req, *groups).
PATTERN_ROUTES = {
    ("PUT", r"tenant/v1/users/projects/(\d+)"): switch_project,
    ("GET", r"business/v1/server/routers/([^/]+)"): scan_router,
    ("GET", r"business/form/v1/templates/(\d+)"): form_template,
}


# ---------------------------------------------------------------- OSS stand-in storage
def oss_location(req):
    """(bucket, key) for path style /<bucket>/<key> or virtual-host style <bucket>.<host>/<key>."""
    host_name = req.host.split(":")[0]
    if host_name.startswith(OSS_BUCKET + "."):
        return (OSS_BUCKET, req.path) if req.path else None
    bucket, _, key = req.path.partition("/")
    return (bucket, key) if bucket == OSS_BUCKET and key else None


def oss(req, location):
    if req.method == "PUT":
        ctype = req.headers.get("Content-Type") or "application/octet-stream"
        with STATE.lock:
            STATE.oss_objects[location] = (ctype, req.body)
        return "raw", 200, "text/plain", b"", {"ETag": '"%s"' % hashlib.md5(req.body).hexdigest().upper()}
    if req.method in ("GET", "HEAD"):
        with STATE.lock:
            stored = STATE.oss_objects.get(location)
        if stored is None:
            raise Failure(404, NOT_FOUND, "文件不存在: " + location[1])
        etag = '"%s"' % hashlib.md5(stored[1]).hexdigest().upper()
        # The avatar's ETag check asks with HEAD; an If-None-Match naming the current ETag gets 304.
        if etag in [t.strip() for t in (req.headers.get("If-None-Match") or "").split(",")]:
            return "raw", 304, stored[0], b"", {"ETag": etag}
        return "raw", 200, stored[0], stored[1], {"ETag": etag}
    raise Failure(405, METHOD_NOT_ALLOWED, "不支持的请求方法")


# ---------------------------------------------------------------- media: what the OSS stand-in holds
def media_oss_objects(req):
    """GET _stub/oss?prefix=P -> [{key, size, contentType}] of the stored objects whose key starts
    with P, in key order: what the app uploaded, for a test to find and read back."""
    prefix = req.query.get("prefix", "")
    with STATE.lock:
        items = [{"key": key, "size": len(body), "contentType": ctype}
                 for (_, key), (ctype, body) in sorted(STATE.oss_objects.items()) if key.startswith(prefix)]
    return ok(items)


ROUTES.update({
    ("GET", "_stub/oss"): media_oss_objects,
})


def dispatch(req):
    location = oss_location(req)
    if location:
        return oss(req, location)
    handler = ROUTES.get((req.method, req.path))
    if handler is None:
        for (method, pattern), fn in PATTERN_ROUTES.items():
            match = re.fullmatch(pattern, req.path)
            if match and method == req.method:
                return fn(req, *match.groups())
        if any(path == req.path for _, path in ROUTES) or any(re.fullmatch(p, req.path) for _, p in PATTERN_ROUTES):
            raise Failure(405, METHOD_NOT_ALLOWED, "不支持的请求方法")
        raise Failure(404, NOT_FOUND, "接口不存在: /" + req.path)
    return handler(req)


# ---------------------------------------------------------------- discoveries (news) list
# The discovery list (ParkNews) the list screens page through (TestListActivity) and the home page's
# news shows (fromHome=1 gives the ones marked for the home page).
DISCOVERIES = [{"discoveryId": i, "title": {1: "园区新增充电桩", 2: "电梯维保通知"}.get(i, "发现%d" % i),
                "content": "第%d条发现" % i, "coverImg": "static/img/77cc33.png" if i == 1 else "",
                "timeDesc": "", "publishTime": 100 - i, "liked": 0, "likeNum": 0, "viewNum": 0, "commentNum": 0,
                "home": i == 1}
               for i in range(1, 16)]


def discoveries(req):
    """GET business/v2/info/discoveries?pageNum&pageSize[&keyword][&fromHome=1] -> ListResponse of the
    discoveries whose title or content holds the keyword, newest first."""
    keyword = req.query.get("keyword", "")
    home = req.query.get("fromHome") == "1"
    items = [{k: v for k, v in d.items() if k != "home"} for d in sorted(DISCOVERIES, key=lambda d: -d["publishTime"])
             if (keyword in d["title"] or keyword in d["content"]) and (d["home"] or not home)]
    return ok(page(req, absolute(req, items)))


# ---------------------------------------------------------------- parts beside this file
# Each job's part of the stand-in is a module in this folder: its setup(state) adds what it keeps to
# the State, and its ROUTES / PATTERN_ROUTES join these. It imports its helpers from "server".
sys.modules.setdefault("server", sys.modules[__name__])
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
PARTS = [__import__(name) for name in (
    "account",
    "address",
    "user_account",
    "user_company",
    "patrol",
    "tickets",
    "inspect",
)]
for _part in PARTS:
    ROUTES.update(getattr(_part, "ROUTES", {}))
    PATTERN_ROUTES.update(getattr(_part, "PATTERN_ROUTES", {}))


# ---------------------------------------------------------------- HTTP plumbing
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "BackendStandIn/1"
    quiet = False

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def handle_any(self, method):
        try:
            req = Request(self, method)
            result = dispatch(req)
        except Failure as f:
            result = f.http_status, {"code": f.code, "message": f.message, "data": None, "actionType": 0}
        except Exception as e:  # a bug in the stand-in: still answer in the envelope
            result = 500, {"code": 500, "message": "stand-in error: %r" % e, "data": None, "actionType": 0}
        if result[0] == "raw":
            _, status, ctype, payload, extra = result
        else:
            status, envelope = result
            ctype, payload, extra = "application/json; charset=utf-8", json.dumps(envelope, ensure_ascii=False).encode("utf-8"), {}
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        for k, v in extra.items():
            self.send_header(k, v)
        self.end_headers()
        if method != "HEAD":
            self.wfile.write(payload)

    def do_GET(self):
        self.handle_any("GET")

    def do_HEAD(self):
        self.handle_any("HEAD")

    def do_POST(self):
        self.handle_any("POST")

    def do_PUT(self):
        self.handle_any("PUT")

    def do_DELETE(self):
        self.handle_any("DELETE")

    def log_message(self, fmt, *args):
        if not self.quiet:
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


# ---------------------------------------------------------------- handlers: home content (index)
# The home page's menu groups, recommended goods, park activities, news and union services, and
# the pictures they name. Image paths are kept relative and answered as absolute URLs on this
# server, so they work on any port.
import struct
import zlib


def solid_png(rgb, width=64, height=32):
    """A PNG of one colour (rgb as 0xRRGGBB)."""
    pixel = bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255))
    raw = b"".join(b"\x00" + pixel * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def picture(req, rgb_hex):
    """GET static/img/<rrggbb>.png -> a picture of that colour (where the content's images live)."""
    return "raw", 200, "image/png", solid_png(int(rgb_hex, 16)), {}


def absolute(req, value):
    """Relative static paths in the seed become URLs on this server."""
    if isinstance(value, str) and value.startswith("static/"):
        return req.base_url() + value
    if isinstance(value, dict):
        return {k: absolute(req, v) for k, v in value.items()}
    if isinstance(value, list):
        return [absolute(req, v) for v in value]
    return value


def menu_item(menu_id, title, icon_url="", jump_type=1, jump_id=0):
    return {"menuId": menu_id, "title": title, "description": title, "jumpType": jump_type, "jumpId": jump_id,
            "jumpUrl": "", "iconUrl": icon_url, "icon": ""}


def menu_group(group_id, group_type, module, name, style, menus=(), has_name=1, has_more=0):
    """MenuGroup: groupStyle is itemStyle * 100 + arrangement; groupModule picks the view factory."""
    return {"groupId": group_id, "groupType": group_type, "groupName": name, "groupStyle": style,
            "groupModule": module, "jumpType": 0, "menus": list(menus), "hasGroupName": has_name, "hasMore": has_more}


# groupType 10: the home page, one group of each kind the menu view factories handle; 20: "more".
INDEX_MENU_GROUPS = [
    menu_group(1, 10, "ToolGroup", "常用工具", 1011,
               [menu_item(101, "报事报修"), menu_item(102, "访客邀请"), menu_item(103, "生活缴费")]),
    menu_group(2, 10, "NoticeGroup", "公告", 0, has_name=0),
    menu_group(3, 10, "RecommendGroup", "推荐", 1011),
    menu_group(4, 10, "ActivityGroup", "园区活动", 0, has_more=1),
    menu_group(5, 10, "NewsGroup", "园区资讯", 0, has_more=1),
    menu_group(6, 10, "UnionGroup", "联盟商家", 2011),
    menu_group(7, 10, "B2BServiceGroup", "企业服务", 0, [menu_item(701, "企业服务", "static/img/33aa66.png")], has_name=0),
    menu_group(8, 10, "BannerGroup", "广告", 0, has_name=0),
    menu_group(9, 10, "EnterpriseGroup", "入驻企业", 0, [menu_item(901, "入驻企业", "static/img/aa33cc.png")]),
    menu_group(21, 20, "ToolGroup", "全部服务", 1011, [menu_item(2101, "停车缴费")]),
]

GOODS_GROUPS = [  # ec aggregation groups; type 10 = the home page's recommendations
    {"groupId": 1, "groupName": "优品推荐", "remark": "", "contentKind": 1, "type": 10, "goods": [
        {"goodsId": 11, "goodsName": "有机大米", "coverImg": "static/img/eecc55.png", "salePrice": 59.0,
         "discountPrice": 49.9, "shopId": 3, "shopType": 1, "sales": 120, "stock": 40, "groupId": 1},
        {"goodsId": 12, "goodsName": "山泉水", "coverImg": "static/img/55aaee.png", "salePrice": 30.0,
         "discountPrice": 25.0, "shopId": 3, "shopType": 1, "sales": 300, "stock": 90, "groupId": 1}]},
    {"groupId": 2, "groupName": "商城热卖", "remark": "", "contentKind": 1, "type": 20, "goods": []},
]

PARK_ACTIVITIES = [  # ParkActivity, newest first
    {"actId": 31, "id": 31, "discoveryId": 0, "title": "亲子运动会", "coverImg": "static/img/ee7733.png",
     "startTime": 0, "endTime": 0, "publishTime": 2, "status": 10, "likeNum": 5, "viewNum": 80,
     "commentNum": 2, "attendNum": 12, "count": 2, "type": 1},
    {"actId": 32, "id": 32, "discoveryId": 0, "title": "园区读书会", "coverImg": "static/img/3377ee.png",
     "startTime": 0, "endTime": 0, "publishTime": 1, "status": 3, "likeNum": 1, "viewNum": 20,
     "commentNum": 0, "attendNum": 6, "count": 0, "type": 1},
]

UNION_SERVICES = [  # UnionServiceEntity
    {"id": 51, "name": "咖啡优惠", "description": "园区咖啡八折", "icon": "static/img/885533.png",
     "jumpType": 2, "jumpId": 0, "url": "https://example.org/coffee"},
    {"id": 52, "name": "洗车服务", "description": "会员洗车", "icon": "static/img/335588.png",
     "jumpType": 2, "jumpId": 0, "url": "https://example.org/wash"},
]


def index_menus(req):
    """GET business/v2/server/menus?groupType=N -> {"list": [MenuGroup]} of that group type."""
    group_type = int_param(req.query.get("groupType"), "groupType")
    return ok({"list": absolute(req, [g for g in INDEX_MENU_GROUPS if g["groupType"] == group_type])})


def goods_groups(req):
    """GET ec/v1/aggregation/groups?type=N -> {"groups": [GoodsGroup]} of that type."""
    kind = int_param(req.query.get("type"), "type")
    return ok({"groups": absolute(req, [g for g in GOODS_GROUPS if g["type"] == kind])})


def announcements(req):
    """GET business/v1/notice/announcements -> {"announcements": [Notice]}: the published notices
    (the same ones the sbp notice list shows), newest first."""
    with STATE.lock:
        items = sorted((n for n in STATE.notices if str(n.get("status")) == "1"), key=lambda n: -n["updatedAt"])
        return ok({"announcements": [{"title": n["title"], "content": n["content"]} for n in items]})


def park_activities(req):
    """GET business/v2/act/infos?pageNum&pageSize -> ListResponse of ParkActivity, newest first."""
    items = sorted(PARK_ACTIVITIES, key=lambda a: -a["publishTime"])
    return ok(page(req, absolute(req, items)))


def union_services(req):
    """GET business/v1/union/services -> {"services": [UnionServiceEntity]}."""
    return ok({"services": absolute(req, UNION_SERVICES)})


ROUTES.update({
    ("GET", "business/v2/server/menus"): index_menus,
    ("GET", "ec/v1/aggregation/groups"): goods_groups,
    ("GET", "business/v1/notice/announcements"): announcements,
    ("GET", "business/v2/act/infos"): park_activities,
    ("GET", "business/v2/info/discoveries"): discoveries,
    ("GET", "business/v1/union/services"): union_services,
})
PATTERN_ROUTES.update({
    ("GET", r"static/img/([0-9a-fA-F]{6})\.png"): picture,
})


def main():
    global STATE
    parser = argparse.ArgumentParser(description="In-memory stand-in for the app's backend (not the real server).")
    parser.add_argument("--port", type=int, default=8901, help="port on 127.0.0.1 (0 = pick a free one)")
    parser.add_argument("--token-ttl", type=int, default=0, help="seconds a token stays valid (0 = no expiry)")
    parser.add_argument("--latest-version", default="1.0.0", help="latest app version for the upgrade check")
    parser.add_argument("--quiet", action="store_true", help="don't log requests to stderr")
    args = parser.parse_args()
    STATE = State(args.token_ttl, args.latest_version)
    Handler.quiet = args.quiet
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
