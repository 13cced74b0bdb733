// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's event service,
// http://www.camcloud.example/as/event/ (ChatManager, DeviceControllerManager.delEventMsg): the
// events the cameras of the signed-in account reported, newest first in pages that go on from the
// last am_id, the devices that have events, and delete. report() is how a camera reports one; its
// picture is served at the event's pic path on every host (www.camhost.example,
// www.camlink-cloud.example...).
package cloudstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventApi {

    /** One page of getEventMsg. */
    static final int PAGE = 10;

    /** An event a camera reported. */
    public static class Event {
        public final int amId;
        public final String deviceId;
        public final long createTime;
        public final String pic;

        Event(int amId, String deviceId, long createTime, String pic) {
            this.amId = amId;
            this.deviceId = deviceId;
            this.createTime = createTime;
            this.pic = pic;
        }
    }

    /** Every event by am_id, oldest first. */
    static final Map<Integer, Event> events = new LinkedHashMap<>();
    private static int lastAmId;

    private EventApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        String at = "/as/event/";
        routes.put(at + "getEventMsg", EventApi::getEventMsg);
        routes.put(at + "getEventDeviceList", EventApi::getEventDeviceList);
        routes.put(at + "delEventMsg", EventApi::delEventMsg);
    }

    static void reset() {
        synchronized (CloudState.class) {
            events.clear();
            lastAmId = 0;
        }
    }

    /** A camera reports an event taken at createTime (epoch ms) with a JPEG picture. */
    public static Event report(String deviceId, long createTime, byte[] jpeg) {
        synchronized (CloudState.class) {
            int amId = ++lastAmId;
            String pic = CloudState.putFile("/as/event/pic/" + deviceId + "-" + amId + ".jpeg", "image/jpeg", jpeg);
            Event e = new Event(amId, deviceId, createTime, pic);
            events.put(amId, e);
            return e;
        }
    }

    public static Event event(int amId) {
        synchronized (CloudState.class) {
            return events.get(amId);
        }
    }

    /** The event's device when it is bound to the account, else null. */
    private static CloudState.Device device(Event e, CloudState.Account user) {
        CloudState.Device d = CloudState.devices.get(e.deviceId);
        return d != null && d.owner == user ? d : null;
    }

    /** Events older than am_id (all when 0), of device_id when given, newest first, one page. */
    private static Reply getEventMsg(Request q) {
        if (q.user() == null) {
            return Reply.notSignedIn();
        }
        int from;
        try {
            from = Integer.parseInt(q.param("am_id") == null ? "0" : q.param("am_id"));
        } catch (NumberFormatException e) {
            return Reply.refuse("bad am_id");
        }
        String deviceId = q.param("device_id");
        List<Object> page = new ArrayList<>();
        for (int id = lastAmId; id > 0 && page.size() < PAGE; id--) {
            Event e = events.get(id);
            CloudState.Device d = e == null || (from > 0 && id >= from) ? null : device(e, q.user());
            if (d != null && (deviceId == null || deviceId.equals(e.deviceId))) {
                page.add(Json.obj("am_id", String.valueOf(e.amId), "device_id", e.deviceId, "device_name", d.name,
                        "pic", e.pic, "create_time", String.valueOf(e.createTime)));
            }
        }
        return Reply.ok(page);
    }

    private static Reply getEventDeviceList(Request q) {
        if (q.user() == null) {
            return Reply.notSignedIn();
        }
        Map<String, Object> byDevice = new LinkedHashMap<>();
        for (Event e : events.values()) {
            CloudState.Device d = device(e, q.user());
            if (d != null) {
                byDevice.put(d.id, Json.obj("device_id", d.id, "device_name", d.name));
            }
        }
        return Reply.ok(new ArrayList<>(byDevice.values()));
    }

    /** am_id: one id or several joined by "#"; all must be events of the account's devices. */
    private static Reply delEventMsg(Request q) {
        if (q.user() == null) {
            return Reply.notSignedIn();
        }
        if (q.missing("am_id") != null) {
            return Reply.missing("am_id");
        }
        List<Event> del = new ArrayList<>();
        for (String id : q.param("am_id").split("#")) {
            Event e = id.matches("\\d+") ? events.get(Integer.parseInt(id)) : null;
            if (e == null || device(e, q.user()) == null) {
                return Reply.refuse("no such event " + id);
            }
            del.add(e);
        }
        for (Event e : del) {
            events.remove(e.amId);
            CloudState.files.remove(e.pic);
        }
        return Reply.ok("event deleted", null);
    }
}
