"""Work orders (工单) of the backend stand-in: a part of stubs/server/server.py, not the real server.

What it keeps (server.STATE.tickets, a list of dicts, one per work order):
  ticketId, ticketSn (digits, as the app's beans read it as a Long), applicationId / applicationKey /
  applicationName, formRecordId, brief, status (STATUS below), creatorId, handlerIds (the users the
  current task waits for), taskId (a new one per task), taskName, cooperators {userId: done},
  ccIds, readBy (users who have read it), handledBy / supervisedBy (users who acted on / supervised
  it), traces, superviseLevel, hangUp {until, reason, forever}, evaluation, urgencyLevel,
  assignedBy, createdAt / acceptedAt / finishedAt / updatedAt (epoch ms).
Each application has a chain (PROCESS): dispatchers (派单), handlers to pick from (处理) and the
auditor (审核, the dispatcher who assigned it). An order made on the default flow waits for a
dispatcher; one made with picked handlers waits for them to accept. Each action moves the order
and adds a trace; an action its state or the user's role does not allow is refused (400).
Also: the sbp forms (templates, records), the people pickers of the work-order screens, the home
list and counters, and the kanban's order statistics, all computed from the tickets.
Test controls: POST _stub/tickets {creatorId, applicationKey, userIds, title, ccIds, createdAt}
makes an order as that user would; GET _stub/tickets lists them.
"""

import json
import time

import server
from server import ok, Failure, needs_login, page, int_param, BAD_REQUEST, NOT_FOUND

DAY_MS = 24 * 3600 * 1000

STATUS = {1: "待派单", 2: "待接单", 3: "待处理", 4: "处理中", 5: "已挂起", 6: "待审核", 7: "已完成", 8: "已撤销"}
OPEN = (1, 2, 3, 4, 5, 6)

# The chain of each application: who dispatches, who may handle, shown by applicationProcess.
PROCESS = {"dispatchers": [1], "handlers": [2, 3, 4, 1]}

REPLIES = {
    "assign": ["请尽快处理", "请于今日内完成"],
    "complete-process": ["已处理完成", "已更换配件，恢复正常"],
    "audit": ["处理合格", "处理不到位，请返工"],
    "re-assign": ["非本人职责，转交处理"],
    "goback": ["信息不全，请补充后重新提交"],
    "hang-up": ["等待配件到货"],
    "comment": ["收到", "辛苦了"],
    "supervise": ["请加快处理进度"],
}


def setup(state):
    state.tickets = []
    state.ticket_seq = [0, 100]  # last ticketId, last taskId
    # The complaint application's form (the repair one is the seeded template 1; 2 is another part's).
    application("complaint", state=state)["formTemplateKey"] = 3
    state.form_templates.setdefault(3, {
        "templateKey": 3, "templateRev": 1, "templateId": 13, "templateName": "投诉建议", "categoryName": "物业",
        "fields": [{"fieldElementCode": 102, "fieldElementId": 1, "fieldName": "标题", "fieldTip": "请输入标题",
                    "fieldId": "title", "fieldValue": "", "isHidden": 0, "isRequired": 1, "oindex": 1}]})


# ---------------------------------------------------------------- helpers
def now_ms():
    return int(time.time() * 1000)


def fmt(ms):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ms / 1000)) if ms else ""


def day_of(ms):
    return time.strftime("%Y-%m-%d", time.localtime(ms / 1000))


def user(uid):
    return server.STATE.user_by_id(int(uid)) if uid is not None else None


def name_of(uid):
    u = user(uid)
    return u["realname"] if u else ""


def department_name(dep_id):
    return next((d["departmentName"] for d in server.STATE.departments if d["departmentId"] == dep_id), "")


def open_count(uid):
    return sum(1 for t in server.STATE.tickets if t["status"] in OPEN and uid in t["handlerIds"])


def handler_entity(u, extra=None):
    """TicketHandlerUserEntity of a user."""
    entity = {"appDeviceId": "", "appDeviceType": 0, "avatar": u.get("avatar", ""), "companyId": 1,
              "companyName": "演示物业", "departmentName": department_name(u.get("departmentId")),
              "departmentId": u.get("departmentId", 0), "entStatus": 1, "gender": u.get("gender", 1),
              "isHiddenContact": 0, "mppDeviceType": 0, "nickname": u.get("nickname", ""), "phone": u["phone"],
              "pmppDeviceId": "", "pmppDeviceType": 0, "position": server.STATE.positions.get(u["userId"], "员工"),
              "realname": u["realname"], "userId": u["userId"], "taskNum": open_count(u["userId"])}
    entity.update(extra or {})
    return entity


def contact(u):
    """Ungroup: a row of the people pickers."""
    return {"departmentId": u.get("departmentId", 0), "departmentName": department_name(u.get("departmentId")),
            "phone": u["phone"], "position": server.STATE.positions.get(u["userId"], "员工"),
            "realname": u["realname"], "userId": u["userId"], "taskNum": open_count(u["userId"]),
            "avatar": u.get("avatar", "")}


def application(key=None, app_id=None, state=None):
    for a in (state or server.STATE).applications:
        if a["applicationKey"] == key or (app_id is not None and str(a["applicationId"]) == str(app_id)):
            return a
    return None


def find(sn):
    t = next((t for t in server.STATE.tickets if t["ticketSn"] == str(sn)), None)
    if t is None:
        raise Failure(400, NOT_FOUND, "工单不存在")
    return t


def trace(t, uid, title, sub_title="", icon_type=20, icon=1, members=(), comment="", pictures=(),
          operate_tip="", operate_content="", evaluation=None, urgency=None):
    t["traces"].append({
        "createdAt": fmt(now_ms()), "createdBy": uid,
        "iconUrl": json.dumps({"realName": name_of(uid), "iconType": icon_type, "iconUrl": str(icon), "userId": uid},
                              ensure_ascii=False),
        "member": json.dumps([{"memberName": name_of(m), "memberIcon": "", "userId": m,
                               "isRead": "1" if m in t["readBy"] else "0"} for m in members], ensure_ascii=False),
        "status": t["status"], "subTitle": sub_title, "ticketSn": int(t["ticketSn"]), "title": title,
        "trackId": len(t["traces"]) + 1, "commentText": comment or None,
        "commentPicture": json.dumps(list(pictures)) if pictures else None,
        "operateTip": operate_tip or None, "operateContent": operate_content or None,
        "evaluationGrade": json.dumps(evaluation) if evaluation else None,
        "urgencyLevel": str(urgency) if urgency else None})
    t["updatedAt"] = now_ms()


def new_task(t, status, handler_ids, name):
    server.STATE.ticket_seq[1] += 1
    t.update(status=status, handlerIds=list(handler_ids), taskId=str(server.STATE.ticket_seq[1]), taskName=name)
    # A new task is unread for the ones it now waits for.
    t["readBy"] = [u for u in t["readBy"] if u not in handler_ids]


def create_ticket(creator_id, app, record_id, brief, user_ids, cc_ids=(), created_at=None):
    state = server.STATE
    state.ticket_seq[0] += 1
    n = state.ticket_seq[0]
    created = created_at or now_ms()
    t = {"ticketId": n, "ticketSn": time.strftime("%Y%m%d", time.localtime(created / 1000)) + "%04d" % n,
         "applicationId": app["applicationId"], "applicationKey": app["applicationKey"],
         "applicationName": app["applicationName"], "formRecordId": record_id, "brief": brief,
         "status": 0, "creatorId": creator_id, "handlerIds": [], "taskId": "", "taskName": "",
         "cooperators": {}, "ccIds": [u for u in cc_ids if u != creator_id], "readBy": [creator_id],
         "handledBy": [], "supervisedBy": [], "traces": [], "superviseLevel": 0, "supervise": [],
         "hangUp": None, "evaluation": None, "urgencyLevel": 1, "assignedBy": None,
         "createdAt": created, "acceptedAt": None, "finishedAt": None, "updatedAt": created}
    if user_ids:
        new_task(t, 2, user_ids, "接单")
        t["assignedBy"] = creator_id
    else:
        new_task(t, 1, PROCESS["dispatchers"], "派单")
    state.tickets.append(t)
    trace(t, creator_id, "%s 提交了工单" % name_of(creator_id), icon=1)
    trace(t, creator_id, "等待%s" % ("接单" if user_ids else "派单"), icon_type=21, icon=2, members=t["handlerIds"])
    if t["ccIds"]:
        trace(t, creator_id, "抄送", icon=4, members=t["ccIds"])
    return t


# ---------------------------------------------------------------- what each user may do
def roles(t, uid):
    return {"creator": t["creatorId"] == uid, "handler": uid in t["handlerIds"],
            "cooperator": uid in t["cooperators"] and not t["cooperators"][uid],
            "dispatcher": uid in PROCESS["dispatchers"]}


def allowed(t, uid):
    """The action keys the ticket's state allows this user, the main ones first."""
    r, s, keys = roles(t, uid), t["status"], []
    if r["handler"]:
        keys += {1: ["assign"], 2: ["receive", "goback"], 3: ["start-process", "re-assign", "hang-up"],
                 4: ["complete-process", "re-assign", "add-cooperator", "hang-up", "goback"],
                 5: ["hang-down"], 6: ["audit"]}.get(s, [])
    if r["cooperator"] and s == 4:
        keys.append("cooperator-handle")
    if s == 2 and t["assignedBy"] == uid and uid not in t["handlerIds"]:
        keys.append("recall")
    if s in OPEN and not r["handler"] and (r["creator"] or r["dispatcher"]):
        keys.append("supervise")
    if s == 7 and r["creator"] and t["evaluation"] is None:
        keys.append("evaluation")
    if s != 8 and (r["creator"] or r["handler"] or r["dispatcher"] or uid in t["ccIds"] or uid in t["cooperators"]
                   or uid in t["handledBy"]):
        keys.append("comment")
    return keys


NAMES = {"assign": "派单", "receive": "接单", "goback": "回退", "start-process": "开始处理", "re-assign": "转交",
         "hang-up": "挂起", "complete-process": "处理", "add-cooperator": "添加协同人", "hang-down": "解挂",
         "audit": "审核", "cooperator-handle": "协同处理", "recall": "撤回", "supervise": "督办",
         "evaluation": "评价", "comment": "评论", "revoke": "撤销"}


def must(t, uid, key):
    if key not in allowed(t, uid):
        raise Failure(400, BAD_REQUEST, "工单当前状态（%s）不能%s" % (STATUS.get(t["status"], ""), NAMES[key]))


def must_task(t, task_id):
    if str(task_id) != t["taskId"]:
        raise Failure(400, BAD_REQUEST, "工单已被处理，请刷新后重试")


def flag():
    return ok({"flag": True}, "操作成功")


# ---------------------------------------------------------------- beans
def ticket_entity(t, uid):
    """TicketEntity (the list rows) and HomePageBean (the home rows)."""
    creator = user(t["creatorId"]) or {}
    return {"brief": t["brief"], "iconUrl": "", "realname": creator.get("realname", ""), "taskId": t["taskId"],
            "taskSubmitTime": fmt(t["createdAt"]), "taskTitle": t["applicationName"], "ticketSn": int(t["ticketSn"]),
            "ticketStatus": t["status"], "ticketStatusDesc": STATUS[t["status"]],
            "levelDes": {1: "一般", 2: "紧急", 3: "特急"}.get(t["urgencyLevel"], ""),
            "readFlag": "1" if uid in t["readBy"] else "0"}


def home_row(t, uid):
    row = ticket_entity(t, uid)
    row.update(ticketSn=t["ticketSn"], submitUserId=t["creatorId"], level=str(t["urgencyLevel"]),
               levelDes=row["levelDes"], nodeDes=t["taskName"], address="", type=1)
    row.pop("readFlag")
    return row


def stage_filter(t, uid, stage, notify, owner):
    if owner is not None and owner != "":
        return t["creatorId"] == uid
    if notify == "supved":
        return uid in t["supervisedBy"]
    if stage == "todo":
        return t["status"] in OPEN and (uid in t["handlerIds"] or (t["status"] == 4 and uid in t["cooperators"]
                                                                   and not t["cooperators"][uid]))
    if stage == "handled":
        return uid in t["handledBy"]
    if stage == "cc" or notify == "cc":
        return uid in t["ccIds"]
    if stage == "sent":
        return t["creatorId"] == uid
    # no stage: every order the user has a part in (the home search)
    return (t["creatorId"] == uid or uid in t["handlerIds"] or uid in t["ccIds"] or uid in t["handledBy"]
            or uid in t["cooperators"])


def listed(req):
    q, uid = req.query, req.user["userId"]
    keyword = q.get("keyword", "").strip()
    app_key, status, read = q.get("applicationKey", ""), q.get("ticketStatus", ""), q.get("readFlag", "")
    with server.STATE.lock:
        rows = [ticket_entity(t, uid) for t in sorted(server.STATE.tickets, key=lambda t: -t["updatedAt"])
                if stage_filter(t, uid, q.get("taskStage", ""), q.get("notifyType", ""), q.get("owner"))
                and (not keyword or keyword in t["ticketSn"] or keyword in t["brief"] or keyword == name_of(t["creatorId"]))
                and (not app_key or t["applicationKey"] == app_key)
                and (not status or str(t["status"]) == status)
                and (not read or (read == "1") == (uid in t["readBy"]))]
    return ok(page(req, rows))


# ---------------------------------------------------------------- handlers: lists and counters
@needs_login
def tickets(req):
    """GET sbp/tik/v2/tickets?pageNum&pageSize[&taskStage&notifyType&applicationKey&keyword&owner&ticketStatus&readFlag]"""
    return listed(req)


@needs_login
def tickets_app(req):
    """GET sbp/tik/v2/tickets/app?... (the to-do screen's tabs): same filters, without owner."""
    return listed(req)


# Other parts may add rows to the home list: functions (req) -> [HomePageBean with "updatedAt"].
HOME_ROWS = []


@needs_login
def home_tickets(req):
    """GET sbp/tik/v2/tickets/home -> ListResponse of HomePageBean: the orders waiting for the user."""
    uid = req.user["userId"]
    with server.STATE.lock:
        rows = [dict(home_row(t, uid), updatedAt=t["updatedAt"]) for t in server.STATE.tickets
                if stage_filter(t, uid, "todo", "", None)] + server.STATE.inspect_home(uid)
    for provider in HOME_ROWS:
        rows += provider(req)
    rows.sort(key=lambda r: -r["updatedAt"])
    return ok(page(req, [{k: v for k, v in r.items() if k != "updatedAt"} for r in rows]))


@needs_login
def tasks_count(req):
    """GET sbp/tik/v2/tickets/tasks/count -> TasksCountBean: the user's open orders to do, the
    orders copied to the user and not read, and the user's open inspection tasks."""
    uid = req.user["userId"]
    with server.STATE.lock:
        todo = sum(1 for t in server.STATE.tickets if stage_filter(t, uid, "todo", "", None))
        cc = sum(1 for t in server.STATE.tickets if uid in t["ccIds"] and uid not in t["readBy"])
        inspections = server.STATE.inspect_todo(uid)
    return ok({"todoNum": todo, "ccNum": cc, "inspectionNum": inspections})


@needs_login
def read_flag(req):
    """PUT sbp/tik/v2/notify/readFlag[?ticketSn] -> the user's unread copied orders left; without a
    ticketSn (or an empty one) every order copied to the user is marked read."""
    sn, uid = req.query.get("ticketSn", ""), req.user["userId"]
    with server.STATE.lock:
        for t in server.STATE.tickets:
            if (t["ticketSn"] == sn or (not sn and uid in t["ccIds"])) and uid not in t["readBy"]:
                t["readBy"].append(uid)
        return ok(sum(1 for t in server.STATE.tickets if uid in t["ccIds"] and uid not in t["readBy"]))


@needs_login
def user_ticket_count(req, uid):
    """GET sbp/tik/v2/users/{userId}/tickets/count?taskStage=todo -> that user's open orders."""
    uid = int_param(uid, "userId")
    if user(uid) is None:
        raise Failure(400, BAD_REQUEST, "用户不存在")
    with server.STATE.lock:
        return ok(sum(1 for t in server.STATE.tickets
                      if stage_filter(t, uid, req.query.get("taskStage", "todo"), "", None)))


@needs_login
def application_names(req):
    """GET sbp/tik/v2/tpps/names -> [ApplicationFilterBean] for the filter."""
    return ok([{k: a[k] for k in ("applicationId", "applicationKey", "applicationName", "status")}
               for a in server.STATE.applications])


@needs_login
def status_names(req):
    """GET sbp/tik/v2/admin/tickets/status -> [StatusFilterBean]."""
    return ok([{"statusCode": code, "statusName": name} for code, name in STATUS.items()])


@needs_login
def quick_replies(req, key):
    """GET sbp/tik/v2/tickets/quickReply/{actionKey} -> the reply templates of that action."""
    return ok(REPLIES.get(key, []))


# ---------------------------------------------------------------- handlers: forms and create
@needs_login
def form_template(req, key):
    """GET sbp/commservice/v2/forms/templates/{templateKey} -> FormTemplateDetailEntity."""
    with server.STATE.lock:
        template = server.STATE.form_templates.get(int_param(key, "templateKey"))
    if template is None:
        raise Failure(400, NOT_FOUND, "表单模板不存在")
    return ok(json.loads(json.dumps(template)))


@needs_login
def form_submit(req):
    """POST sbp/commservice/v2/forms/records {templateId, templateKey, recordContent} -> the record id;
    a required field left empty is refused with its name."""
    body = req.json()
    template = server.STATE.form_templates.get(int_param(body.get("templateKey"), "templateKey"))
    if template is None:
        raise Failure(400, BAD_REQUEST, "表单模板不存在")
    try:
        given = json.loads(body.get("recordContent") or "[]")
        by_element = {f.get("fieldElementId"): f for f in given}
    except (ValueError, TypeError, AttributeError):
        raise Failure(400, BAD_REQUEST, "表单内容无效")
    for field in template["fields"]:
        value = by_element.get(field["fieldElementId"]) or {}
        if field["isRequired"] == 1 and not (str(value.get("value") or "").strip() or value.get("imgList")):
            raise Failure(400, BAD_REQUEST, "%s不能为空" % field["fieldName"])
    with server.STATE.lock:
        record_id = len(server.STATE.form_records) + 1
        server.STATE.form_records.append({"recordId": record_id, "templateKey": template["templateKey"],
                                          "templateId": template["templateId"], "userId": req.user["userId"],
                                          "recordContent": body.get("recordContent") or "[]",
                                          "fields": {f.get("fieldId"): f for f in given}})
    return ok(record_id)


@needs_login
def form_record(req, record_id):
    """GET sbp/commservice/v2/forms/records/{recordId} -> FormSubmitEntity."""
    rid = int_param(record_id, "recordId")
    with server.STATE.lock:
        record = next((r for r in server.STATE.form_records if r["recordId"] == rid), None)
    if record is None:
        raise Failure(400, NOT_FOUND, "表单记录不存在")
    content = record.get("recordContent") or json.dumps(list(record.get("fields", {}).values()), ensure_ascii=False)
    return ok({"templateId": record.get("templateId", 0), "templateKey": record["templateKey"], "recordContent": content})


@needs_login
def process(req, app_id):
    """GET sbp/tik/v2/app/applications/{applicationId}/process -> ApplicationProcessBean."""
    if application(app_id=app_id) is None:
        raise Failure(400, BAD_REQUEST, "应用不存在")

    def node(i, name, sub, kind, ids):
        return {"apTaskId": i, "apTaskName": name, "apTaskSubName": sub, "apTaskType": i, "canHungUp": 1 if kind == "deal" else 0,
                "hungUpTime": 7 if kind == "deal" else 0, "optionalPersonnelType": 1, "taskType": kind,
                "userlist": [dict(handler_entity(user(u)), companyId=1) for u in ids]}
    return ok({"apTasks": [node(1, "派单", "客服中心", "assign", PROCESS["dispatchers"]),
                           node(2, "处理", "维修人员", "deal", PROCESS["handlers"]),
                           node(3, "审核", "客服中心", "audit", PROCESS["dispatchers"])]})


@needs_login
def order_users(req, app_id, kind):
    """GET sbp/tik/v2/app/applications/{applicationId}/{type}/users -> [TicketHandlerBean] the
    create screen may pick as handlers, each with their open orders."""
    if application(app_id=app_id) is None:
        raise Failure(400, BAD_REQUEST, "应用不存在")
    with server.STATE.lock:
        return ok([{"count": open_count(u), "user": handler_entity(user(u))} for u in PROCESS["handlers"]])


def record_brief(record_id):
    record = next((r for r in server.STATE.form_records if r["recordId"] == record_id), None)
    if record is None:
        return None
    try:
        fields = json.loads(record.get("recordContent") or "[]")
    except ValueError:
        fields = []
    return next((str(f.get("value")) for f in fields if str(f.get("value") or "").strip()), "")


@needs_login
def ticket_create(req, key):
    """POST sbp/tik/v2/tpps/{tppsKey}/tickets {formRecordId, flowType, userIds "1,2"} ->
    OrderCreateResultBean. flowType 1 (handlers picked) needs userIds."""
    body, uid = req.json(), req.user["userId"]
    app = application(key)
    if app is None:
        raise Failure(400, BAD_REQUEST, "应用不存在")
    record_id = int_param(body.get("formRecordId"), "formRecordId")
    ids = [int_param(x, "userIds") for x in str(body.get("userIds") or "").split(",") if x.strip()]
    if int_param(body.get("flowType", 0), "flowType") == 1 and not ids:
        raise Failure(400, BAD_REQUEST, "请选择处理人")
    if any(user(i) is None for i in ids):
        raise Failure(400, BAD_REQUEST, "处理人不存在")
    with server.STATE.lock:
        brief = record_brief(record_id)
        if brief is None:
            raise Failure(400, BAD_REQUEST, "表单记录不存在")
        t = create_ticket(uid, app, record_id, brief, ids if int_param(body.get("flowType", 0), "flowType") == 1 else [])
        return ok(result_bean(t))


def result_bean(t):
    return {"applicationId": t["applicationId"], "applicationKey": t["applicationKey"],
            "applicationName": t["applicationName"], "brief": t["brief"], "completeTime": None,
            "createdAt": t["createdAt"], "createdBy": t["creatorId"], "dealCompleteConsuming": None,
            "formRecordId": t["formRecordId"], "isDeleted": 0, "processDefKey": t["applicationKey"],
            "processInstanceId": t["ticketSn"], "source": 1, "status": t["status"], "ticketSn": int(t["ticketSn"]),
            "timeConsuming": None, "updatedAt": t["updatedAt"], "updatedBy": t["creatorId"]}


# ---------------------------------------------------------------- handlers: detail
@needs_login
def detail(req, sn):
    """GET sbp/tik/v2/tickets/{ticketSn} -> TicketDetailBean."""
    with server.STATE.lock:
        t = find(sn)
        return ok({"applicationId": t["applicationId"], "applicationKey": t["applicationKey"],
                   "applicationName": t["applicationName"], "brief": t["brief"], "createdAt": t["createdAt"],
                   "createdBy": t["creatorId"], "formRecordId": t["formRecordId"], "processDefKey": t["applicationKey"],
                   "processInstanceId": t["ticketSn"], "source": 1, "status": t["status"],
                   "statusName": STATUS[t["status"]], "ticketSn": t["ticketSn"], "updatedAt": t["updatedAt"],
                   "updatedBy": t["creatorId"]})


@needs_login
def traces(req, sn):
    """GET sbp/tik/v2/tickets/{ticketSn}/traces -> TicketTracesBean, newest first; timeConsume in
    seconds (until it was finished, else until now)."""
    with server.STATE.lock:
        t = find(sn)
        items = [dict(x, isCurrent=1 if i == len(t["traces"]) - 1 else 0) for i, x in enumerate(t["traces"])]
        end = t["finishedAt"] or now_ms()
        return ok({"status": t["status"], "timeConsume": (end - t["createdAt"]) // 1000, "trackList": items[::-1]})


@needs_login
def actions(req, sn):
    """GET sbp/tik/v2/tickets/{ticketSn}/actions -> TicketActionsBean of what the user may do."""
    uid = req.user["userId"]
    with server.STATE.lock:
        t = find(sn)
        keys = allowed(t, uid)
        corner = [{"actionKey": "revoke", "actionName": "撤销", "actionShowType": "corner"}] \
            if t["creatorId"] == uid and t["status"] in (1, 2) else []
        main = [{"actionKey": k, "actionName": NAMES[k], "actionShowType": "button"} for k in keys]
        # one text button; up to three icon buttons for the minor ones; else a text button and the rest
        minor = all(k in ("supervise", "comment", "recall") for k in keys)
        style = 1 if len(main) == 1 else ((3 if len(main) == 2 else 4) if minor else 5)
        return ok({"actions": main, "cornerActions": corner, "hasCommentAction": "comment" in keys, "style": style,
                   "ticketSn": t["ticketSn"], "taskId": t["taskId"]})


@needs_login
def countdown(req, sn):
    """GET sbp/tik/v2/tickets/{ticketSn}/supervise/countDown -> TicketSuperviseCountDownBean: the
    time the open order is reported to the next supervise level (a day per level after it was
    made); no data for a closed or hung-up order."""
    with server.STATE.lock:
        t = find(sn)
        if t["status"] not in OPEN or t["status"] == 5:
            return ok(None)
        level = t["superviseLevel"] + 1
        return ok({"currTime": now_ms(), "startTime": t["createdAt"] + level * DAY_MS, "superviseLevel": level,
                   "ticketSn": t["ticketSn"]})


@needs_login
def supervise_info(req, sn):
    """GET sbp/tik/v2/tickets/{ticketSn}/tasks/actions/supervise -> SuperviseInfoBean."""
    with server.STATE.lock:
        t = find(sn)
        return ok({"superviseMatter": "%s：%s（%s）" % (t["applicationName"], t["brief"], STATUS[t["status"]]),
                   "count": len(t["supervise"]), "feignUserInfos": [handler_entity(user(u)) for u in t["handlerIds"]]})


@needs_login
def hang_up_days(req, task_id):
    """GET sbp/tik/v2/tickets/tasks//{taskId}/hungupDay -> the most days the task may hang up."""
    with server.STATE.lock:
        if not any(t["taskId"] == task_id for t in server.STATE.tickets):
            raise Failure(400, BAD_REQUEST, "任务不存在")
    return ok(7)


@needs_login
def ticket_users(req, sn, task_id):
    """GET sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/users -> [TicketHandlerBean] to assign to
    or transfer to: the application's handlers but the user, with their open orders."""
    with server.STATE.lock:
        t = find(sn)
        must_task(t, task_id)
        return ok([{"count": open_count(u), "user": handler_entity(user(u))} for u in PROCESS["handlers"]
                   if u != req.user["userId"]])


# ---------------------------------------------------------------- handlers: people pickers
@needs_login
def persons(req):
    """GET sbp/tik/v2/tickets/tasks/persons?isOrganizational=1 -> AddressBookBean by department;
    ?isOrganizational=2&name=X -> SearchBookBean of the staff whose name holds X."""
    with server.STATE.lock:
        staff = sorted(server.STATE.users.values(), key=lambda u: u["userId"])
        if req.query.get("isOrganizational", "1") == "2":
            name = req.query.get("name", "").strip()
            return ok({"avatar": "", "contacts": [contact(u) for u in staff if not name or name in u["realname"]]})
        orgs = [{"children": [], "departmentId": d["departmentId"], "departmentName": d["departmentName"],
                 "contacts": [contact(u) for u in staff if u.get("departmentId") == d["departmentId"]]}
                for d in server.STATE.departments]
        return ok({"avatar": "", "companyName": "演示物业", "organizations": orgs,
                   "ungroup": [contact(u) for u in staff if not u.get("departmentId")]})


# ---------------------------------------------------------------- handlers: actions
def act(req, sn, task_id, key):
    """The ticket after the checks every task action makes; the caller holds the lock."""
    t = find(sn)
    must(t, req.user["userId"], key)
    if task_id is not None:
        must_task(t, task_id)
    return t


def handled(t, uid):
    if uid not in t["handledBy"]:
        t["handledBy"].append(uid)


def pictures(body, key):
    value = body.get(key) or []
    return [p for p in value if p] if isinstance(value, list) else [p for p in str(value).split(",") if p]


def users_of(ids, what):
    ids = [int_param(i, what) for i in (ids or [])]
    if not ids:
        raise Failure(400, BAD_REQUEST, "请选择%s" % what)
    if any(user(i) is None for i in ids):
        raise Failure(400, BAD_REQUEST, "%s不存在" % what)
    return ids


@needs_login
def task_action(req, sn, task_id, name):
    """PUT sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/{name}."""
    body, uid = req.json(), req.user["userId"]
    with server.STATE.lock:
        if name == "take":
            t = act(req, sn, task_id, "receive")
            new_task(t, 3, [uid], "处理")
            t["acceptedAt"] = now_ms()
            handled(t, uid)
            trace(t, uid, "%s 已接单" % name_of(uid), icon=3)
        elif name == "beginDeal":
            t = act(req, sn, task_id, "start-process")
            t["status"] = 4
            trace(t, uid, "%s 开始处理" % name_of(uid), icon=3)
        elif name == "assign":
            t = act(req, sn, task_id, "assign")
            ids = users_of(body.get("nextUserIds"), "处理人")
            level = int_param(body.get("urgencyLevel", 1), "urgencyLevel")
            t.update(urgencyLevel=level if level in (1, 2, 3) else 1, assignedBy=uid)
            new_task(t, 2, ids, "接单")
            handled(t, uid)
            trace(t, uid, "%s 派单给 %s" % (name_of(uid), "、".join(name_of(i) for i in ids)), icon=2,
                  members=ids, comment=body.get("commentText", ""), urgency=t["urgencyLevel"])
        elif name == "reassign":
            t = act(req, sn, task_id, "re-assign")
            to = users_of([body.get("userId")], "转交人")[0]
            if to == uid:
                raise Failure(400, BAD_REQUEST, "不能转交给自己")
            new_task(t, 2, [to], "接单")
            t["assignedBy"] = uid
            handled(t, uid)
            trace(t, uid, "%s 转交给 %s" % (name_of(uid), name_of(to)), icon=2, members=[to],
                  comment=body.get("content", ""), pictures=pictures(body, "picUrl"))
        elif name == "addCooperator":
            t = act(req, sn, task_id, "add-cooperator")
            ids = users_of(body.get("cooperatorUserIds"), "协同人")
            if uid in ids:
                raise Failure(400, BAD_REQUEST, "不能添加自己为协同人")
            for i in ids:
                t["cooperators"][i] = False
            trace(t, uid, "%s 添加协同人 %s" % (name_of(uid), "、".join(name_of(i) for i in ids)), icon=5, members=ids)
        elif name == "cooperatorComplete":
            t = act(req, sn, task_id, "cooperator-handle")
            if not str(body.get("content") or "").strip():
                raise Failure(400, BAD_REQUEST, "请输入处理结果")
            t["cooperators"][uid] = True
            handled(t, uid)
            trace(t, uid, "%s 完成协同处理" % name_of(uid), icon=5, comment=body.get("content", ""),
                  pictures=pictures(body, "picUrl"))
        elif name == "complete":
            t = act(req, sn, task_id, "complete-process")
            if not str(body.get("commentText") or "").strip():
                raise Failure(400, BAD_REQUEST, "请输入处理结果")
            auditor = t["assignedBy"] if t["assignedBy"] in PROCESS["dispatchers"] else PROCESS["dispatchers"][0]
            handled(t, uid)
            new_task(t, 6, [auditor], "审核")
            trace(t, uid, "%s 处理完成" % name_of(uid), icon_type=10, icon=3, comment=body.get("commentText", ""),
                  pictures=pictures(body, "commentPicture"), members=[auditor])
        elif name == "audit":
            t = act(req, sn, task_id, "audit")
            passed = body.get("auditResult") is True
            if not passed and not str(body.get("commentText") or "").strip():
                raise Failure(400, BAD_REQUEST, "请输入驳回原因")
            handled(t, uid)
            if passed:
                new_task(t, 7, [], "")
                t["finishedAt"] = now_ms()
                trace(t, uid, "%s 审核通过，工单完成" % name_of(uid), icon_type=10, icon=3,
                      comment=body.get("commentText", ""), pictures=pictures(body, "commentPicture"))
            else:
                dealer = next((x["createdBy"] for x in reversed(t["traces"]) if "处理完成" in (x["title"] or "")), uid)
                new_task(t, 4, [dealer], "处理")
                trace(t, uid, "%s 审核驳回" % name_of(uid), icon_type=12, icon=3, members=[dealer],
                      comment=body.get("commentText", ""), pictures=pictures(body, "commentPicture"))
        elif name == "goBack":
            t = act(req, sn, task_id, "goback")
            if not str(body.get("reason") or "").strip():
                raise Failure(400, BAD_REQUEST, "请输入回退原因")
            handled(t, uid)
            new_task(t, 1, PROCESS["dispatchers"], "派单")
            trace(t, uid, "%s 回退工单" % name_of(uid), icon_type=12, icon=2, members=t["handlerIds"],
                  comment=body.get("reason", ""), pictures=pictures(body, "picUrl"))
        elif name == "hangUp":
            t = act(req, sn, task_id, "hang-up")
            forever = int_param(body.get("keepHangOut", 0), "keepHangOut") == 1
            until = str(body.get("hungDownTime") or "")
            if not forever:
                try:
                    until_ms = time.mktime(time.strptime(until, "%Y-%m-%d %H:%M:%S")) * 1000
                except ValueError:
                    raise Failure(400, BAD_REQUEST, "请选择解挂时间")
                if until_ms <= now_ms():
                    raise Failure(400, BAD_REQUEST, "解挂时间须晚于当前时间")
                if until_ms > now_ms() + 7 * DAY_MS:
                    raise Failure(400, BAD_REQUEST, "挂起时间不能超过7天")
            if not str(body.get("reason") or "").strip():
                raise Failure(400, BAD_REQUEST, "请输入挂起原因")
            t["hangUp"] = {"until": None if forever else until, "reason": body.get("reason"), "from": t["status"]}
            t["status"] = 5
            trace(t, uid, "%s 挂起工单" % name_of(uid), icon_type=22, icon=3, comment=body.get("reason", ""),
                  operate_tip="解挂时间", operate_content="无限期" if forever else until)
        elif name == "hungDown":
            t = act(req, sn, task_id, "hang-down")
            t["status"] = (t["hangUp"] or {}).get("from", 4)
            t["hangUp"] = None
            trace(t, uid, "%s 解挂工单" % name_of(uid), icon=3)
        else:
            raise Failure(404, NOT_FOUND, "接口不存在")
    return flag()


@needs_login
def ticket_action(req, sn, name):
    """PUT sbp/tik/v2/tickets/{ticketSn}/actions/{comment|revoke|recall}."""
    body, uid = req.json(), req.user["userId"]
    with server.STATE.lock:
        t = find(sn)
        if name == "comment":
            must(t, uid, "comment")
            if not str(body.get("commentText") or "").strip():
                raise Failure(400, BAD_REQUEST, "请输入评论内容")
            trace(t, uid, "%s 发表评论" % name_of(uid), icon=6, comment=body.get("commentText"),
                  pictures=pictures(body, "commentPicture"))
        elif name == "revoke":
            if t["creatorId"] != uid or t["status"] not in (1, 2):
                raise Failure(400, BAD_REQUEST, "工单已受理，不能撤销")
            new_task(t, 8, [], "")
            trace(t, uid, "%s 撤销了工单" % name_of(uid), icon_type=12, icon=1)
        elif name == "recall":
            must(t, uid, "recall")
            new_task(t, 1, PROCESS["dispatchers"], "派单")
            trace(t, uid, "%s 撤回工单，重新派单" % name_of(uid), icon_type=21, icon=2, members=t["handlerIds"])
        else:
            raise Failure(404, NOT_FOUND, "接口不存在")
    return flag()


@needs_login
def supervise(req, sn):
    """PUT sbp/tik/v2/tickets/{ticketSn}/tasks/actions/supervise {commentText, currLevel}."""
    body, uid = req.json(), req.user["userId"]
    with server.STATE.lock:
        t = find(sn)
        must(t, uid, "supervise")
        if not str(body.get("commentText") or "").strip():
            raise Failure(400, BAD_REQUEST, "请输入督办内容")
        t["supervise"].append({"userId": uid, "text": body.get("commentText"), "at": now_ms()})
        t["superviseLevel"] += 1
        if uid not in t["supervisedBy"]:
            t["supervisedBy"].append(uid)
        t["readBy"] = [u for u in t["readBy"] if u not in t["handlerIds"]]
        trace(t, uid, "%s 督办工单" % name_of(uid), icon_type=23, icon=5, members=t["handlerIds"],
              comment=body.get("commentText"))
    return flag()


@needs_login
def evaluation(req):
    """PUT sbp/tik/v2/tickets/actions/evaluation {ticketSn, evaluationContent, evaluationPicture,
    compositeEvaluation, serviceQuality, serviceEfficiency, serviceAttitude (1..5)}."""
    body, uid = req.json(), req.user["userId"]
    with server.STATE.lock:
        t = find(body.get("ticketSn"))
        must(t, uid, "evaluation")
        grade = {"compositeEvaluate": body.get("compositeEvaluation"), "serviceQuality": body.get("serviceQuality"),
                 "serviceEfficiency": body.get("serviceEfficiency"), "serviceAttitude": body.get("serviceAttitude")}
        if any(not isinstance(v, int) or not 1 <= v <= 5 for v in grade.values()):
            raise Failure(400, BAD_REQUEST, "请为每一项评分")
        t["evaluation"] = grade
        trace(t, uid, "%s 评价了工单" % name_of(uid), icon=8, comment=body.get("evaluationContent", ""),
              pictures=pictures(body, "evaluationPicture"), evaluation=grade)
    return flag()


# ---------------------------------------------------------------- kanban: order statistics
def in_range(req):
    """The orders made within ?dayBegin..dayEnd (yyyy-MM-dd, both days included)."""
    begin, end = req.query.get("dayBegin", ""), req.query.get("dayEnd", "")
    with server.STATE.lock:
        return [dict(t) for t in server.STATE.tickets
                if (not begin or day_of(t["createdAt"]) >= begin) and (not end or day_of(t["createdAt"]) <= end)]


def rate(part, whole, empty=0):
    return round(part * 100.0 / whole, 2) if whole else empty


def figures(items):
    """The numbers of StatisticsBean over some orders: rates in percent, timeConsuming the average
    seconds from made to finished of the finished ones."""
    done = [t for t in items if t["status"] == 7]
    invalid = sum(1 for t in items if t["status"] == 8)
    assigned = [t for t in items if t["status"] != 8 and (t["acceptedAt"] or t["status"] >= 2)]
    responded = sum(1 for t in assigned if t["acceptedAt"])
    in_time = sum(1 for t in done if t["finishedAt"] - t["createdAt"] <= DAY_MS)
    spent = sum((t["finishedAt"] - t["createdAt"]) // 1000 for t in done)
    return {"totalNum": len(items), "completedNum": len(done), "runningNum": len(items) - len(done) - invalid,
            "invalidNum": invalid, "completedRate": rate(len(done), len(items)),
            "timelinessRate": rate(in_time, len(done), 100), "responseRate": rate(responded, len(assigned), 100),
            "timeConsuming": spent // len(done) if done else 0}


def worked_on(t, uid):
    return uid in t["handledBy"] or uid in t["handlerIds"]


@needs_login
def statistics(req, company_id=None):
    """GET sbp/tik/v2/statistics/companys/{id}?dayBegin&dayEnd -> StatisticsBean."""
    return ok(figures(in_range(req)))


@needs_login
def statistics_by_app(req):
    """GET .../statistics/companys/1/applications/app -> ListResponse of ClassificationBean."""
    items = in_range(req)
    rows = []
    for a in server.STATE.applications:
        f = figures([t for t in items if t["applicationKey"] == a["applicationKey"]])
        rows.append({"applicationKey": a["applicationKey"], "applicationName": a["applicationName"],
                     "totalNum": f["totalNum"], "completedNum": f["completedNum"], "runningNum": f["runningNum"],
                     "completedRate": f["completedRate"]})
    return ok(page(req, rows))


def staff_row(u, items):
    f = figures([t for t in items if worked_on(t, u["userId"])])
    return {"departmentName": department_name(u.get("departmentId")), "userId": u["userId"], "userStatus": 1,
            "realName": u["realname"], "totalNum": f["totalNum"], "completedNum": f["completedNum"],
            "runningNum": f["runningNum"], "completedRate": f["completedRate"], "timeConsuming": f["timeConsuming"],
            "responseRate": f["responseRate"], "timelinessRate": f["timelinessRate"]}


@needs_login
def statistics_by_staff(req):
    """GET .../statistics/companys/1/staffs -> ListResponse of UserBean: each staff's orders (the
    ones they handle or handled)."""
    items = in_range(req)
    staff = sorted(server.STATE.users.values(), key=lambda u: u["userId"])
    return ok(page(req, [staff_row(u, items) for u in staff]))


@needs_login
def statistics_by_department(req):
    """GET .../statistics/companys/1/departments -> ListResponse of DepartmentsBean."""
    items = in_range(req)
    rows = []
    for d in server.STATE.departments:
        members = [u for u in sorted(server.STATE.users.values(), key=lambda u: u["userId"])
                   if u.get("departmentId") == d["departmentId"]]
        f = figures([t for t in items if any(worked_on(t, u["userId"]) for u in members)])
        staffs = [{k: v for k, v in staff_row(u, items).items() if k in
                   ("realName", "completedRate", "responseRate", "timelinessRate", "completedNum", "totalNum", "userStatus")}
                  for u in members]
        for s, u in zip(staffs, members):
            s["userId"] = str(u["userId"])
        rows.append({"departmentName": d["departmentName"], "memberNum": len(members), "totalNum": f["totalNum"],
                     "completedNum": f["completedNum"], "completedRate": f["completedRate"],
                     "responseRate": f["responseRate"], "timelinessRate": f["timelinessRate"], "staffs": staffs})
    return ok(page(req, rows))


# ---------------------------------------------------------------- test controls
def stub_create(req):
    """POST _stub/tickets {creatorId, applicationKey, userIds [..], title, ccIds [..], createdAt (ms)}
    -> the ticket as kept: made as that user would make it (a form record with the title, then the
    order on the default flow, or waiting for userIds to accept)."""
    body = req.json()
    creator = int_param(body.get("creatorId", 1), "creatorId")
    app = application(body.get("applicationKey") or "repair")
    if user(creator) is None or app is None:
        raise Failure(400, BAD_REQUEST, "creatorId或applicationKey无效")
    title = str(body.get("title") or "测试工单")
    with server.STATE.lock:
        record_id = len(server.STATE.form_records) + 1
        content = json.dumps([{"fieldElementCode": 102, "fieldElementId": 1, "fieldName": "标题", "fieldTip": "",
                               "fieldId": "title", "fieldValue": "", "isHidden": 0, "isRequired": 1, "oindex": 1,
                               "value": title}], ensure_ascii=False)
        server.STATE.form_records.append({"recordId": record_id, "templateKey": app.get("formTemplateKey", app["applicationId"]), "templateId": 11,
                                          "userId": creator, "recordContent": content, "fields": {}})
        t = create_ticket(creator, app, record_id, title, [int(i) for i in body.get("userIds") or []],
                          [int(i) for i in body.get("ccIds") or []], body.get("createdAt"))
        return ok(json.loads(json.dumps(t)))


def stub_list(req):
    with server.STATE.lock:
        return ok(json.loads(json.dumps(server.STATE.tickets)))


T = "sbp/tik/v2/"
SN = r"(\d+)"
ROUTES = {
    ("GET", T + "tickets"): tickets,
    ("GET", T + "tickets/app"): tickets_app,
    ("GET", T + "tickets/home"): home_tickets,
    ("GET", T + "tickets/tasks/count"): tasks_count,
    ("GET", T + "tickets/tasks/persons"): persons,
    ("PUT", T + "tickets/actions/evaluation"): evaluation,
    ("PUT", T + "notify/readFlag"): read_flag,
    ("GET", T + "tpps/names"): application_names,
    ("GET", T + "admin/tickets/status"): status_names,
    ("POST", "sbp/commservice/v2/forms/records"): form_submit,
    ("GET", T + "statistics/companys/1/staffs"): statistics_by_staff,
    ("GET", T + "statistics/companys/1/applications/app"): statistics_by_app,
    ("GET", T + "statistics/companys/1/departments"): statistics_by_department,
    ("POST", "_stub/tickets"): stub_create,
    ("GET", "_stub/tickets"): stub_list,
}
PATTERN_ROUTES = {
    ("GET", T + "tickets/" + SN): detail,
    ("GET", T + "tickets/" + SN + "/traces"): traces,
    ("GET", T + "tickets/" + SN + "/actions"): actions,
    ("GET", T + "tickets/" + SN + "/supervise/countDown"): countdown,
    ("GET", T + "tickets/" + SN + "/tasks/actions/supervise"): supervise_info,
    ("PUT", T + "tickets/" + SN + "/tasks/actions/supervise"): supervise,
    ("GET", T + "tickets/quickReply/([\\w-]+)"): quick_replies,
    ("GET", T + "tickets/tasks/(\\d+)/hungupDay"): hang_up_days,
    ("GET", T + "tickets/" + SN + "/tasks/(\\d+)/users"): ticket_users,
    ("PUT", T + "tickets/" + SN + "/tasks/(\\d*)/actions/(\\w+)"): task_action,
    ("PUT", T + "tickets/" + SN + "/actions/(comment|revoke|recall)"): ticket_action,
    ("POST", T + "tpps/([\\w-]+)/tickets"): ticket_create,
    ("GET", T + "app/applications/(\\d+)/process"): process,
    ("GET", T + "app/applications/(\\d+)/(\\w+)/users"): order_users,
    ("GET", T + "users/(\\d+)/tickets/count"): user_ticket_count,
    ("GET", T + "statistics/companys/(\\d+)"): statistics,
    ("GET", "sbp/commservice/v2/forms/templates/(\\d+)"): form_template,
    ("GET", "sbp/commservice/v2/forms/records/(\\d+)"): form_record,
}
