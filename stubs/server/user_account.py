"""Backend stand-in, user account part (not the real server): register and reset the password with
an SMS code, close the account, feedback and its records, the identity check, the profile, and the
third-party game login (sdw) of the jump router. Loaded by server.py (PARTS); state lives in
server.STATE, beside the users it shares with login.

SMS purposes (the "type" the app sends with business/v1/config/messages): 11 register (RegisterActivity),
12 password reset (ForgetPwActivity), 13 account close (LoginServiceCodeActivity).
"""

import re
import secrets
import time
from html import escape
from urllib.parse import urlsplit

import server
from server import BAD_REQUEST, OSS_BUCKET, Failure, needs_login, ok, sha256_hex

SMS_REGISTER, SMS_PASSWORD, SMS_WITHDRAW = 11, 12, 13

# What an unfinished order of each kind blocks an account close with (LogoutServiceErrorActivity
# names these kinds).
ORDER_KINDS = ("express", "shopping", "food", "meeting")


def setup(state):
    state.feedbacks = []            # FeedBackRecordEntity-shaped dicts with "userId"
    state.unfinished_orders = {}    # userId -> [order kind], what keeps an account from closing
    state.sdw_tickets = {}          # ticket -> {"userId", "expires"}: the game login URL's ticket
    state.sdw_logs = []             # {"userId", "time"}: the game logins the app reported


def now_ms():
    return int(time.time() * 1000)


def password_of(body):
    password = str(body.get("password") or "")
    if not password:
        raise Failure(400, BAD_REQUEST, "请输入密码")
    # The app sends the lowercase SHA-256 hex; a plain password (curl) is hashed here.
    return password.lower() if re.fullmatch(r"[0-9a-fA-F]{64}", password) else sha256_hex(password)


# ---------------------------------------------------------------- register and password
def register(req):
    """POST business/v1/user/registers {phone, password, nickname, gender, deviceId, captcha,
    deviceType} -> {"userId"}: a new account, once the register code sent to the phone is given."""
    body = req.json()
    phone, nickname = str(body.get("phone") or ""), str(body.get("nickname") or "").strip()
    if not re.fullmatch(r"1\d{10}", phone):
        raise Failure(400, BAD_REQUEST, "手机号格式不正确")
    password = password_of(body)
    if not nickname:
        raise Failure(400, BAD_REQUEST, "请输入昵称")
    gender = body.get("gender")
    if gender not in (1, 2, "1", "2"):
        raise Failure(400, BAD_REQUEST, "请选择性别")
    with server.STATE.lock:
        if phone in server.STATE.users:
            raise Failure(400, BAD_REQUEST, "该手机号已注册")
    server.check_code(phone, SMS_REGISTER, body.get("captcha"))
    with server.STATE.lock:
        if phone in server.STATE.users:
            raise Failure(400, BAD_REQUEST, "该手机号已注册")
        user_id = max([u["userId"] for u in server.STATE.users.values()] + [0]) + 1
        server.STATE.users[phone] = {"userId": user_id, "phone": phone, "password_sha256": password,
                                     "nickname": nickname, "realname": "", "gender": int(gender),
                                     "avatar": "", "departmentId": 0}
    return ok({"userId": user_id}, "注册成功")


def reset_password(req):
    """PUT business/v1/user/passwords {phone, password, captcha, deviceId, deviceType} -> {}: the
    account's new password, once the reset code sent to the phone is given; old tokens stop."""
    body = req.json()
    phone = str(body.get("phone") or "")
    password = password_of(body)
    with server.STATE.lock:
        if phone not in server.STATE.users:
            raise Failure(400, BAD_REQUEST, "该手机号未注册")
    server.check_code(phone, SMS_PASSWORD, body.get("captcha"))
    with server.STATE.lock:
        user = server.STATE.users.get(phone)
        if user is None:
            raise Failure(400, BAD_REQUEST, "该手机号未注册")
        user["password_sha256"] = password
        drop_tokens(phone)
    return ok({}, "密码已重置")


def drop_tokens(phone):
    for token in [t for t, e in server.STATE.tokens.items() if e["phone"] == phone]:
        del server.STATE.tokens[token]


# ---------------------------------------------------------------- close the account
@needs_login
def check_withdraw(req):
    """GET business/v1/user/check/withdraw -> [order kind]: what keeps the account open (empty: it
    may close)."""
    with server.STATE.lock:
        return ok(list(server.STATE.unfinished_orders.get(req.user["userId"], [])))


@needs_login
def withdraw(req):
    """POST business/v1/user/withdraw {captcha} -> {}: the account is closed with the close code sent
    to its phone; its data and tokens are gone, so it logs in no more."""
    phone = req.user["phone"]
    with server.STATE.lock:
        if server.STATE.unfinished_orders.get(req.user["userId"]):
            raise Failure(400, BAD_REQUEST, "您有未完成的订单，暂不能注销")
    server.check_code(phone, SMS_WITHDRAW, req.json().get("captcha"))
    with server.STATE.lock:
        server.STATE.users.pop(phone, None)
        server.STATE.unfinished_orders.pop(req.user["userId"], None)
        drop_tokens(phone)
    return ok({}, "注销成功")


# ---------------------------------------------------------------- feedback
@needs_login
def feedback(req):
    """POST business/v1/info/feedback {content, image?} -> {"feedbackId"}; image: comma separated
    URLs of pictures uploaded to the OSS stand-in."""
    body = req.json()
    content = str(body.get("content") or "").strip()
    if not content:
        raise Failure(400, BAD_REQUEST, "请输入反馈内容")
    if len(content) > 100:
        raise Failure(400, BAD_REQUEST, "反馈内容不能超过100字")
    image = str(body.get("image") or "")
    check_uploaded(image, "图片未上传成功，请重新提交")
    with server.STATE.lock:
        record = {"feedbackId": len(server.STATE.feedbacks) + 1, "userId": req.user["userId"],
                  "content": content, "image": image, "feedbackTime": now_ms(), "status": 1,
                  "replyContent": "", "replyImage": "", "replyTime": 0}
        server.STATE.feedbacks.append(record)
    return ok({"feedbackId": record["feedbackId"]}, "提交成功")


@needs_login
def feedback_records(req):
    """GET business/v1/info/feedback -> {"list": [FeedBackRecordEntity]}: the user's, newest first."""
    with server.STATE.lock:
        mine = [{k: v for k, v in f.items() if k != "userId"}
                for f in server.STATE.feedbacks if f["userId"] == req.user["userId"]]
    return ok({"list": sorted(mine, key=lambda f: -f["feedbackId"])})


def check_uploaded(urls, message):
    """Each comma separated URL must name an object that the OSS stand-in holds."""
    for url in [u for u in urls.split(",") if u]:
        parts = urlsplit(url)
        key = parts.path.lstrip("/")
        if not (parts.hostname or "").startswith(OSS_BUCKET + "."):
            bucket, _, key = key.partition("/")
            if bucket != OSS_BUCKET:
                raise Failure(400, BAD_REQUEST, message)
        with server.STATE.lock:
            if (OSS_BUCKET, key) not in server.STATE.oss_objects:
                raise Failure(400, BAD_REQUEST, message)


# ---------------------------------------------------------------- identity check
AUTH_PICTURES = {"1": 2, "2": 1}  # authType -> pictures: ID card front and back; business card


@needs_login
def auth_info(req):
    """GET business/v1/user/users/authInfo -> IdentifyAuthenBean {authType, authImg, hasAuthenticated}."""
    info = req.user.get("authInfo")
    if info is None:
        return ok({"authType": "", "authImg": "", "hasAuthenticated": 0})
    return ok(dict(info, hasAuthenticated=1))


@needs_login
def save_auth_info(req):
    """PUT business/v1/user/users/authInfo {authType, authImg} -> {}: the uploaded pictures of an
    ID card (type 1, front and back) or a business card (type 2)."""
    body = req.json()
    auth_type, images = str(body.get("authType") or ""), str(body.get("authImg") or "")
    if auth_type not in AUTH_PICTURES:
        raise Failure(400, BAD_REQUEST, "认证类型无效")
    if len([u for u in images.split(",") if u]) != AUTH_PICTURES[auth_type]:
        raise Failure(400, BAD_REQUEST, "认证图片数量不符")
    check_uploaded(images, "认证图片未上传成功")
    with server.STATE.lock:
        req.user["authInfo"] = {"authType": auth_type, "authImg": images}
    return ok({}, "提交成功")


# ---------------------------------------------------------------- profile
@needs_login
def update_user(req):
    """PUT business/v1/user/app/users {nickname, gender} -> {}; the avatar is the OSS object
    business/usr/avatar/<phone>, so it needs no field here."""
    body = req.json()
    nickname = str(body.get("nickname") or "").strip()
    if not nickname:
        raise Failure(400, BAD_REQUEST, "请输入昵称")
    gender = str(body.get("gender") or "")
    if gender not in ("1", "2"):
        raise Failure(400, BAD_REQUEST, "请选择性别")
    with server.STATE.lock:
        req.user["nickname"], req.user["gender"] = nickname, int(gender)
    return ok({}, "修改成功")


# ---------------------------------------------------------------- third-party game login (sdw)
SDW_TICKET_TTL = 600


@needs_login
def sdw_login_url(req):
    """GET business/thirdpart/sdw/v1/login_url -> {"loginUrl"}: a URL that logs this user in to the
    game page with a fresh ticket; the app appends the game id."""
    ticket = secrets.token_hex(8)
    with server.STATE.lock:
        server.STATE.sdw_tickets[ticket] = {"userId": req.user["userId"], "expires": time.time() + SDW_TICKET_TTL}
    return ok({"loginUrl": "%sthirdpart/sdw/play?ticket=%s&gameId=" % (req.base_url(), ticket)})


@needs_login
def sdw_login_log(req):
    """POST business/thirdpart/sdw/v1/login_logs -> {}: the game login is recorded."""
    with server.STATE.lock:
        server.STATE.sdw_logs.append({"userId": req.user["userId"], "time": now_ms()})
    return ok({})


def sdw_play(req):
    """GET thirdpart/sdw/play?ticket&gameId -> the game page of the ticket's user (HTML)."""
    with server.STATE.lock:
        entry = server.STATE.sdw_tickets.get(req.query.get("ticket", ""))
        user = entry and entry["expires"] > time.time() and server.STATE.user_by_id(entry["userId"])
    if not user:
        page = "<html><body><p>登录已失效</p></body></html>"
        return "raw", 403, "text/html; charset=utf-8", page.encode("utf-8"), {}
    page = "<html><head><title>闪电玩</title></head><body><p>%s，欢迎来到游戏 %s</p></body></html>" % (
        escape(user["nickname"]), escape(req.query.get("gameId", "")))
    return "raw", 200, "text/html; charset=utf-8", page.encode("utf-8"), {}


# ---------------------------------------------------------------- stand-in controls (not client API)
def stub_unfinished_orders(req):
    """PUT _stub/unfinishedOrders {phone, kinds: [express|shopping|food|meeting]}: what the user's
    other services still have open."""
    body = req.json()
    kinds = [str(k) for k in body.get("kinds") or []]
    if any(k not in ORDER_KINDS for k in kinds):
        raise Failure(400, BAD_REQUEST, "未知的订单类型")
    with server.STATE.lock:
        user = server.STATE.users.get(str(body.get("phone") or ""))
        if user is None:
            raise Failure(404, server.NOT_FOUND, "用户不存在")
        server.STATE.unfinished_orders[user["userId"]] = kinds
    return ok(kinds)


def stub_user(req):
    """GET _stub/user?phone -> the account as the stand-in holds it (without its password)."""
    with server.STATE.lock:
        user = server.STATE.users.get(req.query.get("phone", ""))
        if user is None:
            raise Failure(404, server.NOT_FOUND, "用户不存在")
        return ok({k: v for k, v in user.items() if k != "password_sha256"})


def stub_sdw_logs(req):
    """GET _stub/sdw/logs -> the game logins the app reported."""
    with server.STATE.lock:
        return ok(list(server.STATE.sdw_logs))


def stub_feedbacks(req):
    """GET _stub/feedbacks -> every feedback kept, with its userId."""
    with server.STATE.lock:
        return ok([dict(f) for f in server.STATE.feedbacks])


def stub_reply_feedback(req):
    """PUT _stub/feedbacks {feedbackId, replyContent, replyImage?} -> the feedback answered (status 2)."""
    body = req.json()
    with server.STATE.lock:
        record = next((f for f in server.STATE.feedbacks if f["feedbackId"] == body.get("feedbackId")), None)
        if record is None:
            raise Failure(404, server.NOT_FOUND, "反馈不存在")
        record.update(status=2, replyContent=str(body.get("replyContent") or ""),
                      replyImage=str(body.get("replyImage") or ""), replyTime=now_ms())
        return ok(dict(record))


ROUTES = {
    ("POST", "business/v1/user/registers"): register,
    ("PUT", "business/v1/user/passwords"): reset_password,
    ("GET", "business/v1/user/check/withdraw"): check_withdraw,
    ("POST", "business/v1/user/withdraw"): withdraw,
    ("POST", "business/v1/info/feedback"): feedback,
    ("GET", "business/v1/info/feedback"): feedback_records,
    ("GET", "business/v1/user/users/authInfo"): auth_info,
    ("PUT", "business/v1/user/users/authInfo"): save_auth_info,
    ("PUT", "business/v1/user/app/users"): update_user,
    ("GET", "business/thirdpart/sdw/v1/login_url"): sdw_login_url,
    ("POST", "business/thirdpart/sdw/v1/login_logs"): sdw_login_log,
    ("GET", "thirdpart/sdw/play"): sdw_play,
    ("PUT", "_stub/unfinishedOrders"): stub_unfinished_orders,
    ("GET", "_stub/user"): stub_user,
    ("GET", "_stub/sdw/logs"): stub_sdw_logs,
    ("GET", "_stub/feedbacks"): stub_feedbacks,
    ("PUT", "_stub/feedbacks"): stub_reply_feedback,
}
