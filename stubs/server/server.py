#!/usr/bin/env python3
"""Stand-in for the three outside servers SmartCampus talks to, which can't be had here: the campus server
(/FII_smart_campus/Home/...), the repair-order server (/callRepairStart, /repairOrder, /activiti, /appraise,
/repairSummary, /repairer, /identity, /messagePush) and the download host (/SmartCampusDownload/...).

One port serves all three. State lives in memory, seeded from seed.json beside this file: log-in issues tokens,
orders move through their statuses, counts and lists are computed from the orders, summaries, appraisals and
uploaded photos are kept and read back. Reply shapes are the ones the app's code reads.
Python 3 standard library only.  Usage: python3 server.py [PORT] [--token-ttl SECONDS] [--seed FILE] [--bind HOST]

Token codes (shared with the app's NetworkSupplementUtils): a failure reply carries "code": 1001 when the token
has expired and "code": 1002 when it is unknown or no longer valid.
"""
import argparse
import hashlib
import io
import json
import os
import re
import secrets
import struct
import threading
import time
import zipfile
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TOKEN_EXPIRED, TOKEN_INVALID = 1001, 1002
CAMPUS_PREFIXES = ("/FII_smart_campus/Home", "/smart_campus/Home")
# Status ids as MyRepairDetailAdapter names them.
SUBMITTED, DISPATCHED, ACCEPTED, REFUSED, ARRIVED = 1, 3, 4, 5, 6
REPAIRED, CONFIRMED, APPRAISED, SUMMARISED, NOT_FINISHED, TIMED_OUT = 11, 12, 13, 14, 16, 17
FINISHED = (CONFIRMED, APPRAISED, SUMMARISED)
APPLICANT, DISPATCHER, REPAIRER = 1, 2, 3  # what /identity/getIdentity answers


class Fail(Exception):
    def __init__(self, reason, code=None):
        super().__init__(reason)
        self.reason, self.code = reason, code


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def md5(text):
    return hashlib.md5(text.encode()).hexdigest()


class State:
    def __init__(self, seed, token_ttl):
        self.lock = threading.RLock()
        self.seed = seed
        self.token_ttl = token_ttl if token_ttl is not None else seed.get("tokenLifetimeSeconds", 7 * 86400)
        self.staff = {s["staffId"]: dict(s) for s in seed["staff"]}
        self.orgs = {o["orgCode"]: dict(o) for o in seed["organizations"]}
        self.devices = {d["id"]: d for d in seed["devices"]}
        self.tokens = {}      # token -> {"staffId", "expires"}
        self.captchas = {}    # phone -> {"code", "expires", "verified"}
        self.orders = {}      # id -> order
        self.uploads = {}     # name -> (content type, bytes)
        self.next_order, self.next_upload, self.next_staff = 1001, 1, 2001

    def find(self, kind, ident, what):
        for item in self.seed[kind]:
            if str(item["id"]) == str(ident):
                return item
        raise Fail("unknown %s: %s" % (what, ident))

    def issue_token(self, staff_id):
        token = secrets.token_hex(16)
        self.tokens[token] = {"staffId": staff_id, "expires": time.time() + self.token_ttl}
        return token

    def keep_upload(self, files):
        names = []
        for _field, filename, ctype, data in files:
            safe = re.sub(r"[^A-Za-z0-9._-]", "_", os.path.basename(filename or "photo.jpg"))[-60:] or "photo.jpg"
            name = "%d-%s" % (self.next_upload, safe)
            self.next_upload += 1
            self.uploads[name] = (ctype or "application/octet-stream", data)
            names.append(name)
        return names


S = None  # the State, set in main()


# ---------------------------------------------------------------- helpers for replies
def url(host, path):
    """Seed paths starting with '/' point back at this server, through the Host the caller used."""
    return "http://%s%s" % (host, path) if path.startswith("/") else path


def photos(host, names):
    return [{"url": url(host, "/uploads/" + n), "isMain": "1" if i == 0 else "0"} for i, n in enumerate(names)]


def staff_public(s, host):
    return {"staffId": s["staffId"], "staffName": s["staffName"], "name": s["staffName"],
            "username": s.get("username", ""), "role": s.get("role", 5), "manager": s.get("manager", 1),
            "phone": s.get("phone", ""), "acdId": s.get("acdId", ""), "buName": s.get("buName", ""),
            "staffPicPath": url(host, "/static/staff-%s.png" % s["staffId"])}


def login_info(s, token, host):
    info = staff_public(s, host)
    info.update(token=token, faceAccessControlStatus=s.get("faceAccessControlStatus", "0"),
                faceAttendanceControlStatus=s.get("faceAttendanceControlStatus", "0"),
                orgCode=next((o["orgCode"] for o in S.orgs.values() if s["staffId"] in o["staffIds"]), ""),
                entranceInfo=[dict(e, entrancePicPath=url(host, e["entrancePicPath"]), webUrl=url(host, e["webUrl"]))
                              for e in S.seed["entrances"]])
    return info


def org_info(o):
    ind = next(({"indTypeName": t["indTypeName"], "indName": i["indName"], "indCode": i["indCode"]}
                for t in S.seed["industryTypes"] for i in t["industryInfo"] if i["indCode"] == o.get("indCode")), "")
    locs = [l for l in S.seed["locations"] if l["locationId"] in o["locationIds"]]
    return {"orgCode": o["orgCode"], "orgName": o["orgName"], "orgType": o["orgType"], "industryInfo": ind,
            "indName": ind["indName"] if ind else "", "orgStaffScale": o["orgStaffScale"],
            "managerStaffId": o["managerStaffId"], "locationInfo": locs,
            "locationName": ", ".join(l["locationName"] for l in locs),
            "staffCount": len(o["staffIds"]),
            "staffInfo": [{"staffId": i, "staffName": S.staff[i]["staffName"]} for i in o["staffIds"] if i in S.staff],
            "partnerOrgInfo": [{"orgCode": c, "orgName": S.orgs[c]["orgName"]} for c in o["partnerOrgCodes"]]}


def page_of(items, body, size_key):
    page = max(int(body.get("page") or 1), 1)
    size = max(int(body.get(size_key) or 10), 1)
    return {"rows": items[(page - 1) * size: page * size], "records": len(items)}


# ---------------------------------------------------------------- token checks
def campus_staff(body):
    token = body.get("token")
    entry = S.tokens.get(token) if token else None
    if entry is None or entry["staffId"] not in S.staff:
        raise Fail("Your sign-in is no longer valid, please sign in again", TOKEN_INVALID)
    if entry["expires"] < time.time():
        raise Fail("Your sign-in has expired", TOKEN_EXPIRED)
    return S.staff[entry["staffId"]]


def repair_staff(body):
    """The repair presenters send the token object; check it when it is there, else trust staffId."""
    if "token" in body:
        return campus_staff(body)
    sid = str(body.get("staffId") or body.get("applicantStaffId") or "")
    if sid not in S.staff:
        raise Fail("unknown staff: %s" % sid)
    return S.staff[sid]


# ---------------------------------------------------------------- campus API
CAMPUS, REPAIR = {}, {}


def campus(path, auth=True):
    def deco(f):
        CAMPUS[path] = (f, auth)
        return f
    return deco


def repair(path):
    def deco(f):
        REPAIR[path] = f
        return f
    return deco


@campus("/Login/login", auth=False)
def login(req):
    b = req.body
    s = next((s for s in S.staff.values() if s.get("username") and s["username"] == b.get("username")), None)
    if s is None:
        raise Fail("Unknown user")
    if s.get("password") != str(b.get("password", "")).lower():
        raise Fail("Wrong password")
    return {"staffInfo": login_info(s, S.issue_token(s["staffId"]), req.host)}


@campus("/Login/refreshToken", auth=False)
def refresh_token(req):
    entry = S.tokens.pop(req.body.get("token") or "", None)
    if entry is None or entry["staffId"] not in S.staff:
        raise Fail("Your sign-in is no longer valid, please sign in again", TOKEN_INVALID)
    s = S.staff[entry["staffId"]]
    token = S.issue_token(s["staffId"])
    return {"token": token, "staffInfo": login_info(s, token, req.host)}


def version_reply(kind, host):
    v = S.seed["versions"][kind]
    path = "/SmartCampusDownload/%sandroid.apk" % ("" if kind == "release" else kind + "/")
    return {"versionNo": v["versionNo"], "versionContent": v["versionContent"], "downloadUrl": url(host, path)}


@campus("/Version/getVersionInfo", auth=False)  # VersionUtil sends no token
def version(req):
    return version_reply("release", req.host)


@campus("/Version/getVersionInfoDebug", auth=False)
def version_debug(req):
    return version_reply("dev" if str(req.body.get("flag")) == "2" else "test", req.host)


@campus("/Performance/getPerformanceIndexInfo")
def performance(req):
    h = req.host
    return {"adInfo": [dict(a, adPicPath=url(h, a["adPicPath"]), adUrl=url(h, a["adUrl"])) for a in S.seed["ads"]],
            "informationInfo": [dict(i, informationUrl=url(h, i["informationUrl"]),
                                     informationPicPath=url(h, i["informationPicPath"]))
                                for i in S.seed["information"]]}


@campus("/Message/getNewsGroupList")
def news_groups(req):
    groups = []
    for g in S.seed["newsGroups"]:
        latest = max(g["news"], key=lambda n: n["time"], default={"title": "", "time": ""})
        groups.append({"groupId": g["groupId"], "groupName": g["groupName"], "newsCount": len(g["news"]),
                       "latestTitle": latest["title"], "latestTime": latest["time"]})
    return {"newsGroupInfo": groups}


@campus("/Organization/getOrganizeSetupInfo")
def org_setup(req):
    return {"industryTypeInfo": S.seed["industryTypes"], "locationInfo": S.seed["locations"]}


def org_of(code):
    if code not in S.orgs:
        raise Fail("No team with code %s" % code)
    return S.orgs[code]


@campus("/Organization/getOrganizeInfo")
def get_org(req):
    return {"orgInfo": org_info(org_of(req.body.get("orgCode")))}


@campus("/Organization/getManageOrganizeList")
def org_list(req):
    sid = req.staff["staffId"]
    return {"orgList": [org_info(o) for o in S.orgs.values() if sid in o["staffIds"] or sid == o["managerStaffId"]]}


@campus("/Organization/updateOrganize")
def update_org(req):
    b, o = req.body, org_of(req.body.get("orgCode"))
    if o["managerStaffId"] != req.staff["staffId"]:
        raise Fail("Only the team's manager may edit it")
    name = str(b.get("orgName") or "")
    if not name or len(name) >= 32:
        raise Fail("The team name must have 1 to 31 characters")
    if not any(i["indCode"] == b.get("indCode") for t in S.seed["industryTypes"] for i in t["industryInfo"]):
        raise Fail("Unknown industry: %s" % b.get("indCode"))
    scale = int(b.get("orgStaffScale") or 0)
    if scale <= 0:
        raise Fail("The staff number must be above 0")
    known = {l["locationId"] for l in S.seed["locations"]}
    locs = [int(x) for x in b.get("locationIdArray") or []]
    if not locs or not set(locs) <= known:
        raise Fail("Pick at least one known location")
    o.update(orgName=name, indCode=b["indCode"], orgStaffScale=scale, locationIds=locs,
             orgType=int(b.get("orgType") or o["orgType"]))
    return {"orgInfo": org_info(o), "reason": "Team saved"}


@campus("/Organization/inviteOrganize")
def invite_org(req):
    invited, inviting = org_of(req.body.get("orgCode")), org_of(req.body.get("inviteOrgCode"))
    if invited is inviting:
        raise Fail("A team cannot invite itself")
    if req.staff["staffId"] not in inviting["staffIds"] + [inviting["managerStaffId"]]:
        raise Fail("You are not in team %s" % inviting["orgName"])
    if invited["orgCode"] in inviting["partnerOrgCodes"]:
        raise Fail("%s is already linked to %s" % (invited["orgName"], inviting["orgName"]))
    inviting["partnerOrgCodes"].append(invited["orgCode"])
    return {"reason": "%s invited into %s" % (invited["orgName"], inviting["orgName"]), "orgInfo": org_info(inviting)}


@campus("/Organization/requestAddOrgStaff")
def join_org(req):
    o, sid = org_of(req.body.get("orgCode")), req.staff["staffId"]
    if sid in o["staffIds"]:
        raise Fail("You are already in %s" % o["orgName"])
    o["staffIds"].append(sid)
    return {"reason": "You joined %s" % o["orgName"], "orgInfo": org_info(o)}


def staff_by_acd(acd):
    s = next((s for s in S.staff.values() if s.get("acdId") and s["acdId"] == acd), None)
    if s is None:
        raise Fail("No one has the code %s" % acd)
    return s


@campus("/Operator/getStaffInfoByAcdId")
def staff_info_by_acd(req):
    return {"staffInfo": staff_public(staff_by_acd(req.body.get("acdId")), req.host)}


@campus("/Organization/addOrgStaffByAcdId")
def add_org_staff(req):
    o = org_of(req.body.get("orgCode"))
    if req.staff["staffId"] not in o["staffIds"] + [o["managerStaffId"]]:
        raise Fail("You are not in team %s" % o["orgName"])
    people = [staff_by_acd(a) for a in req.body.get("acdIdArr") or []]
    if not people:
        raise Fail("No one to add")
    added = [p["staffName"] for p in people if p["staffId"] not in o["staffIds"]]
    o["staffIds"] += [p["staffId"] for p in people if p["staffId"] not in o["staffIds"]]
    return {"reason": "Added to %s: %s" % (o["orgName"], ", ".join(added) or "nobody new"), "orgInfo": org_info(o)}


def check_phone(b):
    phone = str(b.get("phone") or "")
    if not re.fullmatch(r"\+?\d{6,15}", phone):
        raise Fail("Enter a valid phone number")
    return phone


@campus("/Register/getPhoneCaptcha", auth=False)
def get_captcha(req):
    phone = check_phone(req.body)
    if any(s.get("phone") == phone and s.get("username") for s in S.staff.values()):
        raise Fail("This phone number is already registered")
    code = "%06d" % secrets.randbelow(10 ** 6)
    S.captchas[phone] = {"code": code, "expires": time.time() + 600, "verified": False}
    print("[SMS] captcha for %s: %s" % (phone, code), flush=True)
    return {"reason": "The code was sent"}


@campus("/Register/verifyPhoneCaptcha", auth=False)
def verify_captcha(req):
    phone = check_phone(req.body)
    c = S.captchas.get(phone)
    given = str(req.body.get("captcha") or req.body.get("code") or "")
    if c is None or c["expires"] < time.time():
        raise Fail("Ask for a new code")
    if given != c["code"]:
        raise Fail("The code is wrong")
    c["verified"] = True
    return {"reason": "Phone verified"}


@campus("/Register/registerByPhone", auth=False)
def register(req):
    b = req.body
    phone = check_phone(b)
    if not S.captchas.get(phone, {}).get("verified"):
        raise Fail("Verify the phone number first")
    username, password = str(b.get("username") or ""), str(b.get("password") or "").lower()
    if not username or not re.fullmatch(r"[0-9a-f]{32}", password):
        raise Fail("Give an account name and a password")
    if any(s.get("username") == username for s in S.staff.values()):
        raise Fail("The account name %s is taken" % username)
    sid = str(S.next_staff)
    S.next_staff += 1
    S.staff[sid] = {"staffId": sid, "staffName": str(b.get("staffName") or username), "username": username,
                    "password": password, "identity": APPLICANT, "role": 5, "manager": 1, "phone": phone,
                    "acdId": "ACD%09d" % int(sid), "buName": "", "attendanceStatus": 1}
    del S.captchas[phone]
    return {"reason": "Registered", "username": username, "staffId": sid}


# ---------------------------------------------------------------- repair API: choices for a new order
@repair("/identity/getIdentity")
def identity(req):
    sid = str(req.body.get("staffId") or req.staff["staffId"])
    return S.staff[sid].get("identity", APPLICANT) if sid in S.staff else APPLICANT


@repair("/callRepairStart/getWorkShop")
def workshops(req):
    return S.seed["workshops"]


@repair("/callRepairStart/getLineListByShopID")
def lines(req):
    return [l for l in S.seed["lines"] if l["shopId"] == str(req.body.get("workShopId"))]


@repair("/callRepairStart/getApplicationList")
def applications(req):
    return [a for a in S.seed["applications"] if a["shopId"] == str(req.body.get("workShopId"))]


@repair("/callRepairStart/getDeviceListByID")
def devices(req):
    app, line = str(req.body.get("appId") or ""), str(req.body.get("lineId") or "")
    return [{k: d[k] for k in ("id", "name", "location", "machineTypeId")} for d in S.seed["devices"]
            if (not app or d["appId"] == app) and (not line or d["lineId"] == line)]


@repair("/callRepairStart/getFaultTypeByAppID")
def fault_types(req):
    mt = str(req.body.get("machineTypeId") or "")
    return [{"id": f["id"], "name": f["name"]} for f in S.seed["faultTypes"] if f["machineTypeId"] in ("", mt)]


@repair("/callRepairStart/getInfoByMachineId")
def machine_info(req):
    d = S.devices.get(str(req.body.get("machineId") or ""))
    if d is None:
        raise Fail("Unknown machine code: %s" % req.body.get("machineId", ""))
    line, app = S.find("lines", d["lineId"], "line"), S.find("applications", d["appId"], "application")
    shop = S.find("workshops", line["shopId"], "workshop")
    return {"machineId": d["id"], "machineName": d["name"], "location": d["location"],
            "machineTypeId": d["machineTypeId"], "lineId": line["id"], "lineName": line["name"],
            "shopId": shop["id"], "shopName": shop["name"], "applicationId": app["id"], "applicationName": app["name"]}


@repair("/callRepairStart/submitAndStartProcess")
def submit(req):
    b, s = req.body, req.staff
    d = S.devices.get(str(b.get("machineId") or ""))
    if d is None:
        raise Fail("Unknown machine: %s" % b.get("machineId", ""))
    app = S.find("applications", b.get("applicationId"), "application")
    fault = S.find("faultTypes", b.get("faultTypeId"), "fault type")
    if fault["machineTypeId"] not in ("", d["machineTypeId"]):
        raise Fail("Fault type %s does not fit this machine" % fault["name"])
    if not str(b.get("occurTime") or "").strip():
        raise Fail("Give the time the fault occurred")
    oid = str(S.next_order)
    S.next_order += 1
    o = {"id": oid, "applicationId": app["id"], "applicationName": app["name"], "machineId": d["id"],
         "machineName": d["name"], "faultTypeId": fault["id"], "faultTypeName": fault["name"],
         "occurTime": str(b["occurTime"]), "location": str(b.get("location") or d["location"]),
         "description": str(b.get("description") or ""), "applicantStaffId": s["staffId"],
         "applicantName": s["staffName"], "applicantPhone": s.get("phone", ""),
         "backupName": str(b.get("backupName") or ""), "backupPhone": str(b.get("backupPhone") or ""),
         "repairerStaffId": "", "refusedBy": [], "photos": S.keep_upload(req.files), "steps": [],
         "appraisal": None, "summary": None, "reminders": 0}
    S.orders[oid] = o
    step(o, SUBMITTED, s["staffId"])
    return {"orderId": oid, "statusId": o["statusId"], "taskId": o["taskId"]}


# ---------------------------------------------------------------- repair API: orders
def step(o, status, who, related=""):
    o["statusId"] = status
    o["taskId"] = "%s-%d" % (o["id"], len(o["steps"]) + 1)
    o["steps"].append({"orderId": o["id"], "statusId": status, "fTime": now(),
                       "executorStaffId": who, "relatedStaffId": related})


def row(o, host):
    r = {k: v for k, v in o.items() if k not in ("photos", "steps", "appraisal", "summary", "refusedBy")}
    rep = S.staff.get(o["repairerStaffId"])
    r.update(url=photos(host, o["photos"])[0]["url"] if o["photos"] else "", createTime=o["steps"][0]["fTime"],
             updateTime=o["steps"][-1]["fTime"], repairerName=rep["staffName"] if rep else "",
             appraised=1 if o["appraisal"] else 0, summarised=1 if o["summary"] else 0)
    return r


def order_of(body):
    oid = str(body.get("orderId") or "")
    if oid not in S.orders:
        raise Fail("Unknown order: %s" % oid)
    return S.orders[oid]


def bucket(o, staff):
    """Which list an order sits in for this staff: 'todo' (waits on them), 'ongoing', 'done' or None."""
    sid, ident, st = staff["staffId"], staff.get("identity", APPLICANT), o["statusId"]
    if ident == DISPATCHER:
        todo = st in (SUBMITTED, REFUSED, TIMED_OUT)
    elif ident == REPAIRER:
        if o["repairerStaffId"] != sid:
            return None
        todo = st in (2, DISPATCHED, ACCEPTED, ARRIVED, NOT_FINISHED) or (
            st in (CONFIRMED, APPRAISED) and not o["summary"])
    else:
        if o["applicantStaffId"] != sid:
            return None
        todo = st == REPAIRED or (st in (CONFIRMED, SUMMARISED) and not o["appraisal"])
    return "todo" if todo else "done" if st in FINISHED else "ongoing"


def my_orders(req, which):
    b = req.body
    start, end = str(b.get("startTime") or ""), str(b.get("endTime") or "")
    found = [o for o in S.orders.values() if bucket(o, req.staff) == which
             and (not start or o["occurTime"] >= start) and (not end or o["occurTime"] <= end)]
    found.sort(key=lambda o: int(o["id"]), reverse=True)
    return page_of([row(o, req.host) for o in found], b, "pageRow")


repair("/repairOrder/getToDoOrder")(lambda req: my_orders(req, "todo"))
repair("/repairOrder/getOnGoingOrder")(lambda req: my_orders(req, "ongoing"))
repair("/repairOrder/getCompletedOrder")(lambda req: my_orders(req, "done"))


@repair("/repairOrder/getOrderCount")
def order_count(req):
    counts = {"todo": 0, "ongoing": 0, "done": 0}
    for o in S.orders.values():
        b = bucket(o, req.staff)
        if b:
            counts[b] += 1
    return {"toDoOrder": counts["todo"], "onGoingOrder": counts["ongoing"], "finishedOrder": counts["done"]}


@repair("/repairOrder/getLatestOrder")
def latest_orders(req):
    mine = [o for o in S.orders.values() if bucket(o, req.staff)]
    mine.sort(key=lambda o: (o["steps"][-1]["fTime"], int(o["id"])), reverse=True)
    return [row(o, req.host) for o in mine[:5]]


@repair("/repairOrder/getOrderDetails")
def order_details(req):
    o = order_of(req.body)
    return [dict(row(o, req.host), images=photos(req.host, o["photos"]))]


@repair("/repairOrder/getOrderProcess")
def order_process(req):
    return order_of(req.body)["steps"]


def activiti(allowed, actor):
    """An /activiti step: the order must be in a status it may leave, the caller must be the one it waits on."""
    def deco(f):
        def run(req):
            o, s = order_of(req.body), req.staff
            task = str(req.body.get("taskId") or "")
            if o["statusId"] not in allowed:
                raise Fail("Order %s is at status %s; this step needs status %s"
                           % (o["id"], o["statusId"], "/".join(map(str, sorted(allowed)))))
            if task and task != o["taskId"]:
                raise Fail("Task %s is no longer current for order %s" % (task, o["id"]))
            if actor == DISPATCHER and s.get("identity") != DISPATCHER:
                raise Fail("Only a dispatcher may dispatch orders")
            if actor == REPAIRER and s["staffId"] != o["repairerStaffId"]:
                raise Fail("Order %s is not assigned to you" % o["id"])
            if actor == APPLICANT and s["staffId"] != o["applicantStaffId"]:
                raise Fail("Only the applicant may confirm order %s" % o["id"])
            f(req, o, s)
            return {"orderId": o["id"], "statusId": o["statusId"], "taskId": o["taskId"]}
        return run
    return deco


@repair("/activiti/dispatch")
@activiti({SUBMITTED, REFUSED, TIMED_OUT}, DISPATCHER)
def dispatch(req, o, s):
    rid = str(req.body.get("repairerStaffId") or "")
    if S.staff.get(rid, {}).get("identity") != REPAIRER:
        raise Fail("%s is not a repairer" % (rid or "nobody"))
    o["repairerStaffId"] = rid
    step(o, DISPATCHED, s["staffId"], rid)


@repair("/activiti/receipt")
@activiti({2, DISPATCHED}, REPAIRER)
def receipt(req, o, s):
    if str(req.body.get("receipt")) == "1":
        step(o, ACCEPTED, s["staffId"])
    elif str(req.body.get("receipt")) == "0":
        o["refusedBy"].append(s["staffId"])
        o["repairerStaffId"] = ""
        step(o, REFUSED, s["staffId"])
    else:
        raise Fail("receipt must be 1 (accept) or 0 (refuse)")


@repair("/activiti/confirmArrival")
@activiti({ACCEPTED}, REPAIRER)
def arrival(req, o, s):
    if req.body.get("machineId") and str(req.body["machineId"])[:20] != o["machineId"]:
        raise Fail("That is not the machine of order %s" % o["id"])
    step(o, ARRIVED, s["staffId"])


@repair("/activiti/repairFinish")
@activiti({ARRIVED, NOT_FINISHED}, REPAIRER)
def repair_finish(req, o, s):
    step(o, REPAIRED, s["staffId"])


@repair("/activiti/confirmComplete")
@activiti({REPAIRED}, APPLICANT)
def confirm(req, o, s):
    finish = str(req.body.get("finish"))
    if finish not in ("0", "1"):
        raise Fail("finish must be 1 (finished) or 0 (not finished)")
    step(o, CONFIRMED if finish == "1" else NOT_FINISHED, s["staffId"], o["repairerStaffId"])


@repair("/messagePush/reminderPush")
def reminder(req):
    o = order_of(req.body)
    if o["statusId"] in FINISHED:
        raise Fail("Order %s is already finished" % o["id"])
    o["reminders"] += 1
    whom = o["repairerStaffId"] or "the dispatchers"
    print("[push] reminder %d for order %s to %s" % (o["reminders"], o["id"], whom), flush=True)
    return "Reminder sent to %s" % whom


@repair("/repairer/getRepairerList")
def repairers(req):
    b = req.body
    app, oid = str(b.get("appId") or ""), str(b.get("orderId") or "")
    o = S.orders.get(oid)
    rows = []
    for s in S.staff.values():
        if s.get("identity") != REPAIRER or (app and app not in s.get("appIds", [])):
            continue
        busy = sum(1 for x in S.orders.values() if x["repairerStaffId"] == s["staffId"]
                   and x["statusId"] in (DISPATCHED, ACCEPTED, ARRIVED, NOT_FINISHED))
        rows.append({"staffId": s["staffId"], "staffName": s["staffName"], "phone": s.get("phone", ""),
                     "staffPicpath": url(req.host, "/static/staff-%s.png" % s["staffId"]),
                     "attendanceStatus": s.get("attendanceStatus", 1), "busy": 1 if busy else 0,
                     "refuse": 1 if o and s["staffId"] in o["refusedBy"] else 0,
                     "orderId": oid if o else "", "statusId": o["statusId"] if o else ""})
    return page_of(rows, b, "pageRow")


# ---------------------------------------------------------------- repair API: appraisals and summaries
@repair("/appraise/getRepairerInfoByOrderId")
def repairer_of_order(req):
    o = order_of(req.body)
    s = S.staff.get(o["repairerStaffId"])
    if s is None:
        raise Fail("Order %s has no repairer" % o["id"])
    return [{"name": s["staffName"], "staffName": s["staffName"], "staffId": s["staffId"], "orderId": o["id"],
             "phone": s.get("phone", ""), "staffPicpath": url(req.host, "/static/staff-%s.png" % s["staffId"])}]


@repair("/appraise/saveOrderAppraiseInfo")
def save_appraisal(req):
    o, s, b = order_of(req.body), req.staff, req.body
    if s["staffId"] != o["applicantStaffId"]:
        raise Fail("Only the applicant may appraise order %s" % o["id"])
    if o["appraisal"] or o["statusId"] not in (CONFIRMED, SUMMARISED):
        raise Fail("Order %s cannot be appraised at status %s" % (o["id"], o["statusId"]))
    level, comment = int(b.get("level") or 0), str(b.get("comment") or "")
    if not 0 <= level <= 5 or not comment:
        raise Fail("Give 0 to 5 stars and a comment")
    o["appraisal"] = {"staffId": s["staffId"], "repairerStaffId": o["repairerStaffId"], "level": level,
                      "comment": comment, "photos": S.keep_upload(req.files), "fTime": now()}
    step(o, APPRAISED, s["staffId"], o["repairerStaffId"])
    return {"orderId": o["id"], "statusId": o["statusId"]}


def appraisal_row(o, host):
    a = o["appraisal"]
    return {"orderId": o["id"], "description": o["description"], "occurTime": o["occurTime"],
            "faultTypeName": o["faultTypeName"], "machineName": o["machineName"], "comment": a["comment"],
            "level": a["level"], "imgUrls": photos(host, a["photos"]), "fTime": a["fTime"],
            "staffId": a["staffId"], "repairerStaffId": a["repairerStaffId"]}


@repair("/appraise/getAppraiseDetailByOrderId")
def appraisal_detail(req):
    o = order_of(req.body)
    if not o["appraisal"]:
        raise Fail("Order %s has no appraisal yet" % o["id"])
    return [appraisal_row(o, req.host)]


def written(req, kind, who_key, to_row):
    sid = req.staff["staffId"]
    found = [o for o in S.orders.values() if o[kind] and o[kind][who_key] == sid]
    found.sort(key=lambda o: o[kind]["fTime"], reverse=True)
    return page_of([to_row(o, req.host) for o in found], req.body, "limit")


repair("/appraise/getMyAppraiseList")(lambda req: written(req, "appraisal", "staffId", appraisal_row))
repair("/appraise/getAppraiseOfMyOrderList")(
    lambda req: written(req, "appraisal", "repairerStaffId", appraisal_row))


@repair("/repairSummary/saveRepairSummaryInfo")
def save_summary(req):
    o, s, b = order_of(req.body), req.staff, req.body
    if s["staffId"] != o["repairerStaffId"]:
        raise Fail("Only the repairer of order %s may write its summary" % o["id"])
    if o["summary"] or o["statusId"] not in (CONFIRMED, APPRAISED):
        raise Fail("Order %s cannot take a summary at status %s" % (o["id"], o["statusId"]))
    fields = {k: str(b.get(k) or "") for k in ("reason", "solution", "advice")}
    if not all(fields.values()):
        raise Fail("Give the reason, the solution and the advice")
    o["summary"] = dict(fields, staffId=s["staffId"], applicantStaffId=o["applicantStaffId"],
                        photos=S.keep_upload(req.files), fTime=now())
    step(o, SUMMARISED, s["staffId"], o["applicantStaffId"])
    return {"orderId": o["id"], "statusId": o["statusId"]}


def summary_row(o, host):
    m = o["summary"]
    return {"orderId": o["id"], "reason": m["reason"], "solution": m["solution"], "advice": m["advice"],
            "fTime": m["fTime"], "imgUrls": photos(host, m["photos"]), "staffId": m["staffId"],
            "description": o["description"], "faultTypeName": o["faultTypeName"], "machineName": o["machineName"]}


@repair("/repairSummary/getRepairSummary")
def summary_detail(req):
    o = order_of(req.body)
    if not o["summary"]:
        raise Fail("Order %s has no summary yet" % o["id"])
    return [summary_row(o, req.host)]


repair("/repairSummary/getMySummaryToOrderList")(lambda req: written(req, "summary", "staffId", summary_row))
repair("/repairSummary/getMyOrderSummaryList")(
    lambda req: written(req, "summary", "applicantStaffId", summary_row))


# ---------------------------------------------------------------- files: uploads, pictures, pages, the APK
def png(name, size=96):
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\x00" + bytes((r, g, b)) * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


APKS = {}


def apk(kind):
    if kind not in APKS:
        v = S.seed["versions"][kind]
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_STORED) as z:
            z.writestr("README.txt", "SmartCampus %s %s: a stand-in package from the stub server.\n"
                       % (kind, v["versionNo"]))
            z.writestr("assets/filler.bin", hashlib.sha256(kind.encode()).digest() * 8192)  # 256 KiB
        APKS[kind] = buf.getvalue()
    return APKS[kind]


def page_html(name, query):
    entry = S.tokens.get((parse_qs(query).get("token") or [""])[0])
    who = S.staff[entry["staffId"]]["staffName"] if entry and entry["staffId"] in S.staff else "not signed in"
    title = name.replace("-", " ").capitalize()
    return ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head><body><h1>%s</h1>"
            "<p>Page served by the SmartCampus stub server (%s).</p></body></html>" % (title, title, who)).encode()


# ---------------------------------------------------------------- HTTP
def parse_multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        raise Fail("multipart body without a boundary")
    fields, files = {}, []
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        head = head.decode("utf-8", "replace")
        name = re.search(r'\bname="([^"]*)"', head)
        fname = re.search(r'\bfilename="([^"]*)"', head)
        ptype = re.search(r"content-type:\s*([^\r\n]+)", head, re.I)
        if fname:
            files.append((name and name.group(1), fname.group(1), ptype and ptype.group(1).strip(), data))
        elif name:
            fields[name.group(1)] = data.decode("utf-8", "replace")
    return fields, files


class Request:
    def __init__(self, body, files, host):
        self.body, self.files, self.host, self.staff = body, files, host, None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "SmartCampusStub/1"

    def send(self, code, data, ctype="application/json; charset=utf-8"):
        if isinstance(data, (dict, list)):
            data = json.dumps(data, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def host(self):
        return self.headers.get("Host") or "localhost:%d" % self.server.server_address[1]

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        parts = urlsplit(self.path)
        path = parts.path
        m = re.fullmatch(r"/SmartCampusDownload/(?:(test|dev)/)?android\.apk", path)
        with S.lock:
            if m:
                return self.send(200, apk(m.group(1) or "release"), "application/vnd.android.package-archive")
            if path.startswith("/uploads/") and path[9:] in S.uploads:
                ctype, data = S.uploads[path[9:]]
                return self.send(200, data, ctype)
            if path.startswith("/static/") and path.endswith(".png"):
                return self.send(200, png(path[8:]), "image/png")
            if path.startswith("/pages/"):
                return self.send(200, page_html(path[7:], parts.query), "text/html; charset=utf-8")
        self.send(404, {"reason": "nothing at %s" % path})

    do_HEAD = do_GET

    def do_POST(self):
        path = urlsplit(self.path).path
        raw, ctype = self.read_body(), self.headers.get("Content-Type", "")
        prefix = next((p for p in CAMPUS_PREFIXES if path.startswith(p + "/")), None)
        kind = "campus" if prefix else "repair" if path in REPAIR else None
        if kind is None:
            return self.send(404, {"success": 0, "status": 0, "reason": "no endpoint %s" % path})
        try:
            if ctype.startswith("multipart/form-data"):
                body, files = parse_multipart(raw, ctype)
            else:
                body, files = (json.loads(raw.decode("utf-8")) if raw.strip() else {}), []
            if not isinstance(body, dict):
                raise ValueError("the body is not a JSON object")
        except (ValueError, Fail) as e:
            key = "success" if kind == "campus" else "status"
            return self.send(200, {key: 0, "reason": "bad request body: %s" % e})
        req = Request(body, files, self.host())
        with S.lock:
            if kind == "campus":
                self.send(200, self.campus(path[len(prefix):], req))
            else:
                self.send(200, self.repair(path, req))

    @staticmethod
    def campus(sub, req):
        if sub not in CAMPUS:
            return {"success": 0, "reason": "no campus endpoint %s" % sub}
        f, auth = CAMPUS[sub]
        try:
            if auth:
                req.staff = campus_staff(req.body)
            return dict({"success": 1}, **f(req))
        except Fail as e:
            return dict({"success": 0, "reason": e.reason}, **({"code": e.code} if e.code else {}))
        except (ValueError, TypeError, KeyError) as e:
            return {"success": 0, "reason": "bad request: %r" % e}

    @staticmethod
    def repair(path, req):
        try:
            req.staff = repair_staff(req.body)
            return {"status": 1, "data": REPAIR[path](req)}
        except Fail as e:
            return dict({"status": 0, "reason": e.reason}, **({"code": e.code} if e.code else {}))
        except (ValueError, TypeError, KeyError) as e:
            return {"status": 0, "reason": "bad request: %r" % e}

    def log_request(self, code="-", size="-"):  # the path only: queries may carry a token
        print("%s %s %s %s" % (self.log_date_time_string(), self.command, urlsplit(self.path).path, code), flush=True)


def main():
    global S
    ap = argparse.ArgumentParser(description="SmartCampus stand-in for the campus, repair-order and download servers")
    ap.add_argument("port", nargs="?", type=int, default=8080)
    ap.add_argument("--bind", default="localhost", help="address to listen on (default: loopback)")
    ap.add_argument("--token-ttl", type=int, help="token lifetime in seconds (default: the seed's, one week)")
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        S = State(json.load(f), args.token_ttl)
    server = ThreadingHTTPServer((args.bind, args.port), Handler)
    print("SmartCampus stub server on http://%s:%d (campus: /FII_smart_campus/Home, repair: /, downloads: "
          "/SmartCampusDownload; tokens live %ds)" % (args.bind, server.server_address[1], S.token_ttl), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
