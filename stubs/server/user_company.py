"""Part of the backend stand-in (stubs/server/server.py): the user module's companies, contacts,
visitor invitations and visits, order counts, push ids and the user centre's menus.

Not the real server. State kept (added to server.STATE by setup):
  companies    companyId -> {companyId, companyName, buildingNames, floors, admins (user ids)}
  memberships  [{userId, companyId, userName, status (1 waiting, 2 certified, 3 refused), isDefault}]
  invitations  [{invitationId, userId, companyId, name, phone, reason, arriveTime, ...}]
  visits       recordId -> {recordId, invitationId, userId (the host), status (1 pending, 2 let in, 3 refused)}
  ec_orders    [{userId, status (1 unpaid, 2 unsent, 3 unreceived, 4 unevaluated)}]
  push_cids    userId -> the push client id the app reported
  pushes       what the server would push: [{toUserId, type, kinds, title, content, userId, companyId, recordId}]
Controls: GET _stub/pushes?userId=N, GET _stub/cids?userId=N, POST _stub/visits {invitationId}.
"""

import random
import time
from datetime import date, datetime, timedelta

import server
from server import Failure, ok, needs_login, page, int_param

BAD_REQUEST = 400

CAUSES = ["商务洽谈", "面试", "送货", "其他"]

# The user centre's menus (groupType 21); jumpType is the jump code RouterJumpUtil reads
# (1761 my orders with jumpId 1 unpaid, 2 unsent, 3 unreceived; 2012 company, 2013 identity,
# 2016 contacts, 2301 visitor invite, 2150 message centre).
def _menu_groups():
    item, group = server.menu_item, server.menu_group
    return [
        group(2101, 21, "ToolGroup", "我的订单", 1011, [
            item(210101, "待付款", jump_type=1761, jump_id=1), item(210102, "待发货", jump_type=1761, jump_id=2),
            item(210103, "待收货", jump_type=1761, jump_id=3), item(210104, "全部订单", jump_type=1761, jump_id=0)]),
        group(2102, 21, "ToolGroup", "常用功能", 1011, [
            item(210201, "企业认证", jump_type=2012), item(210202, "身份认证", jump_type=2013),
            item(210203, "通讯录", jump_type=2016), item(210204, "访客邀请", jump_type=2301),
            item(210205, "消息中心", jump_type=2150)]),
    ]


def setup(state):
    floors_a = [{"floorId": 101, "buildingName": "A座", "actualFloorNo": 3, "floorName": "3F"},
                {"floorId": 102, "buildingName": "A座", "actualFloorNo": 5, "floorName": "5F"}]
    floors_b = [{"floorId": 201, "buildingName": "B座", "actualFloorNo": 12, "floorName": "12F"}]
    floors_c = [{"floorId": 301, "buildingName": "C座", "actualFloorNo": 1, "floorName": "1F"}]
    state.companies = {
        1: {"companyId": 1, "companyName": "示例科技有限公司", "buildingNames": "A座", "floors": floors_a, "admins": {1}},
        2: {"companyId": 2, "companyName": "星河传媒有限公司", "buildingNames": "B座", "floors": floors_b, "admins": {2}},
        3: {"companyId": 3, "companyName": "云帆物流有限公司", "buildingNames": "C座", "floors": floors_c, "admins": {3}},
    }
    state.memberships = [
        {"userId": 1, "companyId": 1, "userName": "张三", "status": 2, "isDefault": 1},
        {"userId": 1, "companyId": 2, "userName": "张三", "status": 2, "isDefault": 0},
        {"userId": 2, "companyId": 1, "userName": "李四", "status": 2, "isDefault": 1},
        {"userId": 3, "companyId": 1, "userName": "王五", "status": 2, "isDefault": 1},
        {"userId": 2, "companyId": 2, "userName": "李四", "status": 2, "isDefault": 0},
    ]
    state.positions_in_company = {(1, 1): "行政主管", (1, 2): "工程师", (1, 3): "客服专员"}
    state.invitations = []
    state.visits = {}
    state.ec_orders = [{"userId": 1, "status": s} for s in (1, 1, 2, 4)]
    state.push_cids = {}
    state.pushes = []
    if not any(g["groupType"] == 21 for g in server.INDEX_MENU_GROUPS):
        server.INDEX_MENU_GROUPS.extend(_menu_groups())


# ---------------------------------------------------------------- helpers
def _membership(state, user_id, company_id):
    return next((m for m in state.memberships if m["userId"] == user_id and m["companyId"] == company_id), None)


def _company(state, company_id):
    company = state.companies.get(company_id)
    if company is None:
        raise Failure(400, BAD_REQUEST, "公司不存在")
    return company


def _item_company(state, company, membership=None):
    out = {k: company[k] for k in ("companyId", "companyName", "buildingNames")}
    out["isDefault"] = membership["isDefault"] if membership else 0
    out["status"] = membership["status"] if membership else 0
    return out


def _default_company(state, user_id):
    m = next((m for m in state.memberships if m["userId"] == user_id and m["isDefault"] == 1 and m["status"] == 2), None)
    return state.companies.get(m["companyId"]) if m else None


def _millis(day):
    return int(datetime(day.year, day.month, day.day).timestamp() * 1000)


# ---------------------------------------------------------------- companies
@needs_login
def companies(req):
    """GET business/v2/user/auth/companys -> [ItemCompany] the user has joined or applied to."""
    st = server.STATE
    with st.lock:
        uid = req.user["userId"]
        return ok([_item_company(st, st.companies[m["companyId"]], m) for m in st.memberships if m["userId"] == uid])


@needs_login
def search_companies(req):
    """GET business/v1/user/companys/search?companyName= -> [ItemCompany] whose name holds it."""
    name = (req.query.get("companyName") or "").strip()
    st = server.STATE
    with st.lock:
        uid = req.user["userId"]
        return ok([_item_company(st, c, _membership(st, uid, c["companyId"]))
                   for c in st.companies.values() if name in c["companyName"]])


@needs_login
def apply_company(req):
    """POST business/v1/user/companys/apply {companyId, userName}: a waiting membership, and a push
    (type 16) to each of the company's administrators."""
    body = req.json()
    company_id = int_param(body.get("companyId"), "companyId")
    user_name = str(body.get("userName") or "").strip()
    if len(user_name) < 2:
        raise Failure(400, BAD_REQUEST, "请填写真实姓名")
    st = server.STATE
    with st.lock:
        company = _company(st, company_id)
        uid = req.user["userId"]
        m = _membership(st, uid, company_id)
        if m and m["status"] == 2:
            raise Failure(400, BAD_REQUEST, "您已是该公司成员")
        if m and m["status"] == 1:
            raise Failure(400, BAD_REQUEST, "已提交过申请，请等待审核")
        if m:
            m.update(status=1, userName=user_name)
        else:
            st.memberships.append({"userId": uid, "companyId": company_id, "userName": user_name,
                                   "status": 1, "isDefault": 0})
        for admin in sorted(company["admins"]):
            st.pushes.append({"toUserId": admin, "type": 16, "kinds": 1, "title": "员工认证",
                              "content": "%s（%s）申请加入%s" % (user_name, req.user["phone"], company["companyName"]),
                              "userId": uid, "companyId": company_id, "recordId": 0})
        return ok({"companyId": company_id}, "申请已提交")


@needs_login
def switch_company(req, company_id):
    """PUT business/v1/user/auth/companys/{companyId}/switch: that company becomes the default."""
    company_id = int(company_id)
    st = server.STATE
    with st.lock:
        uid = req.user["userId"]
        m = _membership(st, uid, company_id)
        if m is None or m["status"] != 2:
            raise Failure(400, BAD_REQUEST, "未认证的公司不能切换")
        for other in st.memberships:
            if other["userId"] == uid:
                other["isDefault"] = 1 if other is m else 0
        return ok({"companyId": company_id}, "切换成功")


def _reviewable(st, req, user_id, company_id):
    company = _company(st, company_id)
    if req.user["userId"] not in company["admins"]:
        raise Failure(400, BAD_REQUEST, "您不是该公司的管理员")
    m = _membership(st, user_id, company_id)
    if m is None:
        raise Failure(400, BAD_REQUEST, "没有该员工的申请")
    return m


@needs_login
def review_state(req, user_id, company_id):
    """GET business/v1/auth/user/{userId}/companys/{companyId} -> {type: 1 can be reviewed, 2 already
    reviewed}; only the company's administrators may ask."""
    st = server.STATE
    with st.lock:
        m = _reviewable(st, req, int(user_id), int(company_id))
        return ok({"type": 1 if m["status"] == 1 else 2, "status": m["status"]})


@needs_login
def review(req, user_id, company_id):
    """PUT business/v1/auth/user/{userId}/companys/{companyId} {status: 1 confirm, 2 refuse}."""
    status = int_param(req.json().get("status"), "status")
    if status not in (1, 2):
        raise Failure(400, BAD_REQUEST, "请选择确认或拒绝")
    st = server.STATE
    with st.lock:
        m = _reviewable(st, req, int(user_id), int(company_id))
        if m["status"] != 1:
            raise Failure(400, BAD_REQUEST, "该申请已处理")
        m["status"] = 2 if status == 1 else 3
        if m["status"] == 2 and not any(o["userId"] == m["userId"] and o["isDefault"] == 1 for o in st.memberships):
            m["isDefault"] = 1
        return ok({"status": m["status"]}, "操作成功")


# ---------------------------------------------------------------- contacts
@needs_login
def enterprise_contacts(req):
    """GET business/v2/user/enterpriseContacts?companyId=N -> Company {organizations: the departments
    with their certified members, ungroup: certified members with no department}."""
    company_id = int_param(req.query.get("companyId"), "companyId")
    st = server.STATE
    with st.lock:
        _company(st, company_id)
        m = _membership(st, req.user["userId"], company_id)
        if m is None or m["status"] != 2:
            raise Failure(400, BAD_REQUEST, "您不是该公司的认证成员")
        members = [(x, st.user_by_id(x["userId"])) for x in st.memberships
                   if x["companyId"] == company_id and x["status"] == 2]

        def employee(x, user):
            return {"realname": x["userName"], "phone": user["phone"], "avatar": user.get("avatar", ""),
                    "position": st.positions_in_company.get((company_id, user["userId"]), "")}

        organizations = []
        for d in st.departments:
            contacts = [employee(x, u) for x, u in members if u.get("departmentId") == d["departmentId"]]
            if contacts:
                organizations.append({"departmentId": d["departmentId"], "departmentName": d["departmentName"],
                                      "children": [], "contacts": contacts})
        known = {d["departmentId"] for d in st.departments}
        ungroup = [employee(x, u) for x, u in members if u.get("departmentId") not in known]
        return ok({"organizations": organizations, "ungroup": ungroup})


# ---------------------------------------------------------------- visitor invitations
@needs_login
def invite_floors(req):
    """GET business/v1/user/companys/floor -> VisitorInviteEntity: is_blank 1 when the user works in
    a certified default company (whose floors are offered), else 0."""
    st = server.STATE
    with st.lock:
        company = _default_company(st, req.user["userId"])
        if company is None:
            return ok({"is_blank": 0, "causes": [], "floors": []})
        return ok({"is_blank": 1, "causes": list(CAUSES), "floors": [dict(f) for f in company["floors"]]})


@needs_login
def submit_invitation(req):
    """POST business/v3|v2/visitor/invitation/records {name, phone, reason, arriveTime (yyyy-MM-dd),
    buildingName, floorId, actualFloorNo} -> {flag, invitationId}."""
    body = req.json()
    name = str(body.get("name") or "").strip()
    phone = str(body.get("phone") or "").strip()
    reason = str(body.get("reason") or "").strip()
    if len(name) < 2:
        raise Failure(400, BAD_REQUEST, "请填写访客姓名")
    if not (len(phone) == 11 and phone.isdigit() and phone.startswith("1")):
        raise Failure(400, BAD_REQUEST, "访客手机号格式不正确")
    if reason not in CAUSES:
        raise Failure(400, BAD_REQUEST, "请选择来访事由")
    try:
        day = datetime.strptime(str(body.get("arriveTime") or ""), "%Y-%m-%d").date()
    except ValueError:
        raise Failure(400, BAD_REQUEST, "请选择到访日期")
    today = date.today()
    if not today <= day <= today + timedelta(days=6):
        raise Failure(400, BAD_REQUEST, "到访日期须在今天起7天内")
    st = server.STATE
    with st.lock:
        company = _default_company(st, req.user["userId"])
        if company is None:
            raise Failure(400, BAD_REQUEST, "您还没有加入公司，不能邀请访客")
        floor = next((f for f in company["floors"] if f["floorId"] == body.get("floorId")), None)
        if floor is None:
            raise Failure(400, BAD_REQUEST, "请选择公司所在楼层")
        invitation_id = len(st.invitations) + 1
        code = random.randint(100000, 999999)
        st.invitations.append({
            "invitationId": invitation_id, "userId": req.user["userId"], "companyId": company["companyId"],
            "companyName": company["companyName"], "name": name, "phone": phone, "reason": reason,
            "arriveTime": _millis(day), "createdAt": int(time.time() * 1000), "createdBy": req.user["userId"],
            "invitationCode": code, "qrcode": "VISIT-%d-%d" % (invitation_id, code), "source": 1,
            "buildingName": floor["buildingName"], "actualFloorNo": floor["actualFloorNo"],
            "floorName": floor["floorName"], "virtualType": 1})
        return ok({"flag": True, "invitationId": invitation_id}, "邀请成功")


@needs_login
def invitation_list(req):
    """GET business/v1/visitor/invitation/list?pageNum&pageSize -> ListResponse of InviteRecordBean:
    the user's invitations by arrival date, latest first."""
    st = server.STATE
    with st.lock:
        mine = sorted((i for i in st.invitations if i["userId"] == req.user["userId"]),
                      key=lambda i: (-i["arriveTime"], -i["invitationId"]))
        keys = ("actualFloorNo", "arriveTime", "createdAt", "invitationCode", "name", "phone", "reason",
                "invitationId", "source", "floorName")
        items = [dict({k: i[k] for k in keys}, userName=req.user["realname"]) for i in mine]
    return ok(page(req, items))


@needs_login
def invitation_detail(req, invitation_id):
    """GET business/v1/visitor/invitation/detail/{invitationId} -> InvitationBean of the user's own."""
    st = server.STATE
    with st.lock:
        inv = next((i for i in st.invitations if i["invitationId"] == int(invitation_id)
                    and i["userId"] == req.user["userId"]), None)
        if inv is None:
            raise Failure(400, BAD_REQUEST, "邀请记录不存在")
        out = {k: v for k, v in inv.items() if k not in ("userId", "companyId")}
        out.update(userName=req.user["realname"], invitorPhone=req.user["phone"], updatedAt=inv["createdAt"],
                   updatedBy=inv["createdBy"])
        return ok(out)


# ---------------------------------------------------------------- visits (ts visitor verify)
def stub_visit(req):
    """POST _stub/visits {invitationId}: the invited visitor is at the gate; a pending visit record,
    and a push (type 17) to the host. -> the record."""
    invitation_id = int_param(req.json().get("invitationId"), "invitationId")
    st = server.STATE
    with st.lock:
        inv = next((i for i in st.invitations if i["invitationId"] == invitation_id), None)
        if inv is None:
            raise Failure(400, BAD_REQUEST, "邀请记录不存在")
        record_id = len(st.visits) + 1
        st.visits[record_id] = {"recordId": record_id, "invitationId": invitation_id, "userId": inv["userId"], "status": 1}
        st.pushes.append({"toUserId": inv["userId"], "type": 17, "kinds": 1, "title": "访客到访",
                          "content": "访客%s（%s）已到达，请核验" % (inv["name"], inv["phone"]),
                          "userId": 0, "companyId": inv["companyId"], "recordId": record_id})
        return ok(dict(st.visits[record_id]))


def _visit(st, req, record_id):
    visit = st.visits.get(int(record_id))
    if visit is None or visit["userId"] != req.user["userId"]:
        raise Failure(400, BAD_REQUEST, "访客记录不存在")
    return visit


@needs_login
def visit_status(req, record_id):
    """GET business/v1/visitor/records/{recordId}/status -> {status}."""
    st = server.STATE
    with st.lock:
        return ok({"status": _visit(st, req, record_id)["status"]})


@needs_login
def change_visit_status(req, record_id):
    """PUT business/v1/visitor/records/{recordId}/status {status: 2 let in, 3 refuse}."""
    status = int_param(req.json().get("status"), "status")
    if status not in (2, 3):
        raise Failure(400, BAD_REQUEST, "请选择通过或拒绝")
    st = server.STATE
    with st.lock:
        visit = _visit(st, req, record_id)
        if visit["status"] != 1:
            raise Failure(400, BAD_REQUEST, "该访客已处理")
        visit["status"] = status
        return ok({"status": status}, "操作成功")


# ---------------------------------------------------------------- user centre
@needs_login
def order_num(req):
    """GET ec/v1/transaction/orders/orderNum -> OrderNumBean counted from the user's orders."""
    st = server.STATE
    with st.lock:
        statuses = [o["status"] for o in st.ec_orders if o["userId"] == req.user["userId"]]
    return ok({"unpaidNum": statuses.count(1), "unSentNum": statuses.count(2),
               "unReceivedNum": statuses.count(3), "unEvaluatedNum": statuses.count(4)})


@needs_login
def report_cid(req, cid):
    """PUT business/v1/user/cids/{cid}: the device's push client id for this user."""
    st = server.STATE
    with st.lock:
        st.push_cids[req.user["userId"]] = cid
    return ok({"cid": cid})


def stub_pushes(req):
    """GET _stub/pushes?userId=N -> what the server would have pushed to that user."""
    uid = int_param(req.query.get("userId"), "userId")
    with server.STATE.lock:
        return ok([dict(p) for p in server.STATE.pushes if p["toUserId"] == uid])


def stub_cids(req):
    """GET _stub/cids?userId=N -> {cid} last reported for that user ("" if none)."""
    uid = int_param(req.query.get("userId"), "userId")
    with server.STATE.lock:
        return ok({"cid": server.STATE.push_cids.get(uid, "")})


ROUTES = {
    ("GET", "business/v2/user/auth/companys"): companies,
    ("GET", "business/v1/user/companys/search"): search_companies,
    ("POST", "business/v1/user/companys/apply"): apply_company,
    ("GET", "business/v2/user/enterpriseContacts"): enterprise_contacts,
    ("GET", "business/v1/user/companys/floor"): invite_floors,
    ("POST", "business/v3/visitor/invitation/records"): submit_invitation,
    ("POST", "business/v2/visitor/invitation/records"): submit_invitation,
    ("GET", "business/v1/visitor/invitation/list"): invitation_list,
    ("GET", "ec/v1/transaction/orders/orderNum"): order_num,
    ("POST", "_stub/visits"): stub_visit,
    ("GET", "_stub/pushes"): stub_pushes,
    ("GET", "_stub/cids"): stub_cids,
}

PATTERN_ROUTES = {
    ("PUT", r"business/v1/user/auth/companys/(\d+)/switch"): switch_company,
    ("GET", r"business/v1/auth/user/(\d+)/companys/(\d+)"): review_state,
    ("PUT", r"business/v1/auth/user/(\d+)/companys/(\d+)"): review,
    ("GET", r"business/v1/visitor/invitation/detail/(\d+)"): invitation_detail,
    ("GET", r"business/v1/visitor/records/(\d+)/status"): visit_status,
    ("PUT", r"business/v1/visitor/records/(\d+)/status"): change_visit_status,
    ("PUT", r"business/v1/user/cids/([^/]+)"): report_cid,
}
