/*
 * The stand-in's polls ("participo") and quiz games ("jogos"): it answers from data/<customer>/polls/polls.xml
 * (sondagens of an area, each with its questions and options) and data/<customer>/polls/evaluations.xml (games of an
 * area, with their flags, questions and options), and keeps each user's answers, so counts, answered state, a game's
 * place and whether a game is still open follow what the app sent.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each user's poll answers and game plays in its three public maps for as long as this
 * object lives, under the key customer + "/" + e-mail, while polls.xml, evaluations.xml and
 * surveys.xml are read again on every call, so edits to those files show on the next call.
 */
public class PollMethods implements StandInServer.Methods {

    private final StandInServer server;
    /** customer/e-mail → poll question id → the option ids answered "on" */
    public final Map<String, Map<String, Set<String>>> answers = new HashMap<>();
    /** customer/e-mail → game question id → the option id sent ("" when none), in arrival order */
    public final Map<String, Map<String, String>> played = new HashMap<>();
    /** customer/e-mail → game question ids sent with giveup "S" */
    public final Map<String, Set<String>> gaveUp = new HashMap<>();

    public PollMethods(StandInServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String customer, String email, Map<String, String> p) throws Exception {
        // StandInServer passes an empty e-mail when useremail is missing, so every such call
        // shares the one key customer + "/".
        String user = customer + "/" + email;
        switch (method) {
            case "loadquizinfo":
                return quizInfo(customer, user, p.getOrDefault("areas", ""));
            case "loadquizlist":
                return quizList(customer, user, p.getOrDefault("areas", ""), p.getOrDefault("mode", ""));
            case "loadquestion":
                return question(customer, p.getOrDefault("id", ""));
            case "saveanswer":
                return saveAnswer(customer, user, p.get("quid"), p.get("optid"), p.get("value"));
            case "getevaluationsbyareas":
                return evaluations(customer, user, p.getOrDefault("areas", ""));
            case "getevaluationquestionswithoptions":
                return evaluationQuestions(customer, user, p.getOrDefault("id", ""));
            case "saveanswerevaluationquestionoption":
                return saveEvaluationAnswer(customer, user, p);
            // Null tells StandInServer that this area does not own the method, so it goes on to
            // the next Methods in its list.
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // polls

    private List<Element> sondagens(String customer) throws Exception {
        // Only direct children named sondagem of the root element count; a missing file throws,
        // and StandInServer's handler turns that into a "NO " reply.
        return children(StandInServer.parse(server.read(customer + "/polls/polls.xml")).getDocumentElement(), "sondagem");
    }

    /** Unanswered questions of the areas' polls: urgent = the recent polls, longrun = the long-running ones. */
    private String quizInfo(String customer, String user, String areas) throws Exception {
        // Counts questions, not polls: a long-running poll with three questions, one of them
        // answered, adds 2 to longrun.
        int urgent = 0, longrun = 0;
        // An empty or blank areas value gives an empty set, so no poll matches and both counts are
        // 0.
        Set<String> area = csv(areas);
        for (Element s : sondagens(customer)) {
            if (!area.contains(text(s, "area"))) continue;
            for (Element q : children(s, "question")) {
                // A question counts as answered once it has an entry in the user's map, even if a
                // later "off" emptied its set.
                if (answered(user).containsKey(text(q, "id"))) continue;
                // Only the exact flag "S" marks a long-running poll; a missing or other value
                // counts as urgent.
                if ("S".equals(text(s, "longrun"))) longrun++;
                else urgent++;
            }
        }
        return StandInServer.ok("<data><urgent>" + urgent + "</urgent><longrun>" + longrun + "</longrun></data>");
    }

    /**
     * Mode TP: every question of the polls of one area (areas = that area's id). MR: the unanswered questions of the
     * recent polls of the user's areas, newest poll first; MA: those of the long-running ones, oldest first.
     */
    private String quizList(String customer, String user, String areas, String mode) throws Exception {
        Set<String> area = csv(areas);
        List<Element> polls = new ArrayList<>();
        for (Element s : sondagens(customer)) {
            if (!area.contains(text(s, "area"))) continue;
            // Any mode other than MR and MA, TP included, keeps both kinds of poll.
            if (mode.equals("MR") && "S".equals(text(s, "longrun"))) continue;
            if (mode.equals("MA") && !"S".equals(text(s, "longrun"))) continue;
            polls.add(s);
        }
        // The dates are compared as text, so they sort by time only when written in a fixed-width
        // form such as yyyy-MM-dd; List.sort is stable, so polls with equal dates keep their file
        // order.
        Comparator<Element> byDate = Comparator.comparing(s -> text(s, "date"));
        // TP keeps the file order; MR puts the newest first, and MA or any other mode puts the
        // oldest first.
        if (!mode.equals("TP")) polls.sort(mode.equals("MR") ? byDate.reversed() : byDate);
        Map<String, String> areaTitles = areaTitles(customer);
        StringBuilder b = new StringBuilder("<data><questions>");
        for (Element s : polls) {
            for (Element q : children(s, "question")) {
                // TP lists questions whether or not they were answered.
                if (!mode.equals("TP") && answered(user).containsKey(text(q, "id"))) continue;
                // An area id missing from surveys.xml gives a null title, which tag writes as an
                // empty element.
                b.append("<question>").append(tag("id", text(q, "id"))).append(tag("title", text(q, "title")))
                        .append(tag("description", text(q, "description"))).append(tag("area", areaTitles.get(text(s, "area"))))
                        .append(tag("sondagem", text(s, "title"))).append(tag("sondagemid", text(s, "id"))).append("</question>");
            }
        }
        return StandInServer.ok(b.append("</questions></data>").toString());
    }

    /**
     * Returns the first question with this id across all polls, and ignores the areas.
     */
    private String question(String customer, String id) throws Exception {
        Map<String, String> areaTitles = areaTitles(customer);
        for (Element s : sondagens(customer)) {
            for (Element q : children(s, "question")) {
                if (!text(q, "id").equals(id)) continue;
                StringBuilder b = new StringBuilder("<data><question>");
                for (String t : Arrays.asList("id", "title", "description", "type")) b.append(tag(t, text(q, t)));
                b.append(tag("area", areaTitles.get(text(s, "area")))).append(tag("sondagem", text(s, "title")));
                // Copies the question's first <options> element whole, children included; a
                // question without one throws, and the caller's handler turns that into a "NO "
                // reply.
                b.append(StandInServer.write(children(q, "options").get(0)));
                return StandInServer.ok(b.append("</question></data>").toString());
            }
        }
        return "NO question " + id;
    }

    /** value "on" adds the option to the user's answer (a single-choice question keeps only it), "off" takes it out. */
    private String saveAnswer(String customer, String user, String quid, String optid, String value) throws Exception {
        // The question id is searched across every poll of the customer; a null or unknown quid
        // gives "NO question".
        for (Element s : sondagens(customer)) {
            for (Element q : children(s, "question")) {
                if (!text(q, "id").equals(quid)) continue;
                // The entry is created even for "off", which is what makes the question count as
                // answered from then on.
                Set<String> chosen = answered(user).computeIfAbsent(quid, k -> new LinkedHashSet<>());
                if ("on".equals(value)) {
                    // Single choice: with {a} kept, "on" for b leaves {b}; any other type keeps
                    // both, as {a, b}.
                    if ("S".equals(text(q, "type"))) chosen.clear();
                    chosen.add(optid);
                } else {
                    // Any value other than "on", null included, removes the option; removing one
                    // that was not there changes nothing.
                    chosen.remove(optid);
                }
                return StandInServer.ok("<data>" + quid + "</data>");
            }
        }
        return "NO question " + quid;
    }

    /**
     * Creates the user's map on first use; callers write into the returned map, which is the one
     * stored in answers.
     */
    private Map<String, Set<String>> answered(String user) {
        return answers.computeIfAbsent(user, k -> new HashMap<>());
    }

    // ---------------------------------------------------------------------------------------------
    // quiz games

    private List<Element> games(String customer) throws Exception {
        // Only direct children named evaluation of the root count as games.
        return children(StandInServer.parse(server.read(customer + "/polls/evaluations.xml")).getDocumentElement(), "evaluation");
    }

    /**
     * The games of the areas, with their flags from the data, except that a game all of whose questions the user
     * answered is no longer available (unless repeatable), and a game left half-way names its next question when it
     * allows continuing.
     */
    private String evaluations(String customer, String user, String areas) throws Exception {
        Set<String> area = csv(areas);
        StringBuilder b = new StringBuilder("<data><evaluations>");
        for (Element e : games(customer)) {
            if (!area.contains(text(e, "areaid"))) continue;
            List<Element> questions = children(children(e, "questions").get(0), "question");
            String next = "";
            // Example: questions q1, q2, q3 with only q2 played give done 1 and next q1, the first
            // unplayed question in file order.
            int done = 0;
            for (Element q : questions) {
                if (played(user).containsKey(text(q, "id"))) done++;
                else if (next.isEmpty()) next = text(q, "id");
            }
            // A game with no questions has done 0 equal to size 0, so it counts as finished and is
            // sent as not available.
            boolean finished = done == questions.size();
            b.append("<evaluation>");
            // Copies the game's element children in file order, leaving out <questions>; text
            // nodes between them are dropped.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element) || n.getNodeName().equals("questions")) continue;
                if (n.getNodeName().equals("available")) {
                    // Only the <available> element that the data has is rewritten; a game without
                    // one gets none.
                    b.append(tag("available", "S".equals(text(e, "available")) && !finished ? "S" : "N"));
                } else {
                    b.append(StandInServer.write(n));
                }
            }
            // The next question is named only when continuing is allowed and the game is started
            // but not finished; otherwise the element is empty.
            b.append(tag("nextevaluationquestionid", "S".equals(text(e, "allowcontinue")) && done > 0 && !finished ? next : ""));
            b.append("</evaluation>");
        }
        return StandInServer.ok(b.append("</evaluations></data>").toString());
    }

    /** The game's questions, each marked with whether the user answered it and which option the user chose. */
    private String evaluationQuestions(String customer, String user, String id) throws Exception {
        for (Element e : games(customer)) {
            if (!text(e, "id").equals(id)) continue;
            StringBuilder b = new StringBuilder("<data>").append(tag("areaid", text(e, "areaid")))
                    .append(tag("evaluationid", id)).append("<questions>");
            // Each game must have a <questions> element and each question an <options> element;
            // get(0) throws otherwise.
            for (Element q : children(children(e, "questions").get(0), "question")) {
                String chosen = played(user).get(text(q, "id"));
                b.append("<question>");
                for (String t : Arrays.asList("id", "title", "description", "timelimit", "difficulty")) b.append(tag(t, text(q, t)));
                b.append(tag("isanswered", chosen != null ? "S" : "N")).append("<options>");
                for (Element o : children(children(q, "options").get(0), "option")) {
                    // NULL means not answered, S the chosen option and N the rest; a play saved
                    // with no option ("") marks the question answered with every option N.
                    String checked = chosen == null ? "NULL" : chosen.equals(text(o, "id")) ? "S" : "N";
                    b.append("<option>").append(tag("id", text(o, "id"))).append(tag("title", text(o, "title")))
                            .append(tag("accepted", text(o, "accepted"))).append(tag("checked", checked)).append("</option>");
                }
                b.append("</options></question>");
            }
            return StandInServer.ok(b.append("</questions></data>").toString());
        }
        return "NO evaluation " + id;
    }

    /** Keeps the option sent for the question (the last one wins, so a repeatable game can be played again). */
    private String saveEvaluationAnswer(String customer, String user, Map<String, String> p) throws Exception {
        // Searches every game's questions for this id, whatever game id is sent.
        String qid = p.getOrDefault("evaluationquestionid", "");
        for (Element e : games(customer)) {
            for (Element q : children(children(e, "questions").get(0), "question")) {
                if (!text(q, "id").equals(qid)) continue;
                String option = p.getOrDefault("evaluationquestionoptionid", "");
                boolean right = false;
                for (Element o : children(children(q, "options").get(0), "option")) {
                    // True only when the sent option exists among the question's options and has
                    // accepted "S"; an empty option id is never right.
                    right |= text(o, "id").equals(option) && "S".equals(text(o, "accepted"));
                }
                // Removing first moves the question to the end of the LinkedHashMap, since a put
                // on an existing key keeps its old place; so arrival order follows the latest
                // play.
                played(user).remove(qid);
                played(user).put(qid, option);
                // Giving up still saves the option, so the question counts as played.
                if ("S".equals(p.get("giveup"))) gaveUp.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(qid);
                return StandInServer.ok("<data><correct>" + (right ? "S" : "N") + "</correct></data>");
            }
        }
        return "NO question " + qid;
    }

    private Map<String, String> played(String user) {
        // LinkedHashMap keeps the questions in the order they were last played.
        return played.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private Map<String, String> areaTitles(String customer) throws Exception {
        Map<String, String> titles = new HashMap<>();
        // Takes <area> elements at any depth of surveys.xml; with two areas of one id, the later
        // title wins.
        Document doc = StandInServer.parse(server.read(customer + "/surveys.xml"));
        NodeList areas = doc.getElementsByTagName("area");
        for (int i = 0; i < areas.getLength(); i++) {
            titles.put(text((Element) areas.item(i), "id"), text((Element) areas.item(i), "title"));
        }
        return titles;
    }

    private static Set<String> csv(String list) {
        Set<String> out = new LinkedHashSet<>();
        // Example: " 1, ,2" gives {1, 2}; blank items are dropped and the rest trimmed.
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /**
     * Only direct children match, unlike getElementsByTagName, which also finds deeper
     * descendants.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) out.add((Element) n);
        }
        return out;
    }

    private static String text(Element parent, String name) {
        List<Element> found = children(parent, name);
        // The first such child's trimmed text, or "" when there is none.
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    private static String tag(String name, String value) {
        // Escapes & and < only, & first so the &lt; it adds is not escaped again: "a<b&c" becomes
        // "a&lt;b&amp;c".
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }
}
