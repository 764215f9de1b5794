"""Inspection (巡检) part of the backend stand-in (stubs/server/server.py); not the real server.

Keeps, in memory: device groups (a group is the team of a building that inspects its devices),
device types, devices with their check items, and inspection tasks. A task has a status, a
dispatcher, an inspector (host), collaborators, an auditor, its devices, a result per device
(normal or faulty, photos, who and when, fault orders reported for it) and its trace.

Task status: 1 待派单, 2 待接单, 3 待巡检, 4 巡检中, 6 待审核, 7 已完成.
The user's role in a task (what getActionKey in the app reads): 1 dispatcher of a task to dispatch,
2 inspector of a task to accept, 3 inspector (host) of an accepted task, 4 collaborator, 5 auditor
of a task to audit, 0 anyone else. 待办 (type 1) lists the tasks where the user has a step to do,
已办 (type 2) the other tasks the user took part in.

Seed (for the logged-in user 13800000000, userId 1; staff users 2..4 are server.py's):
  1 配电房月度巡检   待接单, inspector 1, dispatcher 2, auditor 2, four devices of two types
  2 消防设施周检     待派单, dispatcher 1
  3 水泵房巡检       待审核, inspector 3, auditor 1, all devices done
  4 电梯机房巡检     巡检中, inspector 3, collaborator 1 (not handled yet)
  5 屋面设备巡检     已完成, inspector 1
Controls: POST _stub/inspect/reset puts the seed back; GET _stub/inspect/tasks/{id} shows a task
as kept here (for tests).
"""

import copy
import time
from datetime import datetime

import server
from server import ok, Failure, needs_login, page, int_param

BAD = 400

STATUS_NAMES = {1: "待派单", 2: "待接单", 3: "待巡检", 4: "巡检中", 6: "待审核", 7: "已完成"}
RESULT_NAMES = {1: "正常", 2: "异常"}

GROUPS = {1: {"groupName": "工程一组", "buildingName": "1号楼"},
          2: {"groupName": "工程二组", "buildingName": "2号楼"}}
TYPES = {1: "配电柜", 2: "消防栓", 3: "水泵", 4: "电梯"}
DEVICES = {
    101: {"deviceCode": "PD-101", "deviceName": "高低压开关柜", "typeId": 1, "location": "1号楼配电房",
          "isPicture": 0, "items": {"柜体外观": "无破损", "指示灯": "正常亮起"}},
    102: {"deviceCode": "PD-102", "deviceName": "低压配电箱", "typeId": 1, "location": "1号楼配电房",
          "isPicture": 0, "items": {"箱体": "无锈蚀", "开关": "动作正常"}},
    201: {"deviceCode": "XF-201", "deviceName": "一层消防栓", "typeId": 2, "location": "1号楼一层",
          "isPicture": 0, "items": {"水压": "0.3MPa以上", "水带": "完好"}},
    202: {"deviceCode": "XF-202", "deviceName": "二层消防栓", "typeId": 2, "location": "1号楼二层",
          "isPicture": 1, "items": {"水压": "0.3MPa以上", "水带": "完好"}},
    301: {"deviceCode": "SB-301", "deviceName": "生活水泵", "typeId": 3, "location": "2号楼水泵房",
          "isPicture": 0, "items": {"运行声音": "无异响"}},
    401: {"deviceCode": "DT-401", "deviceName": "1号电梯曳引机", "typeId": 4, "location": "2号楼机房",
          "isPicture": 0, "items": {"油位": "正常"}},
}

DAY = 24 * 3600 * 1000


def now_ms():
    return int(time.time() * 1000)


def fmt(ms):
    return datetime.fromtimestamp(ms / 1000).strftime("%Y-%m-%d %H:%M:%S")


def seed():
    base = now_ms()

    def task(task_id, plan, group, devices, status, inspector=None, dispatcher=2, auditor=2,
             collaborators=(), days_ago=0, results=None):
        created = base - days_ago * DAY
        return {"taskId": task_id, "taskSn": "XJ%s%04d" % (datetime.fromtimestamp(created / 1000).strftime("%Y%m%d"), task_id),
                "planName": plan, "groupId": group, "timePeriod": "08:00-12:00", "status": status,
                "dispatcher": dispatcher, "inspector": inspector, "auditor": auditor,
                "collaborators": [{"userId": u, "done": False} for u in collaborators],
                "people": {u for u in (dispatcher, inspector, auditor, *collaborators) if u},
                "devices": list(devices), "results": dict(results or {}), "traces": [],
                "createdAt": created, "updatedAt": created}

    def done(user, result=1):
        return {"result": result, "photo": "", "userId": user, "time": base - DAY, "orders": []}

    tasks = [
        task(1, "配电房月度巡检", 1, [101, 102, 201, 202], 2, inspector=1),
        task(2, "消防设施周检", 1, [201, 202], 1, dispatcher=1),
        task(3, "水泵房巡检", 2, [301], 6, inspector=3, auditor=1, days_ago=1, results={301: done(3)}),
        task(4, "电梯机房巡检", 2, [401], 4, inspector=3, collaborators=[1], days_ago=2),
        task(5, "屋面设备巡检", 2, [301, 401], 7, inspector=1, days_ago=3,
             results={301: done(1), 401: done(1, 2)}),
    ]
    for t in tasks:
        trace(t, "创建任务", None, "")
    return tasks


def setup(state):
    state.inspect_tasks = seed()
    state.inspect_todo = todo_count
    state.inspect_home = home_items


# ---------------------------------------------------------------- rules over a task
def name_of(user_id):
    user = server.STATE.user_by_id(user_id) if user_id else None
    return user["realname"] if user else ""


def collaborator(t, user_id):
    return next((c for c in t["collaborators"] if c["userId"] == user_id), None)


def role(t, user_id):
    s = t["status"]
    if s == 1 and t["dispatcher"] == user_id:
        return 1
    if s == 2 and t["inspector"] == user_id:
        return 2
    if s in (3, 4) and t["inspector"] == user_id:
        return 3
    if s in (3, 4) and collaborator(t, user_id):
        return 4
    if s == 6 and t["auditor"] == user_id:
        return 5
    return 0


def has_step(t, user_id):
    r = role(t, user_id)
    return r in (1, 2, 3, 5) or (r == 4 and not collaborator(t, user_id)["done"])


def todo_count(user_id):
    """The user's inspection tasks with a step to do (the home and workbench counters); the caller
    holds STATE.lock."""
    return sum(1 for t in server.STATE.inspect_tasks if has_step(t, user_id))


def home_items(user_id):
    """The home page's rows (HomePageBean, type 3) of the user's tasks with a step to do; the
    caller holds STATE.lock."""
    return [{"taskId": str(t["taskId"]), "iconUrl": "", "taskTitle": t["planName"], "ticketSn": t["taskSn"],
             "brief": "%s %s" % (GROUPS[t["groupId"]]["groupName"], t["timePeriod"]), "ticketStatus": t["status"],
             "ticketStatusDesc": STATUS_NAMES[t["status"]], "taskSubmitTime": fmt(t["updatedAt"]),
             "submitUserId": t["dispatcher"], "level": "", "levelDes": "", "realname": name_of(t["dispatcher"]),
             "nodeDes": STATUS_NAMES[t["status"]], "address": GROUPS[t["groupId"]]["buildingName"], "type": 3,
             "updatedAt": t["updatedAt"]}
            for t in sorted(server.STATE.inspect_tasks, key=lambda t: -t["updatedAt"]) if has_step(t, user_id)]


def trace(t, title, user_id, description="", photos="", is_pass=0, result=0):
    t["traces"].append({"isPass": is_pass, "operatorTime": now_ms(), "result": result, "title": title,
                        "usersRoles": 0, "operator": name_of(user_id) if user_id else "系统",
                        "description": description, "photos": photos})
    t["updatedAt"] = now_ms()


def find(task_id):
    t = next((t for t in server.STATE.inspect_tasks if str(t["taskId"]) == str(task_id)), None)
    if t is None:
        raise Failure(400, BAD, "巡检任务不存在")
    return t


def done_count(t):
    return sum(1 for d in t["devices"] if d in t["results"])


def device_row(t, device_id, user_id):
    d, r = DEVICES[device_id], t["results"].get(device_id)
    return {"deviceCode": d["deviceCode"], "deviceId": device_id, "deviceName": d["deviceName"],
            "groupId": t["groupId"], "location": d["location"], "orderCount": len(r["orders"]) if r else 0,
            "result": r["result"] if r else 0, "updateName": name_of(r["userId"]) if r else None,
            "updateTime": fmt(r["time"]) if r else None, "role": role(t, user_id), "taskId": t["taskId"]}


def page_row(t, user_id):
    group = GROUPS[t["groupId"]]
    return {"buildingName": group["buildingName"], "groupName": group["groupName"],
            "isCoordination": 1 if collaborator(t, user_id) else 0, "isOverTime": 0,
            "planName": t["planName"], "status": t["status"], "statusName": STATUS_NAMES[t["status"]],
            "taskId": t["taskId"], "taskSn": t["taskSn"], "timePeriod": t["timePeriod"],
            "updateTime": fmt(t["updatedAt"])}


def result_status(t):
    return 2 if any(r["result"] == 2 for r in t["results"].values()) else 1


def ids(text):
    try:
        return [int(x) for x in str(text or "").split(",") if x.strip()]
    except ValueError:
        raise Failure(400, BAD, "人员参数无效")


def staff(user_ids):
    for u in user_ids:
        if server.STATE.user_by_id(u) is None:
            raise Failure(400, BAD, "所选人员不存在")


# ---------------------------------------------------------------- handlers: lists and details
@needs_login
def task_page(req):
    """GET sbp/v1/inspect/tasks?type(1 待办, 2 已办)&pageNum&pageSize[&status][&taskSn][&startTime&endTime]
    -> ListResponse of InspectPageBean, newest first. status filters the task status on 待办 and the
    result status (1 all normal, 2 some faulty) on 已办; taskSn matches the number or the plan name;
    the times (epoch ms) bound when the task was created."""
    kind = int_param(req.query.get("type", "1"), "type")
    status = req.query.get("status")
    keyword = req.query.get("taskSn", "")
    start, end = req.query.get("startTime"), req.query.get("endTime")
    uid = req.user["userId"]
    with server.STATE.lock:
        items = []
        for t in sorted(server.STATE.inspect_tasks, key=lambda t: -t["createdAt"]):
            if kind == 1 and not has_step(t, uid) or kind != 1 and (uid not in t["people"] or has_step(t, uid)):
                continue
            if status and int_param(status, "status") != (t["status"] if kind == 1 else result_status(t)):
                continue
            if keyword and keyword not in t["taskSn"] and keyword not in t["planName"]:
                continue
            if start and t["createdAt"] < int_param(start, "startTime") or end and t["createdAt"] > int_param(end, "endTime"):
                continue
            items.append(page_row(t, uid))
    return ok(page(req, items))


def filter_condition(req):
    """GET sbp/v1/inspect/tasks/status?type -> {"inspectStatus": [...]} (type 1) or
    {"resultStatus": [...]} (type 2) of SbpInspectFilterBean {labelKey, labelValue}."""
    kind = int_param(req.query.get("type"), "type")
    if kind == 1:
        return ok({"inspectStatus": [{"labelKey": k, "labelValue": v} for k, v in STATUS_NAMES.items() if k != 7]})
    return ok({"resultStatus": [{"labelKey": k, "labelValue": v} for k, v in RESULT_NAMES.items()]})


@needs_login
def task_detail(req, task_id):
    """GET sbp/v1/inspect/tasks/{id} -> InspectTaskDetailBean for the user (role, isCollaborative)."""
    uid = req.user["userId"]
    with server.STATE.lock:
        t = find(task_id)
        group = GROUPS[t["groupId"]]
        c = collaborator(t, uid)
        form = [("巡检计划", t["planName"]), ("巡检小组", group["groupName"]), ("巡检时段", t["timePeriod"]),
                ("派单人", name_of(t["dispatcher"])), ("巡检人", name_of(t["inspector"])),
                ("协同人", "/".join(name_of(x["userId"]) for x in t["collaborators"])),
                ("审核人", name_of(t["auditor"]))]
        return ok({"buildingName": group["buildingName"], "deviceInfo": "%d/%d" % (done_count(t), len(t["devices"])),
                   "formJsonList": [{"title": k, "value": v} for k, v in form],
                   "groupId": t["groupId"], "isCollaborative": (1 if c["done"] else 0) if c else 0,
                   "nodeTraceList": list(reversed(t["traces"])), "planName": t["planName"],
                   "role": role(t, uid), "status": t["status"], "statusName": STATUS_NAMES[t["status"]],
                   "taskId": t["taskId"], "taskSn": t["taskSn"]})


@needs_login
def untreated(req):
    """GET sbp/v1/inspect/tasks/untreated_quantitys -> the user's tasks with a step to do."""
    with server.STATE.lock:
        return ok(todo_count(req.user["userId"]))


@needs_login
def waiting(req):
    """GET sbp/v1/inspect/tasks/waiting_quantitys?userId -> that user's tasks with a step to do."""
    with server.STATE.lock:
        return ok(todo_count(int_param(req.query.get("userId"), "userId")))


@needs_login
def persons(req, task_id):
    """GET sbp/v1/inspect/tasks/{id}/persons -> [TicketHandlerUserEntity]: the staff of the tasks'
    project (1) who can take the task (all but the user and the task's inspector)."""
    uid = req.user["userId"]
    with server.STATE.lock:
        t = find(task_id)
        departments = {d["departmentId"]: d["departmentName"] for d in server.STATE.departments}
        users = sorted(server.STATE.users.values(), key=lambda u: u["userId"])
        return ok([{"appDeviceId": "", "appDeviceType": 0, "avatar": u["avatar"], "companyId": 1,
                    "companyName": "", "departmentName": departments.get(u["departmentId"], ""),
                    "departmentId": u["departmentId"], "entStatus": 1, "gender": u["gender"],
                    "isHiddenContact": 0, "mppDeviceType": 0, "nickname": u["nickname"], "phone": u["phone"],
                    "pmppDeviceId": "", "pmppDeviceType": 0, "position": server.STATE.positions.get(u["userId"], ""),
                    "realname": u["realname"], "userId": u["userId"]}
                   for u in users if u["userId"] not in (uid, t["inspector"])
                   and 1 in u.get("projectIds", [1]) and not u.get("cancelled")])


@needs_login
def devices(req):
    """GET sbp/v1/inspect/tasks/devices?taskId&groupId[&inspectStatus (1 done, 0 not yet)]
    [&deviceNameAndDeviceSn][&deviceType] -> InspectDeviceListBean of the task's devices."""
    uid = req.user["userId"]
    status = req.query.get("inspectStatus")
    keyword = req.query.get("deviceNameAndDeviceSn", "")
    kind = req.query.get("deviceType")
    with server.STATE.lock:
        t = find(req.query.get("taskId"))
        rows = []
        for d in t["devices"]:
            info = DEVICES[d]
            if status is not None and (d in t["results"]) != (int_param(status, "inspectStatus") == 1):
                continue
            if keyword and keyword not in info["deviceName"] and keyword not in info["deviceCode"]:
                continue
            if kind and info["typeId"] != int_param(kind, "deviceType"):
                continue
            rows.append(device_row(t, d, uid))
        return ok({"bminspectionGroupDeviceVOList": rows, "role": role(t, uid)})


@needs_login
def device_types(req, group_id):
    """GET sbp/v1/inspect/groups/{id}/types?type(0 all, 1 done, 2 not yet)&taskId ->
    [InspectDeviceFilterBean] of the task's device types with their device counts."""
    kind = int_param(req.query.get("type", "0"), "type")
    with server.STATE.lock:
        t = find(req.query.get("taskId"))
        counts = {}
        for d in t["devices"]:
            if kind == 1 and d not in t["results"] or kind == 2 and d in t["results"]:
                continue
            counts[DEVICES[d]["typeId"]] = counts.get(DEVICES[d]["typeId"], 0) + 1
        return ok([{"typeId": k, "typeName": TYPES[k], "deviceNum": n} for k, n in sorted(counts.items())])


def task_device(t, device_id):
    if device_id not in t["devices"]:
        raise Failure(400, BAD, "该设备不在此巡检任务中")
    return device_id, DEVICES[device_id], t["results"].get(device_id)


@needs_login
def device_detail(req, task_id):
    """GET sbp/v1/inspect/tasks/{taskId}/device?deviceId&groupId -> InspectDeviceDetailsBean: the
    device's facts and check items, its result, and the fault orders reported for it."""
    uid = req.user["userId"]
    with server.STATE.lock:
        t = find(task_id)
        _, d, r = task_device(t, int_param(req.query.get("deviceId"), "deviceId"))
        form = [("设备名称", d["deviceName"]), ("设备编号", d["deviceCode"]), ("设备类型", TYPES[d["typeId"]]),
                ("安装位置", d["location"])] + list(d["items"].items())
        orders = r["orders"] if r else []
        return ok({"deviceId": int(req.query["deviceId"]), "formJsonVOList": [{"title": k, "value": v} for k, v in form],
                   "jsonArray": [{"orderSn": o["orderSn"], "processDefinitionName": o["applicationName"]} for o in orders],
                   "jsonArrayNumber": len(orders), "result": r["result"] if r else 0, "role": role(t, uid),
                   "scenePhoto": r["photo"] if r else "", "updateTime": r["time"] if r else None,
                   "userName": name_of(r["userId"]) if r else ""})


@needs_login
def device_enter_info(req, task_id, device_id):
    """GET sbp/v1/inspect/tasks/{taskId}/devices/{deviceId} -> InspectDeviceEnterBean: the result
    recorded so far (1 before any), its photos and whether a photo is required."""
    with server.STATE.lock:
        _, d, r = task_device(find(task_id), int(device_id))
        return ok({"result": r["result"] if r else 1, "scenePhoto": r["photo"] if r else "", "isPicture": d["isPicture"]})


# ---------------------------------------------------------------- handlers: steps
def body_task(req):
    body = req.json()
    return body, find(body.get("taskId"))


def expect(ok_, message):
    if not ok_:
        raise Failure(400, BAD, message)


@needs_login
def dispatch_task(req):
    """POST sbp/v1/inspect/tasks/dispatch {taskId, targetUsers "2,3", targetUserName, message}: the
    dispatcher gives the task to the first user (inspector) and the others (collaborators)."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        expect(role(t, uid) == 1, "该任务当前不可派单")
        users = ids(body.get("targetUsers"))
        expect(users, "请选择巡检人")
        staff(users)
        t.update(inspector=users[0], status=2, collaborators=[{"userId": u, "done": False} for u in users[1:]])
        t["people"].update(users)
        trace(t, "派单", uid, "派给%s%s" % ("/".join(name_of(u) for u in users),
                                         "：" + body["message"] if body.get("message") else ""))
    return ok(True)


@needs_login
def receipt(req, task_id):
    """PUT sbp/v1/inspect/tasks/{id}/receipt: the inspector accepts the task."""
    uid = req.user["userId"]
    with server.STATE.lock:
        t = find(task_id)
        expect(role(t, uid) == 2, "该任务当前不可接单")
        t["status"] = 3
        trace(t, "接单", uid)
    return ok(True)


@needs_login
def device_handle(req):
    """POST sbp/v1/inspect/tasks/device_handle {taskId, recordId (the device id), result (1 normal,
    2 faulty), photo}: records the device's result; the task is then 巡检中."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        expect(role(t, uid) in (3, 4), "当前不可录入巡检结果")
        device_id, d, r = task_device(t, int_param(body.get("recordId"), "recordId"))
        expect(body.get("result") in (1, 2), "请选择巡检结果")
        photo = str(body.get("photo") or "")
        expect(photo or not d["isPicture"], "该设备须上传现场照片")
        t["results"][device_id] = {"result": body["result"], "photo": photo, "userId": uid, "time": now_ms(),
                                 "orders": r["orders"] if r else []}
        t["status"] = 4
        t["updatedAt"] = now_ms()
    return ok(True)


@needs_login
def handle_task(req):
    """PUT sbp/v1/inspect/tasks/handle {taskId, message, photo, deviceId, deviceName}: the inspector
    completes the task once every device has a result; it then waits for the audit."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        expect(role(t, uid) == 3, "该任务当前不可处理")
        left = len(t["devices"]) - done_count(t)
        expect(left == 0, "还有%d台设备未巡检，请先完成巡检" % left)
        t["status"] = 6
        trace(t, "巡检完成", uid, str(body.get("message") or ""), str(body.get("photo") or ""))
    return ok(True)


@needs_login
def collaborator_handle(req):
    """PUT sbp/v1/inspect/tasks/coordinations {taskId, message, photo}: a collaborator's handling."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        c = collaborator(t, uid)
        expect(role(t, uid) == 4 and not c["done"], "该任务当前不可协同处理")
        c["done"] = True
        trace(t, "协同处理", uid, str(body.get("message") or ""), str(body.get("photo") or ""))
    return ok(True)


@needs_login
def add_collaborator(req):
    """POST sbp/v1/inspect/tasks/coordinations {taskId, targetUsers "2,3", targetUserName}: the
    inspector adds collaborators."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        expect(role(t, uid) == 3, "该任务当前不可添加协同人")
        users = ids(body.get("targetUsers"))
        expect(users, "请选择协同人")
        staff(users)
        expect(uid not in users, "不能添加自己为协同人")
        for u in users:
            if not collaborator(t, u):
                t["collaborators"].append({"userId": u, "done": False})
        t["people"].update(users)
        trace(t, "添加协同人", uid, "/".join(name_of(u) for u in users))
    return ok(True)


@needs_login
def deliver(req):
    """PUT sbp/v1/inspect/tasks/deliver {taskId, targetUser, message, targetUserName}: the inspector
    hands the task to another inspector, who then has to accept it."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        expect(role(t, uid) == 3, "该任务当前不可转交")
        target = int_param(body.get("targetUser"), "targetUser")
        staff([target])
        expect(target != uid, "不能转交给自己")
        t.update(inspector=target, status=2)
        t["people"].add(target)
        trace(t, "转交", uid, "转交给%s%s" % (name_of(target), "：" + body["message"] if body.get("message") else ""))
    return ok(True)


@needs_login
def audit(req):
    """PUT sbp/v1/inspect/tasks/audit {taskId, flag (0 pass, 1 not), message, photo}: the auditor
    passes the task (已完成) or sends it back to the inspector (巡检中)."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        expect(role(t, uid) == 5, "该任务当前不可审核")
        passed = body.get("flag") == 0
        t["status"] = 7 if passed else 4
        trace(t, "审核" + ("通过" if passed else "不通过"), uid, str(body.get("message") or ""),
              str(body.get("photo") or ""), is_pass=1 if passed else 2)
    return ok(True)


@needs_login
def report_order(req):
    """POST sbp/v1/inspect/tasks/obstacles_orders {applicationKey, applicationName, formRecordId,
    taskId, deviceId, flowType, userIds}: a work order of the order part made from that form
    record, linked to the device's result (a device without one is counted faulty) -> {"flag": true}."""
    import patrol
    import tickets
    uid = req.user["userId"]
    with server.STATE.lock:
        body, t = body_task(req)
        device_id, d, r = task_device(t, int_param(body.get("deviceId"), "deviceId"))
        app = tickets.application(body.get("applicationKey"))
        if app is None:
            raise Failure(400, BAD, "应用不存在")
        record_id = int_param(body.get("formRecordId"), "formRecordId")
        if r is not None and any(o["formRecordId"] == record_id for o in r["orders"]):
            return ok({"flag": True})  # a form record makes one order, however often it is reported
        brief = tickets.record_brief(record_id)
        if brief is None:
            raise Failure(400, BAD, "表单记录不存在")
        flow = int_param(body.get("flowType", 0), "flowType")
        ids = patrol.user_ids(body.get("userIds")) if flow == 1 else []
        if flow == 1 and not ids:
            raise Failure(400, BAD, "请选择处理人")
        ticket = tickets.create_ticket(uid, app, record_id, brief, ids)
        order = {"orderSn": int(ticket["ticketSn"]), "applicationName": str(body.get("applicationName") or ""),
                 "formRecordId": record_id}
        if r is None:
            r = t["results"][device_id] = {"result": 2, "photo": "", "userId": uid, "time": now_ms(), "orders": []}
        r["orders"].append(order)
        trace(t, "报障", uid, "%s：%s" % (d["deviceName"], order["applicationName"]))
    return ok({"flag": True})


# ---------------------------------------------------------------- test controls
def stub_reset(req):
    """POST _stub/inspect/reset: the seed again."""
    with server.STATE.lock:
        server.STATE.inspect_tasks = seed()
    return ok(True)


def stub_task(req, task_id):
    """GET _stub/inspect/tasks/{id} -> the task as kept here."""
    with server.STATE.lock:
        t = copy.deepcopy(find(task_id))
    t["people"] = sorted(t["people"])
    t["results"] = {str(k): v for k, v in t["results"].items()}
    return ok(t)


ROUTES = {
    ("GET", "sbp/v1/inspect/tasks"): task_page,
    ("GET", "sbp/v1/inspect/tasks/status"): filter_condition,
    ("GET", "sbp/v1/inspect/tasks/untreated_quantitys"): untreated,
    ("GET", "sbp/v1/inspect/tasks/waiting_quantitys"): waiting,
    ("GET", "sbp/v1/inspect/tasks/devices"): devices,
    ("POST", "sbp/v1/inspect/tasks/dispatch"): dispatch_task,
    ("POST", "sbp/v1/inspect/tasks/device_handle"): device_handle,
    ("PUT", "sbp/v1/inspect/tasks/handle"): handle_task,
    ("PUT", "sbp/v1/inspect/tasks/audit"): audit,
    ("PUT", "sbp/v1/inspect/tasks/deliver"): deliver,
    ("POST", "sbp/v1/inspect/tasks/coordinations"): add_collaborator,
    ("PUT", "sbp/v1/inspect/tasks/coordinations"): collaborator_handle,
    ("POST", "sbp/v1/inspect/tasks/obstacles_orders"): report_order,
    ("POST", "_stub/inspect/reset"): stub_reset,
}

PATTERN_ROUTES = {
    ("GET", r"sbp/v1/inspect/tasks/(\d+)"): task_detail,
    ("GET", r"sbp/v1/inspect/tasks/(\d+)/persons"): persons,
    ("PUT", r"sbp/v1/inspect/tasks/(\d+)/receipt"): receipt,
    ("GET", r"sbp/v1/inspect/groups/(\d+)/types"): device_types,
    ("GET", r"sbp/v1/inspect/tasks/(\d+)/device"): device_detail,
    ("GET", r"sbp/v1/inspect/tasks/(\d+)/devices/(\d+)"): device_enter_info,
    ("GET", r"_stub/inspect/tasks/(\d+)"): stub_task,
}
