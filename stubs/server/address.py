"""Stand-in part for the addresses (ts): the buildings of the park with their floors and rooms, and
each user's saved delivery address. Not the real server; see server.py.

  GET  business/v1/building/addresses -> [BuildingInfo] of every building of the park
  GET  sbp/tik/v1/bud/floors          -> [BuildingInfo] of the buildings of the user's current project
       (BuildingInfo {buildingId, buildingName, floorList: [{floorId, floorName,
        doorplateList: [{doorplateId, doorplateName}]}]})
  GET  business/v1/user/addresses     -> the user's AddressInfo {userName, userTel, buildingId,
       floorId, doorplateId, address}; {} while none is saved
  POST business/v1/user/addresses     AddressInfo -> {}; refused when a part is missing, the phone is
       not a mobile number, or the building/floor/room is not one of the park's (buildingId 0 is a
       typed address, tied to no building)
  GET  _stub/formRecords?templateKey=K -> the form records sent for that template (for tests and tries)

It also adds form template 2, a delivery request whose address field (115) is picked with the
building/floor/room picker.
"""

import re

import server
from server import ok, Failure, needs_login, BAD_REQUEST, int_param


def setup(state):
    def building(building_id, name, project_id, floors):
        return {"buildingId": building_id, "buildingName": name, "projectId": project_id, "floorList": [
            {"floorId": building_id * 100 + level, "floorName": "%d层" % level, "doorplateList": [
                {"doorplateId": building_id * 10000 + level * 100 + room, "doorplateName": "%d%02d室" % (level, room)}
                for room in range(1, rooms + 1)]}
            for level, rooms in floors]}

    # 3号楼 is a building of the park that no project of the stand-in manages.
    state.buildings = [building(1, "1号楼", 1, [(1, 2), (2, 2), (3, 3)]),
                       building(2, "2号楼", 1, [(1, 1), (2, 0)]),
                       building(3, "3号楼", None, [(1, 2)])]
    state.user_addresses = {}  # userId -> AddressInfo
    state.form_templates[2] = {"templateKey": 2, "templateRev": 1, "templateId": 12,
                               "templateName": "物品配送", "categoryName": "物业", "fields": [
        {"fieldElementCode": 102, "fieldElementId": 1, "fieldName": "物品", "fieldTip": "请输入物品",
         "fieldId": "goods", "fieldValue": "", "isHidden": 0, "isRequired": 1, "oindex": 1},
        {"fieldElementCode": 115, "fieldElementId": 2, "fieldName": "送达地址", "fieldTip": "请选择楼栋、楼层、房间",
         "fieldId": "address", "fieldValue": "", "isHidden": 0, "isRequired": 1, "oindex": 2}]}


def tree(buildings):
    return [{k: v for k, v in b.items() if k != "projectId"} for b in buildings]


@needs_login
def park_buildings(req):
    with server.STATE.lock:
        return ok(tree(server.STATE.buildings))


@needs_login
def project_floors(req):
    with server.STATE.lock:
        project = req.user.get("projectId", server.STATE.projects[0]["projectId"])
        return ok(tree(b for b in server.STATE.buildings if b["projectId"] == project))


@needs_login
def my_address(req):
    with server.STATE.lock:
        return ok(dict(server.STATE.user_addresses.get(req.user["userId"], {})))


@needs_login
def save_address(req):
    body = req.json()
    name, tel, text = (str(body.get(k) or "").strip() for k in ("userName", "userTel", "address"))
    if not name or not tel or not text:
        raise Failure(400, BAD_REQUEST, "收货人、联系电话和地址不能为空")
    if not re.fullmatch(r"1\d{10}", tel):
        raise Failure(400, BAD_REQUEST, "请输入正确的手机号")
    building_id = int_param(body.get("buildingId", 0), "buildingId")
    floor_id = int_param(body.get("floorId", 0), "floorId")
    door_id = int_param(body.get("doorplateId") or 0, "doorplateId")
    with server.STATE.lock:
        if building_id:
            building = next((b for b in server.STATE.buildings if b["buildingId"] == building_id), None)
            floor = next((f for f in (building or {}).get("floorList", []) if f["floorId"] == floor_id), None)
            rooms = (floor or {}).get("doorplateList", [])
            if floor is None or (door_id or rooms) and not any(d["doorplateId"] == door_id for d in rooms):
                raise Failure(400, BAD_REQUEST, "所选地址不存在")
        else:
            floor_id = door_id = 0
        server.STATE.user_addresses[req.user["userId"]] = {
            "userName": name, "userTel": tel, "buildingId": building_id, "floorId": floor_id,
            "doorplateId": str(door_id), "address": text}
    return ok({}, "保存成功")


def stub_form_records(req):
    key = int_param(req.query.get("templateKey", "0"), "templateKey")
    with server.STATE.lock:
        return ok([r for r in server.STATE.form_records if r["templateKey"] == key])


ROUTES = {
    ("GET", "business/v1/building/addresses"): park_buildings,
    ("GET", "sbp/tik/v1/bud/floors"): project_floors,
    ("GET", "business/v1/user/addresses"): my_address,
    ("POST", "business/v1/user/addresses"): save_address,
    ("GET", "_stub/formRecords"): stub_form_records,
}
