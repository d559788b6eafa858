package com.TalnoVex.SmartCampus.main.efficiency.callrepair;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** What the repair-order tests share: a signed-in staff, order rows as the repair server sends them, replies by path. */
public abstract class RepairTest extends AppTest {
    protected static final int APPLICANT = 1, DISPATCHER = 2, REPAIRER = 3;
    protected static final String MACHINE = "M0000000000000000007";

    /** Signs in staff S1 (Ann, BU 3) with the given repair identity. */
    protected void signIn(int identity) throws Exception {
        storeLogin(new JSONObject().put("token", "tk").put("staffId", "S1").put("staffName", "Ann")
                .put("buName", "BU 3").put("staffPicPath", ""));
        PreferencesUtil.setRepairIdentity(context(), identity);
    }

    /** An order row of the repair server's lists. */
    protected static JSONObject order(String id, int statusId) throws Exception {
        return new JSONObject().put("id", id).put("applicationId", "A9").put("description", "Jammed " + id)
                .put("machineName", "Press " + id).put("machineId", MACHINE).put("faultTypeName", "Jam")
                .put("occurTime", "2024-05-01 08:00:00").put("location", "Hall 2").put("applicantName", "Ann")
                .put("applicantPhone", "555").put("statusId", String.valueOf(statusId)).put("applicantStaffId", "S1")
                .put("repairerStaffId", "S3").put("taskId", "T-" + id).put("url", "");
    }

    /** A page of orders: {"status":1,"data":{"records":..,"rows":[..]}}. */
    protected static String page(int records, JSONObject... rows) throws Exception {
        JSONObject data = new JSONObject().put("records", records).put("rows", new org.json.JSONArray());
        for (JSONObject row : rows) {
            data.getJSONArray("rows").put(row);
        }
        return new JSONObject().put("status", 1).put("data", data).toString();
    }

    /** Answers each request by the end of its path, in whatever order the requests come (404 for others). */
    protected void route(String... pathThenReply) {
        final Map<String, String> replies = new HashMap<>();
        for (int i = 0; i < pathThenReply.length; i += 2) {
            replies.put(pathThenReply[i], pathThenReply[i + 1]);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    if (request.getPath().endsWith(reply.getKey())) {
                        return new MockResponse().setBody(reply.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** The JSON body of the next request, which must go to a path ending in path. */
    protected JSONObject next(String path) throws Exception {
        RecordedRequest request = server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
        if (request == null || !request.getPath().endsWith(path)) {
            throw new AssertionError("expected a request to " + path + ", got " + (request == null ? "none" : request.getPath()));
        }
        return new JSONObject(request.getBody().readUtf8());
    }
}
