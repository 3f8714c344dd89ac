// Stand-in for the app's backend: the operations of the driver API on in-memory state loaded from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;

class Backend {

    static class Fail extends RuntimeException {
        final int code;
        final JsonObject body = new JsonObject();

        Fail(int code, String message) {
            super(message);
            this.code = code;
            body.addProperty("status", false);
            body.addProperty("message", message);
        }
    }

    private final JsonObject db;
    private final Map<String, byte[]> files;
    private final SecureRandom random = new SecureRandom();
    private final long today = LocalDate.now().toEpochDay();

    Backend(JsonObject seed, Map<String, byte[]> files) {
        this.db = seed;
        this.files = files;
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("_date", today + o.get("_day").getAsLong());
            if (i(o, "status") == 2 || i(o, "status") == 4) o.addProperty("_done", today + o.get("_day").getAsLong());
        }
        for (JsonElement e : seed.getAsJsonArray("last_seconds")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("request_day", jalali(today + o.get("_day").getAsLong()));
            o.addProperty("register_date", jalali(today) + " " + now());
        }
    }

    /** kind is "mass" or "taxi"; op the path after drivers/ or taxi_drivers/; base the server's URL ending in "/". */
    synchronized JsonObject call(String kind, String op, Map<String, String> p, Map<String, StubServer.Part> parts, String base) {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        switch (op) {
            case "users/login_taxi":
            case "users/login":
            case "users/resend_activation_code": {
                JsonObject d = find(db.getAsJsonArray("drivers"), "mobile", need(p, "mobile"));
                if (d == null) throw new Fail(404, "no driver with this mobile");
                String code;
                do {
                    code = String.valueOf(10000 + random.nextInt(90000));
                } while (find(db.getAsJsonArray("drivers"), "_code", code) != null);
                d.addProperty("_code", code);
                StubServer.sms.accept(s(d, "mobile"), "activation code: " + code);
                r.addProperty("timer_time", 60);
                return r;
            }
            case "users/activation_taxi":
            case "users/activation": {
                JsonObject d = find(db.getAsJsonArray("drivers"), "_code", need(p, "code"));
                if (d == null) throw new Fail(403, "wrong activation code");
                d.remove("_code");
                d.addProperty("password", p.get("code"));
                d.addProperty("is_mobile_verified", 1);
                r.add("info", info(d));
                return r;
            }
            case "users/get_register_required_info": {
                JsonArray guides = db.getAsJsonArray("guides");
                for (int n = 1; n <= guides.size(); n++) {
                    r.add(n + "_guide", guides.get(n - 1));
                    r.addProperty(n + "_guide_image", "guide_" + n + ".png");
                }
                r.add("car_types", db.get("car_types"));
                return r;
            }
            case "users/get_car_models": {
                String type = need(p, "car_type");
                JsonArray models = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("car_models")) {
                    if (type.equals(s(e.getAsJsonObject(), "_type"))) models.add(visible(e.getAsJsonObject()));
                }
                r.add("car_models", models);
                return r;
            }
            case "users/get_taxi_models":
                r.add("car_models", db.get("taxi_models"));
                return r;
            case "users/check_step_taxi":
            case "users/check_step":
            case "users/register_taxi":
            case "users/register":
                return register(op, p, parts, r);
        }
        JsonObject d = auth(p);
        switch (op) {
            case "users/check_login":
                r.add("info", info(d));
                for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("release").entrySet()) r.add(e.getKey(), e.getValue());
                return r;
            case "users/change_service_status":
                d.addProperty("service_status", 1 - i(d, "service_status"));
                r.add("service_status", d.get("service_status"));
                return r;
            case "users/profile": {
                JsonObject info = new JsonObject();
                for (String k : new String[]{"fname", "lname", "mobile", "car_model", "trip_type", "image", "car_number_plate"}) info.add(k, d.get(k));
                for (String k : new String[]{"has_traffic_plan", "has_air_pollution_plan"}) info.addProperty(k, "1".equals(s(d, k)) ? "yes" : "no");
                r.add("info", info);
                r.add("point", d.get("point"));
                return r;
            }
            case "users/change_trip_type":
            case "users/change_plans":
                if (p.containsKey("trip_type")) {
                    if (!Set.of("in_town", "suburban", "both").contains(p.get("trip_type"))) throw new Fail(400, "bad trip_type");
                    set(d, r, "trip_type", p.get("trip_type"));
                }
                for (String k : new String[]{"has_traffic_plan", "has_air_pollution_plan"}) {
                    if (p.containsKey(k) && op.equals("users/change_plans")) set(d, r, k, "1".equals(p.get(k)) ? "1" : "0");
                }
                if (r.size() == 1) throw new Fail(400, "missing field trip_type");
                return r;
            case "users/change_shaba_number":
                set(d, r, "shaba_number", need(p, "shaba_number"));
                return r;
            case "users/change_card_number":
                set(d, r, "card_num", need(p, "card_number"));
                return r;
            case "orders": {
                String[] tabs = {"today", "tomorrow", "this_month"};
                for (String t : tabs) r.add(t, new JsonArray());
                for (JsonElement e : db.getAsJsonArray("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    int st = i(o, "status");
                    boolean open = i(o, "_driver") == 0 && st == 0, mine = i(o, "_driver") == i(d, "id") && st != 2 && (st < 3 || st > 5);
                    long day = o.get("_date").getAsLong() - today;
                    if (kind.equals(s(o, "_kind")) && (open || mine) && day >= 0) {
                        r.getAsJsonArray(tabs[(int) Math.min(day, 2)]).add(view(o, d));
                    }
                }
                r.addProperty("static_map", base + "images/static_map/driver_" + i(d, "id") + ".png");
                r.add("service_status", d.get("service_status"));
                return r;
            }
            case "orders/previous": {
                JsonArray list = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("_done") && i(o, "_driver") == i(d, "id")) list.add(view(o, d));
                }
                r.add("orders", list);
                r.addProperty("static_map", base + "images/static_map/driver_" + i(d, "id") + ".png");
                return r;
            }
            case "orders/details": {
                JsonArray list = new JsonArray();
                JsonObject o = order(p);
                list.add(view(o, d));
                r.add("order", list);
                r.addProperty("static_map", base + "images/static_map/order_" + i(o, "id") + ".png");
                return r;
            }
            case "orders/accept_request": {
                JsonObject o = order(p);
                if (i(o, "_driver") != 0 && i(o, "_driver") != i(d, "id")) {
                    Fail f = new Fail(409, "order accepted by another driver");
                    f.body.addProperty("accept_by_another", true);
                    throw f;
                }
                if (i(o, "_driver") == 0) {
                    if (i(o, "status") != 0) throw new Fail(409, "order is no longer open");
                    o.addProperty("_driver", i(d, "id"));
                    o.addProperty("status", 7);
                }
                r.add("order_status", o.get("status"));
                return r;
            }
            case "orders/price_annunciaition": {
                JsonObject o = order(p);
                if (!o.get("auction").getAsBoolean() || i(o, "_driver") != 0) throw new Fail(409, "order takes no price offers");
                try {
                    o.getAsJsonObject("_offers").addProperty(String.valueOf(i(d, "id")), Integer.parseInt(need(p, "price").trim()));
                } catch (NumberFormatException e) {
                    throw new Fail(400, "price is not a number");
                }
                r.add("price", o.getAsJsonObject("_offers").get(String.valueOf(i(d, "id"))));
                return r;
            }
            case "orders/go_to_source_address":
                return move(mine(p, d), r, Map.of(7, 8, 9, 10));
            case "orders/arrived_source_address": {
                JsonObject o = mine(p, d);
                if (p.containsKey("driver_glat")) {
                    o.addProperty("_driver_glat", p.get("driver_glat"));
                    o.addProperty("_driver_glng", p.get("driver_glng"));
                }
                return move(o, r, Map.of(0, 1, 8, 1, 10, 1));
            }
            case "orders/finish": {
                JsonObject o = mine(p, d);
                boolean forward = i(o, "service_type") == 2 && "forward".equals(s(o, "sweep"));
                if (i(o, "status") == 1 && i(o, "service_type") == 3) {
                    try {
                        String h = p.getOrDefault("overtime_hour", "").trim();
                        int hours = h.isEmpty() ? 0 : Integer.parseInt(h);
                        o.addProperty("order_price", i(o, "order_price") + hours * i(db, "overtime_rate"));
                    } catch (NumberFormatException e) {
                        throw new Fail(400, "overtime_hour is not a number");
                    }
                }
                move(o, r, Map.of(1, forward ? 9 : 2));
                if (forward) {
                    o.addProperty("sweep", "return");
                } else {
                    o.addProperty("_done", today);
                    d.addProperty("wallet", i(d, "wallet") - i(o, "comission"));
                }
                return r;
            }
            case "orders/polls": {
                JsonObject o = mine(p, d);
                if (i(o, "status") != 2) throw new Fail(409, "trip is not finished");
                o.addProperty("_poll", need(p, "poll"));
                r.addProperty("poll", p.get("poll"));
                return r;
            }
            case "orders/get_chat": {
                JsonObject o = chatOrder(p, d);
                r.add("chat", o.get("_chat"));
                r.addProperty("passenger_avatar", "passenger_" + i(o, "passenger") + ".png");
                r.add("passenger_mobile", o.get("passenger_mobile"));
                return r;
            }
            case "orders/register_chat": {
                JsonObject o = chatOrder(p, d);
                JsonObject m = new JsonObject();
                m.addProperty("message", need(p, "message"));
                m.addProperty("sender", "D");
                m.addProperty("date", now());
                o.getAsJsonArray("_chat").add(m);
                r.addProperty("count", o.getAsJsonArray("_chat").size());
                return r;
            }
            case "orders/last_seconds": {
                JsonArray list = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("last_seconds")) {
                    JsonObject v = visible(e.getAsJsonObject());
                    v.addProperty("is_mine", i(e.getAsJsonObject(), "_driver") == i(d, "id"));
                    list.add(v);
                }
                r.add("orders", list);
                return r;
            }
            case "orders/reg_last_second": {
                JsonObject t = new JsonObject();
                t.addProperty("id", nextId(db.getAsJsonArray("last_seconds")));
                t.addProperty("_driver", i(d, "id"));
                t.addProperty("source_address", need(p, "source_province") + " - " + need(p, "source_city") + " - " + need(p, "source_address"));
                t.addProperty("destination_address", need(p, "destination_province") + " - " + need(p, "destination_city") + " - " + need(p, "destination_address"));
                t.addProperty("num_of_people", need(p, "num_of_people"));
                int day = java.util.List.of("today", "tomorrow", "after_tomorrow").indexOf(p.getOrDefault("day_selected", "today"));
                t.addProperty("request_day", jalali(today + Math.max(day, 0)));
                t.addProperty("register_date", jalali(today) + " " + now());
                try {
                    t.addProperty("offered_price", p.getOrDefault("offered_price", "").isEmpty() ? 0 : Integer.parseInt(p.get("offered_price")));
                } catch (NumberFormatException e) {
                    throw new Fail(400, "offered_price is not a number");
                }
                t.addProperty("description", p.getOrDefault("description", ""));
                t.add("car_model", d.get("car_model"));
                db.getAsJsonArray("last_seconds").add(t);
                r.add("id", t.get("id"));
                return r;
            }
            case "orders/cancel_last_second": {
                JsonObject t = find(db.getAsJsonArray("last_seconds"), "id", need(p, "order"));
                if (t == null || i(t, "_driver") != i(d, "id")) throw new Fail(404, "no such trip of yours");
                db.getAsJsonArray("last_seconds").remove(t);
                r.add("id", t.get("id"));
                return r;
            }
            case "support": {
                JsonArray headers = new JsonArray();
                if (p.containsKey("parent")) {
                    JsonObject node = topic(db.getAsJsonArray("support"), p.get("parent"));
                    if (node == null) throw new Fail(404, "no such topic");
                    headers.add(node);
                } else {
                    headers.addAll(db.getAsJsonArray("support"));
                    JsonArray mine = new JsonArray();
                    for (JsonElement e : db.getAsJsonArray("tickets")) {
                        JsonObject t = e.getAsJsonObject();
                        if (i(t, "_driver") != i(d, "id")) continue;
                        JsonArray ms = t.getAsJsonArray("messages");
                        JsonObject c = new JsonObject();
                        c.add("id", t.get("id"));
                        c.add("title", t.get("subject"));
                        c.add("subtitle", ms.get(ms.size() - 1).getAsJsonObject().get("date"));
                        c.addProperty("selectable", true);
                        c.addProperty("hasChilds", false);
                        c.addProperty("isTicket", true);
                        mine.add(c);
                    }
                    if (mine.size() > 0) {
                        JsonObject h = new JsonObject();
                        h.addProperty("id", 0);
                        h.addProperty("title", "تیکت های من");
                        h.addProperty("subtitle", mine.size() + " تیکت");
                        h.addProperty("selectable", false);
                        h.addProperty("hasChilds", true);
                        h.add("childs", mine);
                        headers.add(h);
                    }
                }
                for (JsonElement h : headers) {
                    if (!h.getAsJsonObject().has("childs")) h.getAsJsonObject().add("childs", new JsonArray());
                }
                r.add("drivers_support", headers);
                return r;
            }
            case "support/register": {
                JsonObject topic = topic(db.getAsJsonArray("support"), need(p, "support"));
                if (topic == null) throw new Fail(404, "no such topic");
                JsonObject t = new JsonObject();
                t.addProperty("id", nextId(db.getAsJsonArray("tickets")));
                t.addProperty("_driver", i(d, "id"));
                t.add("subject", topic.get("title"));
                t.add("messages", new JsonArray());
                db.getAsJsonArray("tickets").add(t);
                addMessage(t, need(p, "description"));
                r.add("conversation", t.get("id"));
                return r;
            }
            case "support/messages": {
                JsonObject t = ticket(p, d);
                JsonArray list = new JsonArray();
                for (JsonElement e : t.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.add("subject", t.get("subject"));
                    list.add(m);
                }
                r.add("messages", list);
                return r;
            }
            case "support/send_message":
                r.addProperty("count", addMessage(ticket(p, d), need(p, "message")));
                return r;
            case "messages":
                r.add("messages", db.get("messages"));
                return r;
            case "financial/income":
                return income(d, r);
            case "incentives_plans": {
                JsonArray plans = new JsonArray();
                plans.add(db.get("plans"));
                r.add("your_point", d.get("points"));
                r.add("plans", plans);
                return r;
            }
            case "incentives_plans/activate": {
                JsonObject plan = find(db.getAsJsonArray("plans"), "id", need(p, "incentives"));
                if (plan == null) throw new Fail(404, "no such plan");
                if (i(d, "points") < i(plan, "point_need")) throw new Fail(400, "not enough points");
                d.addProperty("points", i(d, "points") - i(plan, "point_need"));
                d.add("plan", plan.get("id"));
                r.addProperty("message", "طرح «" + s(plan, "title") + "» فعال شد. امتیاز باقی مانده: " + i(d, "points"));
                return r;
            }
            case "lost_things":
                r.add("content", db.get("lost_things"));
                return r;
            case "lost_things/register": {
                JsonObject t = new JsonObject();
                t.addProperty("date", jalali(today));
                t.addProperty("desc", need(p, "description"));
                t.addProperty("title", need(p, "title"));
                t.addProperty("type", "person".equals(p.get("lost_type_selected")) ? "person" : "objects");
                StubServer.Part photo = parts.get("image");
                String name = photo == null ? "" : "lost_" + (db.getAsJsonArray("lost_things").size() + 1) + photo.extension();
                if (photo != null) files.put("lost_things/" + name, photo.bytes);
                t.addProperty("image", name);
                db.getAsJsonArray("lost_things").add(t);
                r.addProperty("image", name);
                return r;
            }
        }
        throw new Fail(404, "unknown operation " + op);
    }

    /** The wallet top-up of the payment page: returns the driver's credit, crediting it only when paid. */
    synchronized int charge(Map<String, String> p, boolean paid) {
        JsonObject d = auth(p);
        int amount;
        try {
            amount = Integer.parseInt(need(p, "amount").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "amount is not a number");
        }
        if (amount <= 0) throw new Fail(400, "amount must be positive");
        if (paid) {
            d.addProperty("wallet", i(d, "wallet") + amount);
            d.addProperty("charged", i(d, "charged") + amount);
        }
        return i(d, "wallet");
    }

    private JsonObject register(String op, Map<String, String> p, Map<String, StubServer.Part> parts, JsonObject r) {
        boolean check = op.contains("check_step");
        String step = check ? need(p, "step") : "all";
        if (!step.equals("2")) {
            for (String k : new String[]{"fname", "lname", "national_code", "mobile"}) need(p, k);
            if (p.get("national_code").length() != 10) throw new Fail(400, "national_code must be 10 digits");
            if (p.get("mobile").length() != 11) throw new Fail(400, "mobile must be 11 digits");
            if (find(db.getAsJsonArray("drivers"), "mobile", p.get("mobile")) != null) throw new Fail(409, "mobile already registered");
        }
        if (!step.equals("1")) {
            need(p, "car");
            if (!need(p, "car_plate").matches("(?U)\\d\\d\\D+\\d{5}")) throw new Fail(400, "bad car_plate");
        }
        r.addProperty("step", step);
        if (check) return r;
        String[] required = {"image", "car_card_front_img", "car_card_back_img", "driving_license_front_img", "driving_license_back_img",
                "technical_view_front_img", "car_certificate_img", "insurance_img"};
        for (String k : required) {
            if (!parts.containsKey(k)) throw new Fail(400, "missing file " + k);
        }
        JsonObject d = new JsonObject();
        int id = nextId(db.getAsJsonArray("drivers"));
        d.addProperty("id", id);
        d.addProperty("kind", op.endsWith("_taxi") ? "taxi" : "mass");
        for (Map.Entry<String, String> e : p.entrySet()) d.addProperty("_" + e.getKey(), e.getValue());
        for (String k : new String[]{"fname", "lname", "mobile", "trip_type", "has_traffic_plan", "has_air_pollution_plan"}) {
            d.addProperty(k, p.getOrDefault(k, ""));
        }
        d.addProperty("car_model", p.get("car"));
        d.addProperty("car_number_plate", p.get("car_plate"));
        d.addProperty("password", "");
        d.addProperty("image", "driver_" + id + parts.get("image").extension());
        for (Map.Entry<String, StubServer.Part> e : parts.entrySet()) {
            String name = e.getKey().equals("image") ? s(d, "image") : id + "_" + e.getKey() + e.getValue().extension();
            files.put((e.getKey().equals("image") ? "drivers/" : "documents/") + name, e.getValue().bytes);
        }
        for (String k : new String[]{"service_status", "status", "is_mobile_verified", "wallet", "charged", "point", "points", "plan"}) d.addProperty(k, 0);
        d.add("shaba_number", JsonNull.INSTANCE);
        d.add("card_num", JsonNull.INSTANCE);
        db.getAsJsonArray("drivers").add(d);
        r.addProperty("message", s(d, "fname") + " عزیز، ثبت نام شما انجام شد و پس از بررسی مدارک فعال می شود.");
        return r;
    }

    private JsonObject income(JsonObject d, JsonObject r) {
        JsonObject income = new JsonObject();
        int[] spans = {0, 6, 29};
        String[] names = {"today", "this_week", "this_month"};
        int fares = 0, commission = 0;
        for (int k = 0; k < 3; k++) {
            int sum = 0, cancels = 0, done = 0;
            for (JsonElement e : db.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (i(o, "_driver") != i(d, "id") || !o.has("_done") || today - o.get("_done").getAsLong() > spans[k]) continue;
                if (i(o, "status") == 4) cancels++;
                if (i(o, "status") != 2) continue;
                done++;
                sum += i(o, "order_price") - i(o, "comission");
                if (k == 2) {
                    fares += i(o, "order_price");
                    commission += i(o, "comission");
                }
            }
            JsonObject period = new JsonObject();
            period.addProperty("income", sum);
            period.addProperty("cancel_count", cancels);
            period.addProperty("doing_count", done);
            JsonArray a = new JsonArray();
            a.add(period);
            income.add(names[k], a);
        }
        JsonObject account = new JsonObject();
        account.addProperty("amount1", fares);
        account.addProperty("amount2", commission);
        account.add("amount3", d.get("charged"));
        account.add("amount4", d.get("wallet"));
        JsonObject clearing = new JsonObject();
        clearing.add("shaba_number", d.get("shaba_number"));
        clearing.add("card_num", d.get("card_num"));
        clearing.add("credit", d.get("wallet"));
        r.add("income", income);
        r.add("account", account);
        r.add("clearing", clearing);
        return r;
    }

    private JsonObject view(JsonObject o, JsonObject d) {
        JsonObject v = visible(o);
        boolean mine = i(o, "_driver") == i(d, "id");
        String date = jalali(o.get("_date").getAsLong());
        v.addProperty("accepted", mine);
        v.addProperty("status_string", db.getAsJsonArray("status_texts").get(i(o, "status")).getAsString());
        v.addProperty("trip_date", date);
        v.addProperty("start_date", date + " " + s(o, "_start"));
        v.addProperty("end_date", s(o, "_end").isEmpty() ? "" : date + " " + s(o, "_end"));
        if (o.get("auction").getAsBoolean()) {
            JsonElement offer = o.getAsJsonObject("_offers").get(String.valueOf(i(d, "id")));
            JsonObject a = new JsonObject();
            a.addProperty("enable", offer == null && i(o, "_driver") == 0);
            a.addProperty("driver_annunciaition", offer == null ? null : offer.getAsString());
            a.addProperty("passenger_status", offer == null ? "none" : "waiting");
            a.addProperty("passenger_status_text", offer == null ? "null" : "در انتظار پاسخ مسافر");
            v.add("price_annunciaition", a);
        }
        return v;
    }

    private JsonObject move(JsonObject o, JsonObject r, Map<Integer, Integer> moves) {
        Integer next = moves.get(i(o, "status"));
        if (next == null) throw new Fail(409, "order status " + i(o, "status") + " does not allow this");
        o.addProperty("status", next);
        r.addProperty("new_status", next);
        return r;
    }

    private JsonObject auth(Map<String, String> p) {
        JsonObject d = find(db.getAsJsonArray("drivers"), "mobile", p.get("mobile"));
        if (d == null || s(d, "password").isEmpty() || !s(d, "password").equals(p.get("password"))) {
            throw new Fail(403, "wrong mobile or password");
        }
        return d;
    }

    private JsonObject info(JsonObject d) {
        JsonObject info = new JsonObject();
        for (String k : new String[]{"fname", "lname", "mobile", "image", "service_status", "car_number_plate", "car_model", "status", "is_mobile_verified"}) {
            info.add(k, d.get(k));
        }
        info.addProperty("id", s(d, "id"));
        info.add("activation_code", d.get("password"));
        info.addProperty("time_diff_second", 0);
        return info;
    }

    private JsonObject order(Map<String, String> p) {
        JsonObject o = find(db.getAsJsonArray("orders"), "id", need(p, "order"));
        if (o == null) throw new Fail(404, "no such order");
        return o;
    }

    private JsonObject mine(Map<String, String> p, JsonObject d) {
        JsonObject o = order(p);
        if (i(o, "_driver") != i(d, "id")) throw new Fail(403, "not your order");
        return o;
    }

    private JsonObject chatOrder(Map<String, String> p, JsonObject d) {
        JsonObject o = mine(p, d);
        if (!need(p, "passenger").equals(s(o, "passenger"))) throw new Fail(404, "not a passenger of this order");
        return o;
    }

    private JsonObject ticket(Map<String, String> p, JsonObject d) {
        JsonObject t = find(db.getAsJsonArray("tickets"), "id", need(p, "conversation"));
        if (t == null || i(t, "_driver") != i(d, "id")) throw new Fail(404, "no such conversation");
        return t;
    }

    private int addMessage(JsonObject ticket, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("message", text);
        m.addProperty("date", jalali(today) + " " + now());
        m.addProperty("message_type", "send");
        ticket.getAsJsonArray("messages").add(m);
        return ticket.getAsJsonArray("messages").size();
    }

    private void set(JsonObject d, JsonObject r, String key, String value) {
        d.addProperty(key, value);
        r.addProperty(key, value);
    }

    private static JsonObject topic(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            if (id.equals(s(n, "id"))) return n;
            JsonObject found = n.has("childs") ? topic(n.getAsJsonArray("childs"), id) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static JsonObject visible(JsonObject o) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        }
        return v;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, i(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "missing field " + key);
        return v;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static int i(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static String now() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** Gregorian epoch day to a Jalali (Persian calendar) date "yyyy/MM/dd". */
    static String jalali(long epochDay) {
        LocalDate g = LocalDate.ofEpochDay(epochDay);
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = g.getMonthValue() > 2 ? g.getYear() + 1 : g.getYear();
        int days = 355666 + 365 * g.getYear() + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + g.getDayOfMonth() + before[g.getMonthValue() - 1];
        int y = -1595 + 33 * (days / 12053);
        days %= 12053;
        y += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            y += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int m = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int dd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format("%d/%02d/%02d", y, m, dd);
    }
}
