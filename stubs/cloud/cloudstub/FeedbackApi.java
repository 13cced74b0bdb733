// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's feedback service,
// http://www.camcloud.example/as/account/feedbackMessage and setPic (SendSuggManager). It stores
// each picture and keeps each message with its picture's address, and the signed-in user when
// there is one.
package cloudstub;

import java.util.Map;

final class FeedbackApi {

    private FeedbackApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        routes.put("/as/account/feedbackMessage", FeedbackApi::feedbackMessage);
        routes.put("/as/account/setPic", FeedbackApi::setPic);
    }

    private static Reply feedbackMessage(Request q) {
        String message = q.param("message");
        if (message == null || message.isEmpty()) {
            return Reply.missing("message");
        }
        CloudState.feedback.add(new CloudState.Feedback(q.user(), message, q.param("pic"), q.param("info")));
        return Reply.ok("feedback received", null);
    }

    private static Reply setPic(Request q) {
        Request.Part image = q.files.get("imageFile");
        if (image == null || image.bytes.length == 0) {
            return Reply.refuse("no picture uploaded");
        }
        return Reply.ok("picture received", CloudState.store("/as/account/pic/", image));
    }
}
