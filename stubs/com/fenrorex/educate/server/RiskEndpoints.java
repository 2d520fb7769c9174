package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the education server stand-in: the endpoint of the robot chat (children.risk) that
 * keeps each spoken line, the child's and the robot's, with its recording.
 */
public class RiskEndpoints implements EducationServer.Endpoints {

    /** Where the lines are kept in the server state (a JSONArray). */
    static final String MESSAGES = "risk.messages";

    @Override
    public void register(final EducationServer server) {
        server.register("/biz-app/eduChat/saveMessage", (request, state) -> {
            JSONObject body = request.body;
            if (body.getString("fromMonoId") == null || body.getString("toMonoId") == null) {
                throw new EducationServer.Failure(9000, "参数错误");
            }
            JSONArray messages = state.get(MESSAGES);
            if (messages == null) state.put(MESSAGES, messages = new JSONArray());
            JSONObject message = new JSONObject();
            message.put("fromMonoId", body.getString("fromMonoId"));
            message.put("toMonoId", body.getString("toMonoId"));
            message.put("speechPath", body.getString("speechPath"));
            message.put("speechText", body.getString("speechText"));
            message.put("duration", body.getIntValue("duration"));
            message.put("time", System.currentTimeMillis());
            messages.add(message);
            return null;
        });
    }
}
