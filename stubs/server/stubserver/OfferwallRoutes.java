/*
 * Stand-in for the offer-wall and surveys SDK's ad service (an ad service that can't be had):
 * the endpoints that the SDK's classes call, answered from an in-memory store of publisher apps,
 * offers, users with their clicks and credits, surveys whose pages lead on by the answers given,
 * and the reports, events, impressions and error logs received. The advertiser's side is the
 * offer URL (/api/conversion), which completes the user's click and credits the offer.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

public final class OfferwallRoutes implements StubServer.Routes {

    /** One offer of the catalog. */
    public static final class Offer {
        final long id;
        final String name, callToAction, videoUrl;
        final double payout, amount;

        Offer(long id, String name, String callToAction, double payout, double amount, String videoUrl) {
            this.id = id;
            this.name = name;
            this.callToAction = callToAction;
            this.payout = payout;
            this.amount = amount;
            this.videoUrl = videoUrl;
        }
    }

    /** One click of a user on an offer. */
    public static final class Click {
        public final Offer offer;
        public final String secToken;
        public String status = "clicked";
        public Date time = new Date();

        public Click(Offer offer, String secToken) {
            this.offer = offer;
            this.secToken = secToken;
        }
    }

    /** A question of a survey page: answerType 1 numeric, 2 text, 3 multi, 4 single choice. */
    static final class Question {
        final String id, text;
        final int type;
        final String[] answers;

        Question(String id, String text, int type, String... answers) {
            this.id = id;
            this.text = text;
            this.type = type;
            this.answers = answers;
        }
    }

    /** A page of questions; next picks the following page id, COMPLETE or SCREEN_OUT from the answers. */
    static final class Page {
        final String id;
        final String[] intro;
        final List<Question> questions;
        final Function<Map<String, List<String>>, String> next;

        Page(String id, String[] intro, Function<Map<String, List<String>>, String> next, Question... questions) {
            this.id = id;
            this.intro = intro;
            this.next = next;
            this.questions = Arrays.asList(questions);
        }
    }

    static final class Survey {
        final String id, name, desc, payout, redirectUrl;
        final Map<String, Page> pages = new LinkedHashMap<>();

        Survey(String id, String name, String desc, String payout, String redirectUrl, Page... pages) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.payout = payout;
            this.redirectUrl = redirectUrl;
            for (Page page : pages) this.pages.put(page.id, page);
        }
    }

    public static final class User {
        public double total;
        public double newAmount;
        public final List<Click> clicks = new ArrayList<>();
        public final List<String> doneSurveys = new ArrayList<>();
        String survey, page;
    }

    static final String COMPLETE = "complete", SCREEN_OUT = "screen_out", CURRENCY = "Coins";

    public final Map<String, String> apps = new LinkedHashMap<>();
    public final Map<Long, Offer> offers = new LinkedHashMap<>();
    public final Map<String, Survey> surveys = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Kept reports, events, impressions and error logs, one map of fields each. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> events = new ArrayList<>();
    public final List<Map<String, String>> impressions = new ArrayList<>();
    public final List<Map<String, String>> errorLogs = new ArrayList<>();
    /** The paths requested, in order. */
    public final List<String> calls = new ArrayList<>();
    /** The routes of the server started last (its store starts empty). */
    public static OfferwallRoutes current;
    private String origin;
    private int tokens;

    public OfferwallRoutes() {
        for (Offer offer : new Offer[]{
                new Offer(7, "Puzzle Quest", "Install and reach level 5", 0.5, 100, ""),
                new Offer(8, "Movie trailer", "Watch the trailer to the end", 0.05, 20, "https://video.example/trailer.mp4"),
                new Offer(9, "News Daily", "Create a free account", 1.2, 250, "")}) {
            offers.put(offer.id, offer);
        }
        String[] qualify = {"Thanks, you qualify!", "You qualify", "A few more questions about you.", "About one minute"};
        surveys.put("101", new Survey("101", "Lifestyle survey", "Tell us about your daily habits", "50", null,
                new Page("p1", null, a -> Integer.parseInt(a.get("age").get(0)) < 18 ? SCREEN_OUT
                        : a.get("car").contains("c1") ? "car" : "commute",
                        new Question("age", "How old are you?", 1),
                        new Question("car", "Do you own a car?", 4, "c1", "Yes", "c2", "No")),
                new Page("car", qualify, a -> COMPLETE,
                        new Question("kinds", "Which kinds of car have you owned?", 3, "k1", "Compact", "k2", "Sedan", "k3", "SUV"),
                        new Question("model", "Which car do you drive now?", 2)),
                new Page("commute", qualify, a -> COMPLETE,
                        new Question("commute", "How do you get to work?", 2))));
        surveys.put("102", new Survey("102", "Quick poll", "Two questions about your drinks", "10", null,
                new Page("p1", null, a -> COMPLETE,
                        new Question("drink", "Tea or coffee?", 4, "t1", "Tea", "t2", "Coffee"),
                        new Question("why", "Why?", 2))));
        surveys.put("103", new Survey("103", "Partner survey", "A longer survey on our partner's site", "80",
                "https://partner-surveys.example/s/103"));
    }

    @Override
    public synchronized void register(StubServer server) {
        current = this;
        origin = server.origin();
        for (List<?> list : Arrays.asList(reports, events, impressions, errorLogs, calls)) list.clear();
        apps.clear();
        users.clear();
        route(server, "/api/app_init", this::appInit);
        route(server, "/api/usertotals", this::userTotals);
        route(server, "/api/offers_count", r -> offers(r, true));
        route(server, "/api/offers", r -> offers(r, false));
        route(server, "/api/userinfo", this::userInfo);
        route(server, "/api/missing", this::missing);
        route(server, "/api/log_event", this::logEvent);
        route(server, "/api/register_impression", this::impression);
        route(server, "/api/conversion", this::conversion);
        route(server, "/surveys_api/v1/get_surveys", this::getSurveys);
        route(server, "/surveys_api/v1/set_answers", this::setAnswers);
        route(server, "/surveys_api/v1/log_error", this::logError);
    }

    private void route(StubServer server, String path, StubServer.Handler handler) {
        server.route(path, r -> {
            synchronized (this) {
                calls.add(path);
            }
            return handler.handle(r);
        });
    }

    public synchronized int count(String path) {
        return (int) calls.stream().filter(path::equals).count();
    }

    private static StubServer.Response json(Object json) {
        return StubServer.Response.json(json.toString());
    }

    private static StubServer.Response error(String text) throws JSONException {
        return json(new JSONObject().put("error_desc", text));
    }

    /** Registers an app on its first request; afterwards its secret key must match. */
    private synchronized String checkApp(String appId, String secretKey) {
        if (appId == null || appId.isEmpty() || secretKey == null || secretKey.isEmpty()) return "Missing app id or secret key";
        String known = apps.putIfAbsent(appId, secretKey);
        return known == null || known.equals(secretKey) ? null : "Invalid secret key for app " + appId;
    }

    public synchronized User user(String userId) {
        return users.computeIfAbsent(userId, id -> new User());
    }

    private StubServer.Response appInit(StubServer.Request r) throws JSONException {
        String problem = checkApp(r.param("appid"), r.param("secretkey"));
        String tool = r.param("monetization_tool");
        if (problem == null && (tool == null || !tool.matches("[1-4]"))) problem = "Unknown monetization tool";
        return problem == null ? json(new JSONObject().put("status", "Success"))
                : json(new JSONObject().put("status", "Failed").put("error_desc", problem));
    }

    private StubServer.Response userTotals(StubServer.Request r) throws JSONException {
        String problem = checkApp(r.param("appid"), r.param("secretkey"));
        if (problem != null) return error(problem);
        User user = user(r.param("USER_ID"));
        JSONObject totals;
        synchronized (this) {
            totals = new JSONObject().put("new_amount", user.newAmount).put("total_amount", user.total);
            user.newAmount = 0;
        }
        return json(new JSONObject().put("response", new JSONObject().put("results", new JSONArray().put(totals))));
    }

    /** The offers that the user hasn't completed; count only (videos only when asked) or the list. */
    private StubServer.Response offers(StubServer.Request r, boolean countOnly) throws JSONException {
        String problem = checkApp(r.param("appid"), r.param("secretkey"));
        if (problem != null) return error(problem);
        String userId = r.param("USER_ID");
        User user = user(userId);
        boolean videoOnly = "1".equals(r.param("ShowRewardedVideoOnly"));
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (Offer offer : offers.values()) {
                boolean done = user.clicks.stream().anyMatch(c -> c.offer == offer && c.status.equals("completed"));
                if (done || videoOnly && offer.videoUrl.isEmpty()) continue;
                list.put(new JSONObject().put("offer_id", offer.id).put("offer_name", offer.name)
                        .put("offer_desc", offer.callToAction).put("call_to_action", offer.callToAction)
                        .put("payout", offer.payout).put("amount", offer.amount).put("image_url", "")
                        .put("offer_url", origin + "/api/conversion?offer_id=" + offer.id + "&USER_ID=" + userId)
                        .put("preview_url", "").put("countries", new JSONArray()).put("platform", "mobile")
                        .put("device", "android").put("video_url", offer.videoUrl).put("CPV_auto_redirect", 0)
                        .put("rv_auto_redirect", offer.videoUrl.isEmpty() ? 0 : 1).put("banner_url", "")
                        .put("category", new JSONObject().put(offer.videoUrl.isEmpty() ? "12" : "14",
                                offer.videoUrl.isEmpty() ? "Apps" : "Videos")));
            }
        }
        JSONObject response = new JSONObject().put("currency_name", CURRENCY).put("offers_count", list.length());
        if (!countOnly) response.put("offers", list);
        return json(new JSONObject().put("response", response));
    }

    public static String timestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private StubServer.Response userInfo(StubServer.Request r) throws JSONException {
        String problem = checkApp(r.param("appid"), r.param("secretkey"));
        if (problem != null) return error(problem);
        User user = user(r.param("USER_ID"));
        JSONArray results = new JSONArray();
        synchronized (this) {
            for (Click click : user.clicks) {
                results.put(new JSONObject().put("offer_id", click.offer.id).put("offer_name", click.offer.name)
                        .put("click_status", click.status).put("default_payout", click.offer.payout)
                        .put("amount", click.offer.amount).put("timestamp", timestamp(click.time))
                        .put("sec_token", click.secToken));
            }
        }
        return json(new JSONObject().put("response", new JSONObject().put("currency_name", CURRENCY).put("results", results)));
    }

    /** A click is recorded from the wall's "click" event. */
    private StubServer.Response logEvent(StubServer.Request r) throws JSONException {
        Map<String, String> event = new LinkedHashMap<>(r.form);
        synchronized (this) {
            events.add(event);
        }
        if (!"click".equals(event.get("event_name"))) return json(new JSONObject());
        Offer offer = offers.get(Long.parseLong(event.getOrDefault("offer_id", "-1")));
        if (offer == null) return error("Unknown offer");
        synchronized (this) {
            user(event.get("pub_user_id")).clicks.add(new Click(offer, "t" + (++tokens)));
        }
        return json(new JSONObject());
    }

    private StubServer.Response impression(StubServer.Request r) throws JSONException {
        synchronized (this) {
            impressions.add(new LinkedHashMap<>(r.query));
        }
        return json(new JSONObject().put("status", "success"));
    }

    /** The advertiser's side: the offer is done, so the user's click is completed and credited. */
    private StubServer.Response conversion(StubServer.Request r) {
        Offer offer = offers.get(Long.parseLong(r.param("offer_id")));
        User user = user(r.param("USER_ID"));
        synchronized (this) {
            Click click = null;
            for (Click c : user.clicks) if (c.offer == offer && c.status.equals("clicked")) click = c;
            if (click == null) user.clicks.add(click = new Click(offer, "t" + (++tokens)));
            click.status = "completed";
            user.total += offer.amount;
            user.newAmount += offer.amount;
        }
        return StubServer.Response.text(200, "text/html", "<html><body>" + offer.name + ": done</body></html>");
    }

    /** Parts of a multipart/form-data body: field name to text, files counted under name#files. */
    static Map<String, String> multipart(StubServer.Request r) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                fields.merge(name.group(1) + "#files", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A missing-offer report for one of the user's clicks, kept; the click goes under review. */
    private StubServer.Response missing(StubServer.Request r) throws JSONException {
        Map<String, String> report = multipart(r);
        String email = report.getOrDefault("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Please enter a valid e-mail address.");
        if (report.getOrDefault("description", "").isEmpty()) return error("Please describe what happened.");
        synchronized (this) {
            User user = users.get(report.get("username"));
            Click click = null;
            if (user != null) for (Click c : user.clicks) if (c.secToken.equals(report.get("wU"))) click = c;
            if (click == null || !String.valueOf(click.offer.id).equals(report.get("offer_id"))) {
                return error("We found no click on this offer.");
            }
            click.status = "under review";
            reports.add(report);
            return error("Thank you! Your report on " + click.offer.name + " was received.");
        }
    }

    private StubServer.Response logError(StubServer.Request r) throws JSONException {
        Map<String, String> log = multipart(r);
        log.putAll(r.query);
        synchronized (this) {
            errorLogs.add(log);
        }
        return json(new JSONObject().put("status", "success"));
    }

    private JSONObject surveyList(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Survey survey : surveys.values()) {
            if (user.doneSurveys.contains(survey.id)) continue;
            list.put(new JSONObject().put("offer_id", survey.id).put("offer_name", survey.name)
                    .put("offer_desc", survey.desc).put("payout", survey.payout));
        }
        return new JSONObject().put("surveys", list).put("currency", CURRENCY).put("default_icon", "");
    }

    private static JSONObject page(Page page, boolean withIntro) throws JSONException {
        JSONArray questions = new JSONArray();
        for (Question q : page.questions) {
            JSONObject question = new JSONObject().put("questionId", q.id).put("questionText", q.text).put("answerType", q.type);
            if (q.answers.length > 0) {
                JSONArray answers = new JSONArray();
                for (int i = 0; i < q.answers.length; i += 2) {
                    answers.put(new JSONObject().put("answerId", q.answers[i]).put("answerText", q.answers[i + 1]));
                }
                question.put("answer", answers);
            }
            questions.put(question);
        }
        JSONObject reply = new JSONObject().put("questions", questions);
        if (withIntro && page.intro != null) {
            reply.put("intro", new JSONObject().put("entry_text", page.intro[0]).put("entry_title", page.intro[1])
                    .put("entry_body", page.intro[2]).put("entry_footer", page.intro[3]));
        }
        return reply;
    }

    /** The user's surveys, or the start of one (its first page, or its partner's page). */
    private StubServer.Response getSurveys(StubServer.Request r) throws JSONException {
        String problem = checkApp(r.param("appid"), r.param("secretkey"));
        if (problem != null) return error(problem);
        User user = user(r.param("USER_ID"));
        String offerId = r.param("offerid");
        synchronized (this) {
            if (offerId == null) return json(surveyList(user));
            Survey survey = surveys.get(offerId);
            if (survey == null || user.doneSurveys.contains(offerId)) return error("This survey is no longer available.");
            if (survey.redirectUrl != null) {
                return json(new JSONObject().put("redirect_url", survey.redirectUrl + "?uid=" + r.param("USER_ID")));
            }
            user.survey = survey.id;
            user.page = survey.pages.keySet().iterator().next();
            return json(page(survey.pages.get(user.page), false));
        }
    }

    /** Checks the answers of the user's current page and leads on: next page, credit, or screen-out. */
    private StubServer.Response setAnswers(StubServer.Request r) throws JSONException {
        String problem = checkApp(r.param("appid"), r.param("secretkey"));
        if (problem != null) return error(problem);
        User user = user(r.param("USER_ID"));
        JSONObject data = new JSONObject(multipart(r).getOrDefault("data", "{}"));
        synchronized (this) {
            String surveyId = r.param("offer_id") != null ? r.param("offer_id") : user.survey;
            Survey survey = surveys.get(surveyId);
            if (survey == null || !surveyId.equals(user.survey)) return error("No survey in progress.");
            Page page = survey.pages.get(user.page);
            Map<String, List<String>> answers = new LinkedHashMap<>();
            for (Question q : page.questions) {
                JSONArray given = data.optJSONArray(q.id);
                List<String> values = new ArrayList<>();
                for (int i = 0; given != null && i < given.length(); i++) values.add(given.getString(i));
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < q.answers.length; i += 2) ids.add(q.answers[i]);
                boolean valid = !values.isEmpty() && !values.get(0).isEmpty()
                        && (q.type != 1 || values.get(0).matches("\\d+"))
                        && (q.type < 3 || ids.containsAll(values)) && (q.type != 4 || values.size() == 1);
                if (!valid) return error("Please answer: " + q.text);
                answers.put(q.id, values);
            }
            String next = page.next.apply(answers);
            if (next.equals(SCREEN_OUT) || next.equals(COMPLETE)) {
                user.survey = null;
                user.doneSurveys.add(survey.id);
                if (next.equals(SCREEN_OUT)) {
                    return json(new JSONObject().put("status", "Success")
                            .put("error", new JSONObject().put("message", "Sorry, you don't qualify for this survey.")));
                }
                double payout = Double.parseDouble(survey.payout);
                user.total += payout;
                user.newAmount += payout;
                return json(surveyList(user));
            }
            user.page = next;
            return json(page(survey.pages.get(next), true));
        }
    }
}
