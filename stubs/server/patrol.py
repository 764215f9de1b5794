"""Patrol (巡更) part of the backend stand-in (see server.py): buildings, routes and their points,
patrol tasks with their patrollers, collaborators, auditor, traces and a record per point, and the
kanban's patrol statistics counted from them.

A point's sign type is what the route fragment picks the check-in by: 1 a tag (read by the phone's
NFC as the text "nfcCode", or by the BLE card reader as the card number "cardNo"), 2 by hand (with a
photo when "takePicture" is 1), 3 a QR code whose text is "qrContent" (Base64 of DES/ECB/PKCS5 under
the app's key R.string.patrol_qr_des_key "sbpqrkey", of "NO." + {"businessType","projectId","content":
pointCode}; the stand-in keeps the enciphered text, made once with that key).

Task status: 1 待派单 (the dispatcher assigns), 2 待接单 (a patroller accepts), 3 待开始 (the host
starts), 4 巡更中 (check-ins), 6 待审核 (the auditor reviews), 7 已完成. The role the detail answers
is the asking user's: 1 dispatcher, 2 patroller to accept, 3 host, 4 collaborator, 5 auditor, 0 none.
Controls: POST _stub/patrol/reset puts the seed back; GET _stub/patrol/tasks shows the tasks as kept.
"""

import copy
import json
import time
from datetime import datetime

import server
from server import ok, Failure, needs_login, page, int_param, BAD_REQUEST

STATUS_NAMES = {1: "待派单", 2: "待接单", 3: "待开始", 4: "巡更中", 6: "待审核", 7: "已完成"}
POINT_STATUS_NAMES = {0: "未巡更", 1: "未巡更", 2: "已签到", 3: "已跳过"}
SIGN_TYPE_NAMES = {1: "NFC签到", 2: "手动签到", 3: "扫码签到"}
CHECK_IN_WAYS = {"1": "手动签到", "2": "NFC签到", "4": "蓝牙自动签到", "5": "扫码签到", "3": "跳过"}
SKIP_REASONS = {"top": {"code": 1, "desc": "巡更点NFC功能异常"},
                "bottom": {"code": 2, "desc": "巡更点NFC卡片损坏"}}
QR_P0004 = "5ZdM3jf5PJ+NZDrst0zfMhauA+CGBVPFPFPbB/8KofUQrZZrwYfrsqJ4LeRcWef9yD5W4iWeHNQ="

BUILDINGS = [{"buildingId": 1, "buildingName": "1号楼", "name": "演示项目1号楼"},
             {"buildingId": 2, "buildingName": "2号楼", "name": "演示项目2号楼"}]
POINTS = {
    1: {"pointId": 1, "pointCode": "P-0001", "pointName": "大门岗", "position": "1号楼东门", "signType": 1,
        "takePicture": 0, "nfcCode": "P-0001", "cardNo": "A1B2C3D4"},
    2: {"pointId": 2, "pointCode": "P-0002", "pointName": "配电房", "position": "1号楼负一层", "signType": 1,
        "takePicture": 0, "nfcCode": "P-0002", "cardNo": "B2C3D4E5"},
    3: {"pointId": 3, "pointCode": "P-0003", "pointName": "地下车库", "position": "1号楼负二层", "signType": 2,
        "takePicture": 1},
    4: {"pointId": 4, "pointCode": "P-0004", "pointName": "消防通道", "position": "1号楼三层", "signType": 3,
        "takePicture": 0, "qrContent": QR_P0004},
    5: {"pointId": 5, "pointCode": "P-0005", "pointName": "楼顶水箱", "position": "1号楼楼顶", "signType": 2,
        "takePicture": 0},
    6: {"pointId": 6, "pointCode": "P-0006", "pointName": "2号楼大堂", "position": "2号楼一层", "signType": 1,
        "takePicture": 0, "nfcCode": "P-0006", "cardNo": "C3D4E5F6"},
    7: {"pointId": 7, "pointCode": "P-0007", "pointName": "2号楼机房", "position": "2号楼五层", "signType": 2,
        "takePicture": 0},
}
ROUTES_SEED = [
    {"routeId": 1, "routeName": "1号楼日常巡更", "routeCode": "R-01", "buildingId": 1, "pointIds": [1, 2, 3, 4, 5],
     "isSort": 0, "duration": 60, "describe": "每日巡查1号楼各点位"},
    {"routeId": 2, "routeName": "2号楼夜间巡更", "routeCode": "R-02", "buildingId": 2, "pointIds": [6, 7],
     "isSort": 1, "duration": 30, "describe": "夜间巡查2号楼"},
]
REPLY_TEMPLATES = [{"templateId": 1, "templateName": "正常", "templateContent": "巡更完成，一切正常"},
                   {"templateId": 2, "templateName": "异常", "templateContent": "发现异常，已上报工单"}]


def now_ms():
    return int(time.time() * 1000)


def fmt(ms, pattern="%Y-%m-%d %H:%M:%S"):
    return datetime.fromtimestamp(ms / 1000).strftime(pattern) if ms else ""


def new_task(state, route_id, patrollers, status, creator, auditor, task_type=0, name=None,
             plan_start=None, plan_end=None, describe="", project_id=1):
    route = next(r for r in state.patrol["routes"] if r["routeId"] == route_id)
    now = now_ms()
    task_id = state.patrol["next_task_id"]
    state.patrol["next_task_id"] += 1
    task = {"taskId": task_id, "projectId": project_id, "orderSn": "XG%s%04d" % (fmt(now, "%Y%m%d"), task_id),
            "planId": route_id, "planName": name or route["routeName"], "routeId": route_id,
            "buildingId": route["buildingId"], "status": status, "taskType": task_type,
            "patrollers": list(patrollers), "host": None, "collaborators": [], "collaboratorsDone": [],
            "auditor": auditor, "dispatcher": creator, "describe": describe,
            "planStartDate": plan_start or now, "planEndDate": plan_end or now + route["duration"] * 60000,
            "createdAt": now, "updatedAt": now, "receivedAt": None, "startedAt": None, "finishedAt": None,
            "result": None, "records": {pid: {"pointId": pid, "status": 0} for pid in route["pointIds"]},
            "trace": [], "orders": []}
    trace(task, creator, "创建任务", describe or ("临时任务" if task_type else "定时任务"))
    state.patrol["tasks"].append(task)
    return task


def seed(state):
    state.patrol = {"routes": copy.deepcopy(ROUTES_SEED), "points": copy.deepcopy(POINTS), "tasks": [],
                    "next_task_id": 1, "offline_batches": []}
    # For the seeded user (1): one to accept, one under way, one to dispatch, one to audit.
    new_task(state, 1, [1], 2, creator=2, auditor=3)
    started = new_task(state, 1, [1], 4, creator=2, auditor=3)
    started["host"], started["receivedAt"], started["startedAt"] = 1, started["createdAt"], started["createdAt"]
    new_task(state, 2, [], 1, creator=1, auditor=3)
    audit = new_task(state, 2, [2], 6, creator=3, auditor=1)
    audit["host"], audit["receivedAt"], audit["startedAt"] = 2, audit["createdAt"], audit["createdAt"]
    for rec in audit["records"].values():
        rec.update(status=2, checkedAt=audit["createdAt"], userId=2, way="1")
    audit["finishedAt"], audit["result"] = audit["createdAt"], 1


def setup(state):
    seed(state)
    import tickets
    if home_rows not in tickets.HOME_ROWS:
        tickets.HOME_ROWS.append(home_rows)


def home_rows(req):
    """The home list's patrol rows (HomePageBean of type 2): the tasks of the user's project waiting for him."""
    uid = req.user["userId"]
    with server.STATE.lock:
        return [{"taskId": str(t["taskId"]), "iconUrl": "", "taskTitle": "巡更任务", "ticketSn": t["orderSn"],
                 "brief": "%s %s" % (t["planName"], t["orderSn"]), "ticketStatus": t["status"],
                 "ticketStatusDesc": STATUS_NAMES[t["status"]], "taskSubmitTime": fmt(t["createdAt"]),
                 "submitUserId": t["dispatcher"], "level": "1", "levelDes": "一般", "realname": user_name(t["dispatcher"]),
                 "nodeDes": STATUS_NAMES[t["status"]], "address": building_name(t["buildingId"]), "type": 2,
                 "updatedAt": t["updatedAt"]} for t in project_tasks(req) if to_do(t, uid)]


# ---------------------------------------------------------------- helpers
def user_name(user_id):
    user = server.STATE.user_by_id(user_id)
    return user["realname"] if user else ""


def trace(task, user_id, title, describe="", photos="", result=1, is_pass=1):
    task["trace"].append({"title": title, "timeAt": now_ms(),
                          "describe": describe, "photos": photos, "result": result, "isPass": is_pass,
                          "userType": 1, "userId": user_id})
    task["updatedAt"] = now_ms()


def find_task(task_id):
    try:
        task_id = int(task_id)
    except (TypeError, ValueError):
        raise Failure(400, BAD_REQUEST, "任务编号无效")
    task = next((t for t in server.STATE.patrol["tasks"] if t["taskId"] == task_id), None)
    if task is None:
        raise Failure(400, BAD_REQUEST, "巡更任务不存在")
    return task


def project_tasks(req):
    """The patrol tasks of the asking user's current project."""
    pid = server.current_project(req.user)["projectId"]
    return [t for t in server.STATE.patrol["tasks"] if t["projectId"] == pid]


def project_staff(req):
    pid = server.current_project(req.user)["projectId"]
    return sorted((u for u in server.STATE.users.values() if pid in u.get("projectIds", [pid]) and not u.get("cancelled")),
                  key=lambda u: u["userId"])


def role(task, user_id):
    status = task["status"]
    if status == 6 and task["auditor"] == user_id:
        return 5
    if status == 1 and task["dispatcher"] == user_id:
        return 1
    if status == 2 and user_id in task["patrollers"]:
        return 2
    if task["host"] == user_id:
        return 3
    if user_id in task["collaborators"]:
        return 4
    return 0


def to_do(task, user_id):
    r = role(task, user_id)
    return task["status"] != 7 and (r in (1, 2, 3, 5) or (r == 4 and user_id not in task["collaboratorsDone"]))


def involved(task, user_id):
    return user_id in ([task["dispatcher"], task["auditor"], task["host"]] + task["patrollers"]
                       + task["collaborators"]) or any(t["userId"] == user_id for t in task["trace"])


def route_of(task):
    return next(r for r in server.STATE.patrol["routes"] if r["routeId"] == task["routeId"])


def building_name(building_id):
    return next((b["buildingName"] for b in BUILDINGS if b["buildingId"] == building_id), "")


def exceptional(task):
    return task.get("result") == 2 or any(r["status"] == 3 for r in task["records"].values()) or bool(task["orders"])


def patrol_row(task, index, route):
    point = server.STATE.patrol["points"][index]
    rec = task["records"][index]
    return {"id": route["pointIds"].index(index) + 1, "pointId": index, "pointCode": point["pointCode"],
            "pointName": point["pointName"], "position": point["position"], "signType": point["signType"],
            "signTypeName": SIGN_TYPE_NAMES[point["signType"]], "takePicture": point["takePicture"],
            "takePictureName": "需拍照" if point["takePicture"] else "无需拍照", "status": rec["status"],
            "statusName": POINT_STATUS_NAMES[rec["status"]],
            "checkedTime": fmt(rec.get("checkedAt"), "%Y-%m-%d %H:%M"), "signTime": fmt(rec.get("checkedAt")),
            "operator": user_name(rec.get("userId")), "signUser": user_name(rec.get("userId")),
            "scenePhoto": rec.get("scenePhoto", ""), "jumpMessage": rec.get("jumpMessage", ""),
            "isFeedbacked": 1 if rec.get("orders") else 0, "taskId": task["taskId"], "signlLocalFlag": 0,
            "doorplateName": "", "feedback": "", "feedbackPhoto": "", "feedbackTime": "", "feedbackUser": "",
            "guaranteeOrder": ""}


# ---------------------------------------------------------------- lists and detail
def page_row(task):
    route = route_of(task)
    names = [user_name(u) for u in task["collaborators"]]
    return {"buildingId": task["buildingId"], "buildingName": building_name(task["buildingId"]),
            "collaborator": ",".join(names), "isJoint": 1 if task["collaborators"] else 0,
            "isSort": route["isSort"], "isSortName": "有序" if route["isSort"] else "无序",
            "isTimeOut": 1 if task["status"] != 7 and now_ms() > task["planEndDate"] else 0,
            "orderSn": task["orderSn"], "planEndDate": task["planEndDate"], "planId": task["planId"],
            "planName": task["planName"], "planStartDate": task["planStartDate"],
            "plannedDuration": route["duration"], "routeId": route["routeId"], "routeName": route["routeName"],
            "status": task["status"], "statusName": STATUS_NAMES[task["status"]], "taskId": task["taskId"],
            "timePeriod": "%s - %s" % (fmt(task["planStartDate"], "%m-%d %H:%M"), fmt(task["planEndDate"], "%m-%d %H:%M")),
            "updatedAt": task["updatedAt"], "updatedTime": fmt(task["updatedAt"], "%Y-%m-%d %H:%M")}


@needs_login
def patrol_page(req, kind):
    """GET sbp/v1/patrol/tasks/{type}/list: 1 the user's to-do, 2 what the user has done or took part
    in; ?status (to-do), ?result (done: 1 normal, 2 exception), ?orderSn (number or name),
    ?startTime/?endTime (epoch ms, the task's creation)."""
    kind = int_param(kind, "type")
    uid = req.user["userId"]
    q = req.query
    with server.STATE.lock:
        tasks = [t for t in project_tasks(req)
                 if (to_do(t, uid) if kind == 1 else (involved(t, uid) and not to_do(t, uid)))]
        # 0 (the app's default for both) filters nothing: no status or result has that code.
        if q.get("status", "0") not in ("", "0"):
            tasks = [t for t in tasks if t["status"] == int_param(q["status"], "status")]
        if q.get("result", "0") not in ("", "0"):
            want = int_param(q["result"], "result")
            tasks = [t for t in tasks if t["status"] == 7 and (2 if exceptional(t) else 1) == want]
        if q.get("orderSn"):
            tasks = [t for t in tasks if q["orderSn"] in t["orderSn"] or q["orderSn"] in t["planName"]]
        if q.get("startTime"):
            tasks = [t for t in tasks if t["createdAt"] >= int_param(q["startTime"], "startTime")]
        if q.get("endTime"):
            tasks = [t for t in tasks if t["createdAt"] <= int_param(q["endTime"], "endTime")]
        rows = [page_row(t) for t in sorted(tasks, key=lambda t: (-t["updatedAt"], -t["taskId"]))]
    return ok(page(req, rows))


@needs_login
def patrol_undone(req):
    """GET sbp/v1/patrol/tasks/unDealNum -> how many patrol tasks wait for the user."""
    with server.STATE.lock:
        return ok(sum(1 for t in project_tasks(req) if to_do(t, req.user["userId"])))


@needs_login
def task_detail(req, task_id):
    """GET sbp/v1/patrol/tasks/{id} -> PatrolTaskInfoBean, with the asking user's role."""
    uid = req.user["userId"]
    with server.STATE.lock:
        task = find_task(task_id)
        route = route_of(task)
        forms = [("巡更路线", route["routeName"]), ("巡更楼宇", building_name(task["buildingId"])),
                 ("计划时间", "%s 至 %s" % (fmt(task["planStartDate"], "%Y-%m-%d %H:%M"),
                                          fmt(task["planEndDate"], "%Y-%m-%d %H:%M"))),
                 ("巡更人", ",".join(user_name(u) for u in ([task["host"]] if task["host"] else task["patrollers"]))),
                 ("协同人", ",".join(user_name(u) for u in task["collaborators"])),
                 ("审核人", user_name(task["auditor"])), ("描述", task["describe"])]
        return ok({"buildingName": building_name(task["buildingId"]),
                   "formVOS": [{"title": k, "value": v} for k, v in forms],
                   "isCollaborative": 1 if uid in task["collaboratorsDone"] else 0, "orderSn": task["orderSn"],
                   "orderTrajectoryList": [dict({k: v for k, v in t.items() if k != "userId"}, operator=user_name(t["userId"]))
                                           for t in task["trace"]],
                   "planName": task["planName"], "role": role(task, uid), "routeId": task["routeId"],
                   "status": task["status"], "statusName": STATUS_NAMES[task["status"]], "taskId": task["taskId"],
                   "result": 0 if task["status"] == 7 else 1, "routeName": route["routeName"],
                   "taskType": task["taskType"]})


@needs_login
def route_list(req):
    """GET sbp/v1/patrol/tasks/routeList?taskId -> SbpPatrolTaskRouterList: the points by state."""
    uid = req.user["userId"]
    with server.STATE.lock:
        task = find_task(req.query.get("taskId"))
        route = route_of(task)
        rows = [patrol_row(task, pid, route) for pid in route["pointIds"]]
        waiting = [r for r in rows if r["status"] in (0, 1)]
        for i, row in enumerate(waiting):  # who can sign now: the next one in order, or any
            row["status"] = 1 if task["status"] == 4 and (i == 0 or not route["isSort"]) else 0
        return ok({"taskId": task["taskId"], "status": task["status"], "role": role(task, uid),
                   "isSort": route["isSort"], "startTime": fmt(task["startedAt"]), "endTime": fmt(task["finishedAt"]),
                   "waitingPatrolList": waiting, "checkedPatrolList": [r for r in rows if r["status"] == 2],
                   "exceptionPatrolList": [r for r in rows if r["status"] == 3], "totalPatrolList": rows})


@needs_login
def point_detail(req):
    """GET sbp/v1/patrol/tasks/pointDetail?taskId&pointId -> SbpPatrolPointDetails."""
    with server.STATE.lock:
        task = find_task(req.query.get("taskId"))
        pid = int_param(req.query.get("pointId", ""), "pointId")
        if pid not in task["records"]:
            raise Failure(400, BAD_REQUEST, "该巡更点不在本任务路线上")
        route = route_of(task)
        row = patrol_row(task, pid, route)
        rec = task["records"][pid]
        return ok({"businessTypeId": "1", "businessTypeName": "安保巡更", "describe": route["describe"],
                   "feedbackVO": None, "jumpMessage": row["jumpMessage"], "pointCode": row["pointCode"],
                   "pointId": pid, "pointName": row["pointName"], "position": row["position"], "qrCodeUrl": None,
                   "reportObstacleList": [{"orderSn": o["orderSn"], "processDefinitionName": o["applicationName"]}
                                          for o in rec.get("orders", [])],
                   "routeId": route["routeId"], "routeName": route["routeName"], "scenePhoto": row["scenePhoto"],
                   "signTime": row["signTime"], "signUser": row["signUser"], "status": rec["status"],
                   "statusName": POINT_STATUS_NAMES[rec["status"]]})


@needs_login
def filter_limit(req):
    """GET sbp/v1/patrol/tasks/filterLimit?type -> 1 the to-do statuses, 2 the results of done tasks."""
    kind = int_param(req.query.get("type", "1"), "type")
    if kind == 1:
        return ok([{"code": c, "desc": n} for c, n in STATUS_NAMES.items() if c != 7])
    return ok([{"code": 1, "desc": "正常"}, {"code": 2, "desc": "异常"}])


# ---------------------------------------------------------------- check-in
def checkable(req, body):
    task = find_task(body.get("taskId"))
    uid = req.user["userId"]
    if task["status"] != 4:
        raise Failure(400, BAD_REQUEST, "任务未在巡更中，不能签到")
    if uid != task["host"] and uid not in task["collaborators"]:
        raise Failure(400, BAD_REQUEST, "您不是该任务的巡更人")
    try:
        pid = int(body.get("pointId"))
    except (TypeError, ValueError):
        pid = None
    if pid not in task["records"]:
        raise Failure(400, BAD_REQUEST, "该巡更点不在本任务路线上")
    rec = task["records"][pid]
    if rec["status"] in (2, 3):
        raise Failure(400, BAD_REQUEST, "该巡更点已签到")
    route = route_of(task)
    if route["isSort"]:
        first = next(p for p in route["pointIds"] if task["records"][p]["status"] not in (2, 3))
        if first != pid:
            raise Failure(400, BAD_REQUEST, "请按顺序巡更，先到%s签到" % server.STATE.patrol["points"][first]["pointName"])
    return task, server.STATE.patrol["points"][pid], rec


def match(point, way, body):
    """Refuses a check-in whose way or code is not the point's."""
    code = str(body.get("nfcCode") or "").strip()
    if way in ("2", "4"):
        if point["signType"] != 1:
            raise Failure(400, BAD_REQUEST, "该巡更点不是NFC签到点")
        if code != point["nfcCode" if way == "2" else "cardNo"]:
            raise Failure(400, BAD_REQUEST, "卡片与巡更点不匹配")
    elif way == "1":
        if point["signType"] != 2:
            raise Failure(400, BAD_REQUEST, "该巡更点不支持手动签到")
    elif way == "5":
        if point["signType"] != 3:
            raise Failure(400, BAD_REQUEST, "该巡更点不是扫码签到点")
        if str(body.get("content") or "").strip() != point["qrContent"]:
            raise Failure(400, BAD_REQUEST, "二维码与巡更点不匹配")


def record(task, rec, uid, way, body, at=None):
    rec.update(status=2, checkedAt=at or now_ms(), userId=uid, way=way,
               scenePhoto=str(body.get("scenePhoto") or ""))
    task["updatedAt"] = now_ms()


def check_in(way):
    @needs_login
    def handler(req):
        body = req.json()
        with server.STATE.lock:
            task, point, rec = checkable(req, body)
            match(point, way, body)
            if point["takePicture"] and not body.get("scenePhoto"):
                # The point wants a photo: the app takes one and sends the check-in again.
                return ok({"desc": "请拍照签到", "type": 1, "flag": False})
            record(task, rec, req.user["userId"], way, body)
        return ok({"desc": "签到成功", "type": 0, "flag": True}, "签到成功")
    handler.__name__ = "check_in_" + way
    return handler


@needs_login
def jump(req):
    """PUT sbp/v1/patrol/tasks/3/checkIn {taskId, pointId, jumpMessageType, jumpMessage}: skip a point."""
    body = req.json()
    with server.STATE.lock:
        task, point, rec = checkable(req, body)
        message = str(body.get("jumpMessage") or "").strip()
        if not message:
            raise Failure(400, BAD_REQUEST, "请填写跳过原因")
        rec.update(status=3, checkedAt=now_ms(), userId=req.user["userId"], way="3", jumpMessage=message,
                   jumpMessageType=body.get("jumpMessageType"))
        task["updatedAt"] = now_ms()
    return ok({"flag": True}, "已跳过")


@needs_login
def offline_check_in(req):
    """POST sbp/v1/patrol/tasks/offline/checkIn {tasks: [{taskId, checkInDTOs: [{pointId, type, nfcCode,
    content, scenePhoto, signTime}]}]}: check-ins kept while offline, each checked as if online; the
    ones that no longer apply (already signed) are passed over, a wrong code refuses the batch."""
    # The route list sends {"tasks": [...]}, the home page the list alone.
    try:
        body = json.loads(req.body.decode("utf-8")) if req.body else {}
    except (ValueError, UnicodeDecodeError):
        raise Failure(400, BAD_REQUEST, "请求体不是合法的JSON")
    tasks = body if isinstance(body, list) else body.get("tasks") if isinstance(body, dict) else None
    if not isinstance(tasks, list) or not tasks:
        raise Failure(400, BAD_REQUEST, "没有离线签到数据")
    uid = req.user["userId"]
    with server.STATE.lock:
        accepted = []
        for entry in tasks:
            for dto in entry.get("checkInDTOs") or []:
                one = dict(dto, taskId=entry.get("taskId"))
                try:
                    task, point, rec = checkable(req, one)
                except Failure as f:
                    if f.message == "该巡更点已签到":
                        continue
                    raise
                way = str(dto.get("type"))
                match(point, way, one)
                if one.get("scenePhoto") in ("null", None):
                    one["scenePhoto"] = ""
                try:
                    at = int(datetime.strptime(str(dto.get("signTime")), "%Y-%m-%d %H:%M:%S").timestamp() * 1000)
                except ValueError:
                    at = None
                accepted.append((task, rec, way, one, at))
        for task, rec, way, one, at in accepted:
            record(task, rec, uid, way, one, at)
            rec["offline"] = True
        server.STATE.patrol["offline_batches"].append({"userId": uid, "count": len(accepted), "at": now_ms()})
    return ok({"flag": True}, "离线签到已上传")


# ---------------------------------------------------------------- task actions
def body_task(req):
    body = req.json()
    return body, find_task(body.get("taskId"))


def user_ids(text):
    try:
        ids = [int(x) for x in str(text or "").split(",") if x.strip()]
    except ValueError:
        raise Failure(400, BAD_REQUEST, "人员无效")
    if any(server.STATE.user_by_id(i) is None for i in ids):
        raise Failure(400, BAD_REQUEST, "人员不存在")
    return ids


@needs_login
def receipt(req):
    """POST sbp/v1/patrol/tasks/receiptTask {taskId}: a patroller accepts; he becomes the host."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, task = body_task(req)
        if task["status"] != 2:
            raise Failure(400, BAD_REQUEST, "任务当前不能接单")
        if uid not in task["patrollers"]:
            raise Failure(400, BAD_REQUEST, "您不是该任务的巡更人")
        task.update(status=3, host=uid, receivedAt=now_ms())
        trace(task, uid, "接单")
    return ok({"flag": True}, "接单成功")


@needs_login
def start(req, task_id):
    """PUT sbp/v1/patrol/tasks/{taskId}/startPatrol: the host starts; check-ins may follow."""
    uid = req.user["userId"]
    with server.STATE.lock:
        task = find_task(task_id)
        if task["status"] != 3:
            raise Failure(400, BAD_REQUEST, "任务当前不能开始巡更")
        if task["host"] != uid:
            raise Failure(400, BAD_REQUEST, "您不是该任务的巡更人")
        task.update(status=4, startedAt=now_ms())
        trace(task, uid, "开始巡更")
    return ok({"flag": True}, "已开始巡更")


@needs_login
def dispatch(req):
    """POST sbp/v1/patrol/tasks/dispatchTask {taskId, patroller: "2,3", sendingReasons}."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, task = body_task(req)
        if task["status"] != 1 or task["dispatcher"] != uid:
            raise Failure(400, BAD_REQUEST, "任务当前不能派单")
        ids = user_ids(body.get("patroller"))
        if not ids:
            raise Failure(400, BAD_REQUEST, "请选择巡更人")
        task.update(status=2, patrollers=ids)
        trace(task, uid, "派单", "派给%s。%s" % (",".join(user_name(i) for i in ids), body.get("sendingReasons") or ""))
    return ok({"flag": True}, "派单成功")


@needs_login
def transfer(req):
    """PUT sbp/v1/patrol/tasks/transferTask {taskId, userId, reason, userName}: the host hands over."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, task = body_task(req)
        if task["status"] not in (3, 4) or task["host"] != uid:
            raise Failure(400, BAD_REQUEST, "任务当前不能转交")
        target = user_ids(body.get("userId"))
        if not target or target[0] == uid:
            raise Failure(400, BAD_REQUEST, "请选择转交人")
        task["host"] = target[0]
        task["patrollers"] = [target[0] if p == uid else p for p in task["patrollers"]] or [target[0]]
        if target[0] not in task["patrollers"]:
            task["patrollers"].append(target[0])
        task["collaborators"] = [c for c in task["collaborators"] if c != target[0]]
        trace(task, uid, "转交", "转交给%s。%s" % (user_name(target[0]), body.get("reason") or ""))
    return ok({"flag": True}, "转交成功")


@needs_login
def add_collaborator(req):
    """PUT sbp/v1/patrol/tasks/addCollaborator {taskId, collaborators: "2,3", collaboratorNames}."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, task = body_task(req)
        if task["status"] not in (3, 4) or task["host"] != uid:
            raise Failure(400, BAD_REQUEST, "任务当前不能添加协同人")
        ids = [i for i in user_ids(body.get("collaborators")) if i != task["host"]]
        if not ids:
            raise Failure(400, BAD_REQUEST, "请选择协同人")
        for i in ids:
            if i not in task["collaborators"]:
                task["collaborators"].append(i)
        trace(task, uid, "添加协同人", ",".join(user_name(i) for i in ids))
    return ok({"flag": True}, "添加成功")


@needs_login
def handle(req):
    """POST sbp/v1/patrol/tasks/handleTask {taskId, result 0 normal / 1 exception, sendingReasons,
    recordPhoto, isForce}: the host completes. With points left and isForce 0 nothing changes and
    the answer's count says how many are left (the screen asks before it sends isForce 1). A
    collaborator's handling is recorded in the trace."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, task = body_task(req)
        if task["status"] not in (3, 4):
            raise Failure(400, BAD_REQUEST, "任务当前不能处理")
        text, photos = body.get("sendingReasons") or "", body.get("recordPhoto") or ""
        if uid in task["collaborators"] and uid != task["host"]:
            if uid not in task["collaboratorsDone"]:
                task["collaboratorsDone"].append(uid)
            trace(task, uid, "协同处理", text, photos)
            return ok({"flag": False, "count": 0})
        if task["host"] != uid:
            raise Failure(400, BAD_REQUEST, "您不是该任务的巡更人")
        left = [p for p, r in task["records"].items() if r["status"] not in (2, 3)]
        if left and str(body.get("isForce")) != "1":
            return ok({"flag": False, "count": len(left)})
        result = 2 if str(body.get("result")) == "1" else 1
        task.update(status=6 if task["auditor"] else 7, finishedAt=now_ms(), result=result)
        trace(task, uid, "完成巡更", text, photos, result=result)
    return ok({"flag": task["status"] == 6, "count": 0})


@needs_login
def review(req):
    """POST sbp/v1/patrol/tasks/auditTask {taskId, auditResult 0 pass / 1 back to the host, sendingReasons, recordPhoto}."""
    uid = req.user["userId"]
    with server.STATE.lock:
        body, task = body_task(req)
        if task["status"] != 6 or task["auditor"] != uid:
            raise Failure(400, BAD_REQUEST, "任务当前不能审核")
        passed = str(body.get("auditResult")) == "0"
        task["status"] = 7 if passed else 4
        trace(task, uid, "审核" + ("通过" if passed else "驳回"), body.get("sendingReasons") or "",
              body.get("recordPhoto") or "", is_pass=1 if passed else 0)
    return ok({"flag": True}, "审核完成")


@needs_login
def create(req):
    """PUT sbp/v1/patrol/tasks/create: a temporary task (taskName, bulidingId, patroRouteId, startDate,
    endDate "yyyy-MM-dd HH:mm", plannedDuration, describe, personnel "2,3", auditor)."""
    body = req.json()
    name = str(body.get("taskName") or "").strip()
    if not name:
        raise Failure(400, BAD_REQUEST, "请输入任务名称")
    with server.STATE.lock:
        route = next((r for r in server.STATE.patrol["routes"] if str(r["routeId"]) == str(body.get("patroRouteId"))), None)
        if route is None or str(route["buildingId"]) != str(body.get("bulidingId")):
            raise Failure(400, BAD_REQUEST, "请选择巡更路线")
        people = user_ids(body.get("personnel"))
        if not people:
            raise Failure(400, BAD_REQUEST, "请选择巡更人")
        auditors = user_ids(body.get("auditor"))

        def when(key):
            for pattern in ("%Y-%m-%d %H:%M:%S", "%Y-%m-%d %H:%M", "%Y-%m-%d"):
                try:
                    return int(datetime.strptime(str(body.get(key)), pattern).timestamp() * 1000)
                except ValueError:
                    pass
            raise Failure(400, BAD_REQUEST, "请选择时间")
        begin, end = when("startDate"), when("endDate")
        if end <= begin:
            raise Failure(400, BAD_REQUEST, "结束时间须晚于开始时间")
        task = new_task(server.STATE, route["routeId"], people, 2, creator=req.user["userId"],
                        auditor=auditors[0] if auditors else None, task_type=1, name=name,
                        plan_start=begin, plan_end=end, describe=str(body.get("describe") or ""),
                        project_id=server.current_project(req.user)["projectId"])
    return ok({"taskId": task["taskId"]}, "创建成功")


@needs_login
def report_order(req):
    """POST sbp/v1/patrol/tasks/submitObstaclesOrder {applicationKey, applicationName, formRecordId,
    taskId, pointId, flowType, userIds}: links a fault order made at a point to the task."""
    with server.STATE.lock:
        body, task = body_task(req)
        try:
            pid = int(body.get("pointId"))
        except (TypeError, ValueError):
            pid = None
        if pid not in task["records"]:
            raise Failure(400, BAD_REQUEST, "该巡更点不在本任务路线上")
        # The fault is a work order of the order part, made from the form record the app saved.
        import tickets
        app = tickets.application(body.get("applicationKey"))
        if app is None:
            raise Failure(400, BAD_REQUEST, "应用不存在")
        record_id = int_param(body.get("formRecordId"), "formRecordId")
        done = next((o for o in task["orders"] if o.get("formRecordId") == record_id and o["pointId"] == pid), None)
        if done is not None:  # a form record makes one order, however often it is reported
            return ok({"flag": True}, "上报成功")
        brief = tickets.record_brief(record_id)
        if brief is None:
            raise Failure(400, BAD_REQUEST, "表单记录不存在")
        ids = user_ids(body.get("userIds")) if int_param(body.get("flowType", 0), "flowType") == 1 else []
        if int_param(body.get("flowType", 0), "flowType") == 1 and not ids:
            raise Failure(400, BAD_REQUEST, "请选择处理人")
        ticket = tickets.create_ticket(req.user["userId"], app, record_id, brief, ids)
        order = {"orderSn": int(ticket["ticketSn"]), "pointId": pid,
                 "applicationKey": body.get("applicationKey"), "applicationName": body.get("applicationName") or "",
                 "formRecordId": record_id, "userId": req.user["userId"], "createdAt": now_ms()}
        task["orders"].append(order)
        task["records"][pid].setdefault("orders", []).append(order)
        trace(task, req.user["userId"], "快捷报障", "%s：%s" % (server.STATE.patrol["points"][pid]["pointName"],
                                                               order["applicationName"]))
    return ok({"flag": True}, "上报成功")


# ---------------------------------------------------------------- people, templates, temporary task
def staff(user, task_num=0):
    dept = next((d["departmentName"] for d in server.STATE.departments if d["departmentId"] == user.get("departmentId")), "")
    return {"appDeviceId": "", "appDeviceType": 0, "avatar": user.get("avatar", ""), "companyId": 1,
            "companyName": "演示项目", "departmentName": dept, "entStatus": 1, "gender": user.get("gender", 1),
            "isHiddenContact": 0, "mppDeviceType": 0, "nickname": user.get("nickname", ""), "phone": user["phone"],
            "pmppDeviceId": "", "pmppDeviceType": 0, "position": server.STATE.positions.get(user["userId"], ""),
            "realname": user["realname"], "userId": user["userId"], "departmentId": user.get("departmentId", 0),
            "taskNum": task_num}


def open_count(user_id):
    return sum(1 for t in server.STATE.patrol["tasks"] if to_do(t, user_id))


@needs_login
def persons(req):
    """GET sbp/v1/patrol/tasks/persons -> the project's staff, for a temporary task."""
    with server.STATE.lock:
        return ok([staff(u, open_count(u["userId"])) for u in project_staff(req)])


@needs_login
def task_persons(req, task_id):
    """GET sbp/v1/patrol/tasks/{id}/patrolPerson?type -> staff who may take the task (not its host)."""
    with server.STATE.lock:
        task = find_task(task_id)
        return ok([staff(u, open_count(u["userId"])) for u in project_staff(req) if u["userId"] != task["host"]])


@needs_login
def task_count(req):
    """GET sbp/v1/patrol/tasks/waiting_task_num?userId -> {"taskNum": the patrol tasks waiting for him}."""
    uid = int_param(req.query.get("userId", ""), "userId")
    with server.STATE.lock:
        return ok({"taskNum": open_count(uid)})


@needs_login
def buildings(req):
    """GET sbp/v1/patrol/building?buildingId -> TeamporaryProEntity list (all when no id)."""
    bid = req.query.get("buildingId", "")
    return ok([dict(b, boo=False) for b in BUILDINGS if not bid or str(b["buildingId"]) == bid])


@needs_login
def routes(req):
    """GET sbp/v1/patrol/routes/list?buildingId -> TemporaryRouterEntity list of that building."""
    bid = req.query.get("buildingId", "")
    with server.STATE.lock:
        out = []
        for r in server.STATE.patrol["routes"]:
            if bid and str(r["buildingId"]) != bid:
                continue
            types = sorted({server.STATE.patrol["points"][p]["signType"] for p in r["pointIds"]})
            out.append({"routeId": r["routeId"], "routeName": r["routeName"], "buildingId": r["buildingId"],
                        "signType": ",".join(map(str, types)), "routeCode": r["routeCode"],
                        "buildingName": building_name(r["buildingId"]), "businessTypeId": 1,
                        "duration": r["duration"],
                        "patrolSpots": ",".join(server.STATE.patrol["points"][p]["pointName"] for p in r["pointIds"]),
                        "patrolPointNumL": len(r["pointIds"]), "importanceLevel": 1, "isSort": r["isSort"],
                        "status": 1, "describe": r["describe"], "isDeleted": 0, "createdBy": 1, "createdAt": 0,
                        "updatedBy": 1, "updatedAt": 0, "updatedName": "", "check": False, "boo": False})
    return ok(out)


def reply_templates(req):
    return ok(list(REPLY_TEMPLATES))


def skip_reasons(req):
    return ok(dict(SKIP_REASONS))


@needs_login
def obstacle_apps(req):
    """GET sbp/v1/patrol/tasks/obstacles -> the order applications a patrol fault may be reported as."""
    return server.applications(req)


# ---------------------------------------------------------------- kanban (sbp/v2/patrol/statistics)
def in_days(req):
    begin, end = req.query.get("dayBegin", ""), req.query.get("dayEnd", "")
    return [t for t in project_tasks(req)
            if (not begin or fmt(t["createdAt"], "%Y-%m-%d") >= begin) and (not end or fmt(t["createdAt"], "%Y-%m-%d") <= end)]


def point_counts(tasks, pid=None):
    """(points, signed, missed in a finished task, skipped) over these tasks' records."""
    recs = [(t, r) for t in tasks for p, r in t["records"].items() if pid is None or p == pid]
    return (len(recs), sum(1 for _, r in recs if r["status"] == 2),
            sum(1 for t, r in recs if t["status"] in (6, 7) and r["status"] in (0, 1)),
            sum(1 for _, r in recs if r["status"] == 3))


def figures(tasks):
    done = [t for t in tasks if t["status"] in (6, 7)]
    timely = [t for t in done if t["finishedAt"] <= t["planEndDate"]]
    normal = [t for t in done if not exceptional(t)]
    minutes = [(t["finishedAt"] - t["startedAt"]) / 60000 for t in done if t["startedAt"]]
    return {"totalNum": len(tasks), "completedNum": len(done), "runningNum": len(tasks) - len(done),
            "completedRate": server.rate(len(done), len(tasks)), "timelinessRate": server.rate(len(timely), len(done)),
            "responseRate": server.rate(len(normal), len(done)),
            "timeConsuming": int(round(sum(minutes) / len(minutes))) if minutes else 0}


@needs_login
def patrol_statistics(req):
    """GET sbp/v2/patrol/statistics/app_counts?dayBegin&dayEnd -> PatrolStatisicsBean of the tasks
    created in those days: rates in percent, time in minutes from start to completion."""
    with server.STATE.lock:
        tasks = in_days(req)
        points, signed, missed, skipped = point_counts(tasks)
        return ok(dict(figures(tasks), pointNum=points, signNum=signed, unSignNum=missed, exSignNum=skipped,
                       patrolObstaclesNum=sum(len(t["orders"]) for t in tasks)))


@needs_login
def patrol_points(req):
    """GET sbp/v2/patrol/statistics/point_counts -> ListResponse of PatropHomeBean, one per building."""
    with server.STATE.lock:
        tasks = in_days(req)
        rows = []
        for b in BUILDINGS:
            mine = [t for t in tasks if t["buildingId"] == b["buildingId"]]
            pids = sorted({p for t in mine for p in t["records"]})
            points, signed, missed, skipped = point_counts(mine)
            plist = []
            for p in pids:
                _, s, m, k = point_counts(mine, p)
                plist.append({"buildingId": b["buildingId"], "buildingName": b["buildingName"], "signNum": s,
                              "unSignNum": m, "exSignNum": k, "pointId": p,
                              "pointName": server.STATE.patrol["points"][p]["pointName"]})
            rows.append({"buildingId": b["buildingId"], "buildingName": b["buildingName"], "pointNum": points,
                         "signNum": signed, "unSignNum": missed, "exSignNum": skipped, "clickFlag": False,
                         "pointList": plist})
    return ok(page(req, rows))


@needs_login
def patrol_users(req):
    """GET sbp/v2/patrol/statistics/user_counts -> ListResponse of UserBean: the tasks each user hosted
    (or was sent)."""
    with server.STATE.lock:
        tasks = in_days(req)
        rows = []
        for user in project_staff(req):
            uid = user["userId"]
            mine = [t for t in tasks if t["host"] == uid or (t["host"] is None and uid in t["patrollers"])]
            dept = next((d["departmentName"] for d in server.STATE.departments
                         if d["departmentId"] == user.get("departmentId")), "")
            f = figures(mine)
            rows.append({"departmentName": dept, "userId": uid, "userStatus": 1, "realName": user["realname"],
                         "totalNum": f["totalNum"], "completedNum": f["completedNum"], "runningNum": f["runningNum"],
                         "completedRate": f["completedRate"], "timeConsuming": f["timeConsuming"],
                         "responseRate": f["responseRate"], "timelinessRate": f["timelinessRate"]})
    return ok(page(req, rows))


# ---------------------------------------------------------------- controls
def stub_reset(req):
    with server.STATE.lock:
        seed(server.STATE)
    return ok({"tasks": len(server.STATE.patrol["tasks"])})


def stub_tasks(req):
    with server.STATE.lock:
        return ok([{k: (list(v.values()) if k == "records" else v) for k, v in t.items()}
                   for t in server.STATE.patrol["tasks"]])


ROUTES = {
    ("GET", "sbp/v1/patrol/tasks/unDealNum"): patrol_undone,
    ("GET", "sbp/v1/patrol/tasks/routeList"): route_list,
    ("GET", "sbp/v1/patrol/tasks/pointDetail"): point_detail,
    ("GET", "sbp/v1/patrol/tasks/filterLimit"): filter_limit,
    ("GET", "sbp/v1/patrol/tasks/persons"): persons,
    ("GET", "sbp/v1/patrol/tasks/waiting_task_num"): task_count,
    ("GET", "sbp/v1/patrol/tasks/skipMessageType"): skip_reasons,
    ("GET", "sbp/v1/patrol/tasks/obstacles"): obstacle_apps,
    ("GET", "sbp/v1/patrol/replyTemplate/getList"): reply_templates,
    ("GET", "sbp/v1/patrol/building"): buildings,
    ("GET", "sbp/v1/patrol/routes/list"): routes,
    ("PUT", "sbp/v1/patrol/tasks/2/checkIn"): check_in("2"),
    ("PUT", "sbp/v1/patrol/tasks/1/checkIn"): check_in("1"),
    ("PUT", "sbp/v1/patrol/tasks/automatic/checkIn"): check_in("4"),
    ("PUT", "sbp/v2/patrol/tasks/qrcode/checkIn"): check_in("5"),
    ("PUT", "sbp/v1/patrol/tasks/3/checkIn"): jump,
    ("POST", "sbp/v1/patrol/tasks/offline/checkIn"): offline_check_in,
    ("POST", "sbp/v1/patrol/tasks/receiptTask"): receipt,
    ("POST", "sbp/v1/patrol/tasks/dispatchTask"): dispatch,
    ("PUT", "sbp/v1/patrol/tasks/transferTask"): transfer,
    ("PUT", "sbp/v1/patrol/tasks/addCollaborator"): add_collaborator,
    ("POST", "sbp/v1/patrol/tasks/handleTask"): handle,
    ("POST", "sbp/v1/patrol/tasks/auditTask"): review,
    ("PUT", "sbp/v1/patrol/tasks/create"): create,
    ("POST", "sbp/v1/patrol/tasks/submitObstaclesOrder"): report_order,
    ("GET", "sbp/v2/patrol/statistics/app_counts"): patrol_statistics,
    ("GET", "sbp/v2/patrol/statistics/point_counts"): patrol_points,
    ("GET", "sbp/v2/patrol/statistics/user_counts"): patrol_users,
    ("POST", "_stub/patrol/reset"): stub_reset,
    ("GET", "_stub/patrol/tasks"): stub_tasks,
}

PATTERN_ROUTES = {
    ("GET", r"sbp/v1/patrol/tasks/(\d+)"): task_detail,
    ("PUT", r"sbp/v1/patrol/tasks/(\d+)/startPatrol"): start,
    ("GET", r"sbp/v1/patrol/tasks/(\d+)/patrolPerson"): task_persons,
    ("GET", r"sbp/v1/patrol/tasks/([12])/list"): patrol_page,
}
