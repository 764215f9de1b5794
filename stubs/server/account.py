"""Part of the backend stand-in (see server.py): the sbp app's own account jobs.

The address book (users by department of the user's current project), and the project a user
belongs to: the seed adds a second project with its own department and staff, so a project switch
changes what the lists show.
"""

import server
from server import ok, Failure, needs_login, BAD_REQUEST

AVATAR_DIR = "avatar/"  # OSS key prefix of the avatars: <prefix><phone>


def setup(state):
    """Users belong to projects (projectIds); departments to one project. Project 2 has the seeded
    user 1 and a guard of its own."""
    state.projects.append({"projectId": 2, "projectName": "滨江花园"})
    for dept in state.departments:
        dept.setdefault("projectId", 1)
    state.departments.append({"departmentId": 3, "departmentName": "保安部", "projectId": 2})
    for user in state.users.values():
        user.setdefault("projectIds", [1])
    state.users["13800000000"]["projectIds"] = [1, 2]
    state.users["13800000004"] = {"userId": 5, "phone": "13800000004",
                                  "password_sha256": server.sha256_hex("123456"), "nickname": "孙七",
                                  "realname": "孙七", "gender": 1, "avatar": "", "departmentId": 3,
                                  "projectIds": [2]}
    # New staff of project 2: one who has not given a name yet, one whose account the tries cancel.
    state.users["13800000005"] = {"userId": 6, "phone": "13800000005",
                                  "password_sha256": server.sha256_hex("123456"), "nickname": "新员工",
                                  "realname": "", "gender": 0, "avatar": "", "departmentId": 3,
                                  "projectIds": [2]}
    state.users["13800000006"] = {"userId": 7, "phone": "13800000006",
                                  "password_sha256": server.sha256_hex("123456"), "nickname": "吴九",
                                  "realname": "吴九", "gender": 1, "avatar": "", "departmentId": 3,
                                  "projectIds": [2]}
    state.positions.update({5: "保安", 6: "保安", 7: "保安"})


def avatar_prefix(req):
    """Where the avatars are kept: <prefix><phone> (as server.sbp_user names a user's avatar)."""
    return "http://%s.%s/%s" % (server.OSS_BUCKET, req.host, AVATAR_DIR)


def project_users(project_id):
    return [u for u in server.STATE.users.values()
            if project_id in u.get("projectIds", ()) and not u.get("cancelled")]


def department_name(dept_id):
    return next((d["departmentName"] for d in server.STATE.departments if d["departmentId"] == dept_id), None)


def ungroup(user):
    """Ungroup: one person of the address book."""
    return {"departmentId": user.get("departmentId") or 0, "departmentName": department_name(user.get("departmentId")),
            "phone": user["phone"], "position": server.STATE.positions.get(user["userId"], "员工"),
            "realname": user["realname"], "userId": user["userId"], "taskNum": 0, "avatar": ""}


def handler_user(user, project):
    """TicketHandlerUserEntity: a person found by the search."""
    return dict(ungroup(user), appDeviceId="", appDeviceType=0, companyId=project["projectId"],
                companyName=project["projectName"], entStatus=1, gender=user["gender"], isHiddenContact=0,
                mppDeviceType=0, nickname=user["nickname"], pmppDeviceId="", pmppDeviceType=0, isRead="")


@needs_login
def users(req):
    """GET sbp/commservice/v2/users?type=1[&realname=] -> the address book of the user's current
    project: AddressBookBean (organizations by department, ungroup) for contacts, and ContactSearchBean
    (contacts whose name or phone holds realname) for contactsTile; both share the path and type, so
    one answer carries both shapes."""
    server.int_param(req.query.get("type", "1"), "type")
    keyword = (req.query.get("realname") or "").strip()
    with server.STATE.lock:
        project = server.current_project(req.user)
        people = project_users(project["projectId"])
        organizations = [{"children": [], "departmentId": d["departmentId"], "departmentName": d["departmentName"],
                          "contacts": [ungroup(u) for u in people if u.get("departmentId") == d["departmentId"]]}
                         for d in server.STATE.departments if d.get("projectId") == project["projectId"]]
        known = {d["departmentId"] for d in organizations}
        loose = [ungroup(u) for u in people if u.get("departmentId") not in known]
        found = [handler_user(u, project) for u in people
                 if keyword in u["realname"] or keyword in u["phone"]]
    return ok({"avatar": avatar_prefix(req), "companyName": project["projectName"],
               "organizations": organizations, "ungroup": loose, "contacts": found})


@needs_login
def user_card(req, user_id):
    """GET sbp/commservice/v2/users/{userId} -> TicketUserInfo: a person's card, of the user's project."""
    with server.STATE.lock:
        project = server.current_project(req.user)
        user = server.STATE.user_by_id(server.int_param(user_id, "userId"))
        if user is None or user not in project_users(project["projectId"]):
            raise Failure(400, BAD_REQUEST, "该用户不存在")
        card = handler_user(user, project)
    card["avatar"] = avatar_prefix(req) + user["phone"]
    return ok({k: card[k] for k in ("appDeviceId", "appDeviceType", "avatar", "companyId", "companyName", "departmentId",
                                    "departmentName", "entStatus", "gender", "isHiddenContact", "mppDeviceType", "nickname",
                                    "phone", "pmppDeviceId", "pmppDeviceType", "position", "realname", "userId")})


@needs_login
def change_user_info(req):
    """PUT tenant/common/v1/user?userName&gender -> {}: the user's real name and gender (0, 1 man, 2 woman)."""
    name = (req.query.get("userName") or "").strip()
    gender = server.int_param(req.query.get("gender"), "gender")
    if not name:
        raise Failure(400, BAD_REQUEST, "姓名不能为空")
    if len(name) > 20:
        raise Failure(400, BAD_REQUEST, "姓名不能超过20个字")
    if gender not in (0, 1, 2):
        raise Failure(400, BAD_REQUEST, "性别无效")
    with server.STATE.lock:
        req.user.update(realname=name, gender=gender)
    return ok({}, "修改成功")


def default_project(req):
    """GET tenant/getDefaultProject?phone -> SbpUpdateProjectBean {projectId, projectName}: the
    project the phone's account logs in to."""
    with server.STATE.lock:
        user = server.STATE.users.get(req.query.get("phone", ""))
        if user is None or not server.user_projects(user):
            raise Failure(400, BAD_REQUEST, "未找到注册账号")
        project = server.current_project(user)
    return ok({"projectId": project["projectId"], "projectName": project["projectName"]})


SMS_RESET_PASSWORD = "12"  # the verify type SbpUpdatePwdActivity asks a code with
SMS_WITHDRAW = "13"  # the verify type SbpLoginServiceCodeActivity asks a code with


def drop_tokens(phone):
    for token in [t for t, e in server.STATE.tokens.items() if e["phone"] == phone]:
        del server.STATE.tokens[token]


def reset_password(req):
    """PUT tenant/v2/user/passwords {phone, password (sha256 hex), captcha, deviceType, projectId}
    -> {}: with the SMS code sent for type 12, the password is replaced and the old tokens end."""
    body = req.json()
    phone, password = str(body.get("phone") or ""), str(body.get("password") or "")
    if not password:
        raise Failure(400, BAD_REQUEST, "请输入新密码")
    with server.STATE.lock:
        user = server.STATE.users.get(phone)
    if user is None:
        raise Failure(400, BAD_REQUEST, "未找到注册账号")
    server.check_code(phone, SMS_RESET_PASSWORD, body.get("captcha"))
    digest = password.lower() if len(password) == 64 else server.sha256_hex(password)
    with server.STATE.lock:
        user["password_sha256"] = digest
        drop_tokens(phone)
    return ok({}, "密码修改成功")


@needs_login
def withdraw(req):
    """POST tenant/withdrawProject {captcha, projectId} -> {}: with the SMS code sent to the user's
    phone for type 13, the account leaves that project and can no longer log in to it (nor at all
    when it was its last project); its tokens end."""
    body = req.json()
    project_id = server.int_param(body.get("projectId"), "projectId")
    if not any(p["projectId"] == project_id for p in server.user_projects(req.user)):
        raise Failure(400, BAD_REQUEST, "您不在该项目中")
    server.check_code(req.user["phone"], SMS_WITHDRAW, body.get("captcha"))
    with server.STATE.lock:
        req.user["projectIds"] = [p for p in req.user["projectIds"] if p != project_id]
        if req.user.get("projectId") == project_id:
            del req.user["projectId"]
        drop_tokens(req.user["phone"])
    return ok({}, "注销成功")


def stub_user(req, phone):
    """GET _stub/users/{phone} -> what the stand-in keeps of that account (for tests and tries)."""
    with server.STATE.lock:
        user = server.STATE.users.get(phone)
        if user is None:
            raise Failure(404, server.NOT_FOUND, "没有该手机号的账号")
        return ok({k: user.get(k) for k in ("userId", "phone", "realname", "gender", "projectIds", "projectId")})


ROUTES = {
    ("GET", "sbp/commservice/v2/users"): users,
    ("PUT", "tenant/common/v1/user"): change_user_info,
    ("GET", "tenant/getDefaultProject"): default_project,
    ("PUT", "tenant/v2/user/passwords"): reset_password,
    ("POST", "tenant/withdrawProject"): withdraw,
}

PATTERN_ROUTES = {
    ("GET", r"sbp/commservice/v2/users/(\d+)"): user_card,
    ("GET", r"_stub/users/(\d+)"): stub_user,
}
