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
    state.positions.setdefault(5, "保安")


def avatar_prefix(req):
    return "%s%s/%s" % (req.base_url(), server.OSS_BUCKET, AVATAR_DIR)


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


ROUTES = {
    ("GET", "sbp/commservice/v2/users"): users,
}
