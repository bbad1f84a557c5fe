/*
 * Wraps each server operation of the app in a static call that builds a DeskManConnector for one
 * server address, runs a single request and turns the returned ReturnInfo into an ok flag and a
 * message string. Apart from sendOcorrencia, which runs on the caller's thread, each public call
 * starts its own Thread. Except for giveUpConstest, each of these threads ends by calling CommCall
 * on the given ICommFeedback with a fixed mode string, so results arrive on a background thread
 * and in no set order between calls. The calls built on getDataFromServer, plus getServerData, key
 * a CachedData entry on the mode and request parameters. They store each good reply there and fall
 * back to it when the network is down, the reply fails or the request throws. The other calls have
 * no cache and report failure as ok false with a fixed text, the exception message or the server
 * reply.
 */
package com.belmelia.comunidade.connect;

import android.content.Context;

import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.cache.CachedData;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.GeoJson.ServappRequest;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.utils.NetworkUtils;
import com.belmelia.comunidade.utils.PreferencesUtil;

/**
 * Holds no fields; every call builds its own DeskManConnector, so calls share no connector state
 * and can run at the same time.
 */
public class DataComm {

    /**
     * Lets getDataFromServer run a different connector request while sharing one network check,
     * cache and error path; each caller passes an anonymous implementation that captures its own
     * final arguments.
     */
    private interface myLocalLoader {
        /**
         * Gets the connector built for the chosen server and returns its ReturnInfo; any exception
         * it throws is caught in getDataFromServer and leads to the cache fallback, with "Server
         * Offline" when nothing is cached.
         */
        public ReturnInfo execute(DeskManConnector disp) throws Exception;
    }

    /**
     * Sends a new request on the calling thread and reports to no listener; the DBHelper update on
     * success is its only visible effect.
     */
    public static void sendOcorrencia(final Context c, final long waitId, final long module, final String customer, final String subject, final String description, final String category, final double lat, final double lon, final long localId) {
        // Uses App.getServer() for the address, as most calls here do.
        DeskManConnector disp = new DeskManConnector(App.getServer());
        try
        {
            // Subject, description, category, module and the coordinates are passed to the
            // connector as given.
            ReturnInfo result = disp.CreateRequest(subject, description, category, module, lat, lon);
            // Both checks are needed: an unsent result or any reply not starting with "OK" skips
            // the update, so only an accepted request gets a server code.
            if (!result.isUnsent() && result.getOriginal().startsWith("OK"))
            {
                // Drops "OK" and the one character after it, so a reply of "OK|4521" yields the
                // code "4521"; a bare two-character "OK" makes substring throw, which lands in the
                // catch below.
                String code = result.getOriginal().substring(3);
                // Hands waitId and the server code to DBHelper.updateRequest.
                DBHelper.get().updateRequest(waitId, code);
            }
        }
        catch (Exception e)
        {
            // Errors are printed and not rethrown, so the caller gets no signal that the send
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * Same offline and cache fallback as getDataFromServer, but the request is only built when
     * mode is "customerquizes"; any other mode ends in the cache fallback.
     */
    public static void getServerData(ICommFeedback hand, final String mode, final String customer, final String home) {
        // The copy is final so the anonymous Thread can capture it; the same pattern repeats in
        // the methods below.
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                // The key is only (mode, customer), so every call with those two values reads and
                // writes the same cache entry.
                CachedData data = new CachedData(mode, customer);
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                // When offline no request is made and a cached copy, if present, is returned with
                // ok true, so the listener cannot tell fresh data from stored data by the flag
                // alone.
                if (!NetworkUtils.networkAvailable()) {
                    message = data.readData();
                    ok = data.isLoaded();
                    if (!data.isLoaded()) {
                        message = "Sem Ligação à Internet";
                    }
                } else {
                    try {
                        ReturnInfo result = null;
                        if ("customerquizes".equals(mode)) {
                            result = disp.CustomerQuizes(customer);
                        }
                        // Only a reply the connector marks ok is stored; a failed reply falls back
                        // to the cache without overwriting it, so one bad answer does not erase
                        // the last good one.
                        if (result.isOk()) {
                            message = result.getOriginal().substring(3);
                            data.writeData(message);
                            ok = result.isOk();
                            if (!result.isOk()) {
                                message = result.getOriginal();
                            }
                        } else {
                            message = data.readData();
                            ok = data.isLoaded();
                            if (!data.isLoaded()) {
                                message = "Dados não recebidos";
                            }
                        }
                    } catch (Exception e) {
                        message = data.readData();
                        ok = data.isLoaded();
                        if (!data.isLoaded()) {
                            message = "Server Offline";
                        }
                    }
                }
                // Runs on the worker thread; a listener that updates views must post that work to
                // the Android main thread itself.
                fHand.CommCall(mode, ok, message);
            }
        }).start();
    }

    /**
     * Asks the app server for customer data and reports it under "customerinfo", with no cache and
     * no network check beforehand.
     */
    public static void getCustomerInfo(ICommFeedback hand, final String customer, final String configInfo) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.CustomerInfo(customer, configInfo);
                    // An unsent result is reported as ok false with the fixed text "Dados não
                    // recebidos".
                    if (!result.isUnsent()) {
                        ok = result.isOk();
                        // The prefix is cut whether or not the reply is ok, unlike saveAnswer,
                        // which sends the full reply on failure; a reply shorter than three
                        // characters throws here and ends in the catch.
                        message = result.getOriginal().substring(3);
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    // The exception text becomes the message, so it is null when the exception
                    // carries no message.
                    message = ex.getMessage();
                }
                fHand.CommCall("customerinfo", ok, message);
            }
        }).start();
    }

    /**
     * Takes the server address from the caller rather than App.getServer(), so the config can come
     * from any address the caller chooses.
     */
    public static void getConfigInfo(ICommFeedback hand, final String server, final String customer) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(server);
                try {
                    ReturnInfo result = disp.ConfigInfo(customer);
                    if (!result.isUnsent()) {
                        ok = result.isOk();
                        message = result.getOriginal().substring(3);
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = ex.getMessage();
                }
                fHand.CommCall("configinfo", ok, message);
            }
        }).start();
    }

    /**
     * Same flow as getCustomerInfo against App.getServer(), reported under "getrequeststype".
     */
    public static void getRequestsType(ICommFeedback hand, final String requestType) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.getRequestsType(requestType);
                    if (!result.isUnsent()) {
                        ok = result.isOk();
                        message = result.getOriginal().substring(3);
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = ex.getMessage();
                }
                fHand.CommCall("getrequeststype", ok, message);
            }
        }).start();
    }

    /**
     * Talks to the configuration server stored in preferences instead of App.getServer(), and
     * passes the whole reply, status prefix included, to the listener under "servapp".
     */
    public static void getServers(ICommFeedback hand, final ServappRequest request) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(PreferencesUtil.getConfigServer(App.getAppContext()));
                try {
                    ReturnInfo result = disp.getServer(request);
                    if (!result.isUnsent()) {
                        ok = result.isOk();
                        // No substring here, so a short reply cannot throw, and the listener
                        // receives the prefix along with the payload.
                        message = result.getOriginal();
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = ex.getMessage();
                }
                fHand.CommCall("servapp", ok, message);
            }
        }).start();
    }

    /**
     * Same flow as getServers against the configuration server, reported as "hierarchy".
     */
    public static void getHierarchy(ICommFeedback hand, final ServappRequest request) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(PreferencesUtil.getConfigServer(App.getAppContext()));
                try {
                    ReturnInfo result = disp.getHierarchy(request);
                    if (!result.isUnsent()) {
                        ok = result.isOk();
                        message = result.getOriginal();
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = ex.getMessage();
                }
                fHand.CommCall("hierarchy", ok, message);
            }
        }).start();
    }

    /**
     * Calls sendConfigInfo on the configuration server and reports under "appreg"; like getServers
     * it keeps the full reply.
     */
    public static void sendAppReg(ICommFeedback hand) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(PreferencesUtil.getConfigServer(App.getAppContext()));
                try {
                    ReturnInfo result = disp.sendConfigInfo();
                    if (!result.isUnsent()) {
                        ok = result.isOk();
                        message = result.getOriginal();
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = ex.getMessage();
                }
                fHand.CommCall("appreg", ok, message);
            }
        }).start();
    }

    /**
     * Cached under ("customersplash", customer, customerId) and reported as "customersplash".
     */
    public static void getCustomerSplash(ICommFeedback hand, final String customer, final String customerId) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                // Concatenation with "" leaves a String unchanged, but a null customerId becomes
                // the text "null" in both the request and the cache key.
                return disp.CustomerSplash(customer, "" + customerId);
            }
        }, "customersplash", customer, "" + customerId);
    }

    /**
     * Cached under ("loadareas", customer), so an offline call shows the last areas fetched for
     * that customer.
     */
    public static void getCustomerAreas(ICommFeedback hand, final String customer) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.GetAreas(customer);
            }
        }, "loadareas", customer);
    }

    public static void getQuizInfo(ICommFeedback hand, final String customer) {
        // Read on the calling thread before the worker starts; it is sent as the request's second
        // argument and is part of the cache key, so each stored preference value gets its own
        // cache entry.
        final String lastUpdate = PreferencesUtil.getInterestsFiltered(App.getAppContext());
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadQuizInfo(customer, lastUpdate);
            }
        }, "loadquizinfo", customer, lastUpdate);
    }

    public static void getQuizOpenedInfo(ICommFeedback hand, final String customer) {
        // Same preference value as getQuizInfo; the two calls share it but keep separate cache
        // entries because their modes differ.
        final String lastUpdate = PreferencesUtil.getInterestsFiltered(App.getAppContext());
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadQuizOpenedInfo(customer, lastUpdate);
            }
        }, "loadquizopenedinfo", customer, lastUpdate);
    }

    public static void getQuizList(ICommFeedback hand, final String customer, final String mode) {
        // Adding mode to the key lets ("loadquizlist", customer, lastUpdate, mode) keep lists
        // requested in different modes apart.
        final String lastUpdate = PreferencesUtil.getInterestsFiltered(App.getAppContext());
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadQuizList(customer, lastUpdate, mode);
            }
        }, "loadquizlist", customer, lastUpdate, mode);
    }

    /**
     * Connects to the server passed in (local); copy is used both for the request and as the cache
     * key after "getconsent".
     */
    public static void getPolicy(ICommFeedback hand, final String local, final String copy) {
        getDataFromServer(hand, local, new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.getCustomerPolicy(copy);
            }
        }, "getconsent", copy);
    }

    /**
     * Shares the "loadquizlist" mode and key layout with getQuizList, with the category in the
     * second slot and "TP" last; for cat 7 the key is ("loadquizlist", customer, "7", "TP"). The
     * listener gets "loadquizlist" from both methods, so the mode alone does not say which one
     * answered.
     */
    public static void getQuizListByCategory(ICommFeedback hand, final String customer, final Long cat) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                // A null cat becomes "null" through String.valueOf rather than throwing.
                return disp.LoadQuizList(customer, "" + String.valueOf(cat), "TP");
            }
        }, "loadquizlist", customer, "" + cat, "TP");
    }

    /**
     * Cached per question under ("loadquestion", customer, question).
     */
    public static void getQuestion(ICommFeedback hand, final String customer, final String question) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadQuestion(customer, question);
            }
        }, "loadquestion", customer, question);
    }

    /**
     * Sends one answer with no cache and reports under "saveanswer"; a failure is never covered by
     * stored data.
     */
    public static void saveAnswer(ICommFeedback hand, final String customer, final String questionId, final String optionId, final String value) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.SaveAnswer(customer, questionId, optionId, value);
                    if (!result.isUnsent()) {
                        // Strips the status prefix for the success case; a reply shorter than
                        // three characters throws and is reported as "Server Offline".
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        // On a failed reply the full text, prefix included, replaces the stripped
                        // one so the listener sees the server's own status.
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    // Any exception, whether a connection error or a too-short reply, becomes this
                    // one text, and the exception itself is discarded.
                    message = "Server Offline";
                }
                fHand.CommCall("saveanswer", ok, message);
            }
        }).start();
    }

    /**
     * Same flow as saveAnswer using SaveAnswerContest, reported under "saveanswercontest".
     */
    public static void saveAnswerConstest(ICommFeedback hand, final String customer, final String cqid, final String optionId, final String confirm) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.SaveAnswerContest(customer, cqid, optionId, confirm);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("saveanswercontest", ok, message);
            }
        }).start();

    }

    /**
     * The server reply only affects ok. The listener always gets authDescription back as the message, so it
     * knows which value was set.
     */
    public static void setRequestTypeAuthorization(ICommFeedback hand, final String customer, final long requestTypeId, final String authDescription) {
        final ICommFeedback fHand = hand;

        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.setRequestTypeAuthorization(customer, requestTypeId, authDescription);
                    if (!result.isUnsent()) {
                        // The trimmed text is replaced just below, but this call still throws for
                        // a reply under three characters, which the catch reports as "Server
                        // Offline".
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        message = authDescription;
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("setrequesttypeauthorization", ok, message);
            }
        }).start();
    }

    /**
     * Fire and forget: there is no listener and no cache, and every error, including a failed
     * reply, is dropped, so callers learn nothing of the outcome.
     */
    public static void giveUpConstest(final String custid, final String quizid) {
        final String customer = custid;
        final String contestQuizId = quizid;
        (new Thread() {
            @Override
            public void run() {
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.GiveUpContest(customer, contestQuizId);
                    if (!result.isUnsent()) {
                        result.getOriginal().substring(3);
                    }
                } catch (Exception ex) {
                }
            }
        }).start();

    }

    /**
     * Cached under ("loadcontestlist", customer, lastUpdate), with lastUpdate read from
     * preferences on the caller's thread.
     */
    public static void getContestList(ICommFeedback hand, final String customer) {
        final String lastUpdate = PreferencesUtil.getInterestsFiltered(App.getAppContext());
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadContestList(customer, lastUpdate);
            }
        }, "loadcontestlist", customer, lastUpdate);
    }

    /**
     * Cached per question under ("loadcontestquestion", customer, questionId).
     */
    public static void getContestQuestion(ICommFeedback hand, final String customer, final String questionId) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadContestQuestion(customer, questionId);
            }
        }, "loadcontestquestion", customer, questionId);
    }

    /**
     * Same flow as saveAnswer against GetEvaluationsByAreas, reported as "getevaluationsbyareas";
     * areas is passed through as given.
     */
    public static void GetEvaluationsByAreas(ICommFeedback hand, final String customer, final String areas) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.GetEvaluationsByAreas(customer, areas);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("getevaluationsbyareas", ok, message);
            }
        }).start();
    }

    /**
     * Same flow as saveAnswer, reported as "getevaluationquestionswithoptions", with no cache even
     * though it only fetches data.
     */
    public static void GetEvaluationQuestionsWithOptions(ICommFeedback hand, final String customer, final String evaluationId) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.GetEvaluationQuestionsWithOptions(customer, evaluationId);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("getevaluationquestionswithoptions", ok, message);
            }
        }).start();
    }

    /**
     * Same flow as saveAnswer; giveup and seconds are passed as strings exactly as the caller
     * formatted them.
     */
    public static void SaveAnswerEvaluationQuestionOption(ICommFeedback hand, final String customer, final String questionId, final String optionId, final String giveup, final String seconds) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.SaveAnswerEvaluationQuestionOption(customer, questionId, optionId, giveup, seconds);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("saveanswerevaluationquestionoption", ok, message);
            }
        }).start();
    }

    /**
     * Same flow as saveAnswer, reported as "saveprefs".
     */
    public static void savePrefs(ICommFeedback hand, final String customerInfo, final String interests) {
        final ICommFeedback fHand = hand;
        // A null interests string is sent as an empty string.
        final String sentInterests = (interests == null) ? "" : interests;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.savePrefs(customerInfo, sentInterests);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("saveprefs", ok, message);
            }
        }).start();
    }

    /**
     * The cache key is ("getnews", customerInfo, startDate, firstportion, rows, mode). Paging
     * values are turned into text, so page 0 with 20 rows keys on "0" and "20". newsId is sent but
     * is not part of the key.
     */
    public static void getNews(ICommFeedback hand, final String customerInfo, final String newsId, final String startDate, final int firstportion, final int rows, final String mode) {
        // Paging values go to the connector as ints; only the cache key uses their text form.
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadNews(customerInfo, newsId, startDate, firstportion, rows, mode);
            }
        }, "getnews", customerInfo, startDate, "" + firstportion, "" + rows, mode);
    }

    /**
     * Cached under ("getnew", neID), one entry per item.
     */
    public static void getNew(ICommFeedback hand, final String neID) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadNew(neID);
            }
        }, "getnew", neID);
    }

    /**
     * Cached under ("loaddescripts", customerInfo, descid).
     */
    public static void getDescripts(ICommFeedback hand, final String customerInfo, final String descid) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadDescripts(customerInfo, descid);
            }
        }, "loaddescripts", customerInfo, descid);
    }

    /**
     * Same flow as saveAnswer; the listener mode is "resendconfirmationmail", which differs from
     * the method name.
     */
    public static void resendConfirmationEMail(ICommFeedback hand, final String customerInfo) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.ResendConfirmationEMail(customerInfo);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("resendconfirmationmail", ok, message);
            }
        }).start();
    }

    /**
     * Cached under ("listrequests", customerInfo), so an offline call shows the last list fetched
     * for that customer.
     */
    public static void listRequests(ICommFeedback hand, final String customerInfo) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.ListRequests(customerInfo);
            }
        }, "listrequests", customerInfo);
    }

    /**
     * Takes no customer and reports under "getcustomerstates"; same flow as saveAnswer.
     */
    public static void getStatusList(ICommFeedback hand) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.GetCustomerStatus();
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                    // Besides sendOcorrencia, this is the only catch here that prints the stack
                    // trace; the listener still gets just the fixed text.
                    ex.printStackTrace();
                }
                fHand.CommCall("getcustomerstates", ok, message);
            }
        }).start();
    }

    /**
     * Cached per request under ("detailrequest", customerInfo, requestId).
     */
    public static void detailRequest(ICommFeedback hand, final String customerInfo, final String requestId) {
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.DetailRequest(customerInfo, requestId);
            }
        }, "detailrequest", customerInfo, requestId);
    }

    /**
     * Same flow as saveAnswer, reported under "commentrequest"; coment is passed as given.
     */
    public static void commentRequest(ICommFeedback hand, final String customerInfo, final String requestId, final String coment) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.CommentRequest(customerInfo, requestId, coment);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("commentrequest", ok, message);

            }
        }).start();
    }

    public static void getLandmarks(ICommFeedback hand, final String customerInfo, final String location) {
        // A null location becomes "" and commas become '-', so "38.7,-9.1" is sent and keyed as
        // "38.7--9.1"; the same text feeds both the request and the ("loadlocais", customerInfo,
        // local) cache key.
        final String local = (location == null) ? "" : location.replace(',', '-');
        getDataFromServer(hand, App.getServer(), new myLocalLoader() {
            public ReturnInfo execute(DeskManConnector disp) throws Exception {
                return disp.LoadLandmarks(customerInfo, local);
            }
        }, "loadlocais", customerInfo, local);
    }


    /**
     * Fetches one file with no cache and reports under "loadfile".
     */
    public static void getFile(ICommFeedback hand, final String fileId) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.GetFile(fileId);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        } else {
                            // Prefixes the id and a space, so id "12" with payload "abc" arrives
                            // as "12 abc"; the text up to the first space is the id only when
                            // fileId itself has no spaces.
                            message = fileId + " " + message;
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("loadfile", ok, message);
            }
        }).start();


    }

    /**
     * Same flow as saveAnswer, reported as "getrequestsbyrequester"; mode and moduleId are passed
     * straight to the connector and are not the listener's mode.
     */
    public static void getRequestByRequester(ICommFeedback hand, final String customer, final String mode, final String moduleId) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.getRequestsByRequester(customer, mode, moduleId);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("getrequestsbyrequester", ok, message);
            }
        }).start();
    }

    public static void getStatesByCustomer(ICommFeedback hand, final String customer) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    // The same string is handed to the connector and used as the listener mode
                    // below.
                    ReturnInfo result = disp.getStatesByCustomer("getstatesbycustomer", customer);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("getstatesbycustomer", ok, message);
            }
        }).start();
    }

    /**
     * hand is declared final in the signature, so it is used directly without an fHand copy.
     */
    public static void saveRequesterStates(final ICommFeedback hand, final String customer, final String states) {
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.saveRequesterStates("saverequesterstates", customer, states);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                hand.CommCall("saverequesterstates", ok, message);
            }
        }).start();
    }

    /**
     * Same flow as saveRequesterStates, with "getrequestdetail" both sent to the connector and
     * reported.
     */
    public static void getRequestDetail(final ICommFeedback hand, final String customer, final String rid, final String moduleId) {
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.getRequestDetail("getrequestdetail", customer, rid, moduleId);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                hand.CommCall("getrequestdetail", ok, message);
            }
        }).start();
    }

    /**
     * Same flow, passing "savecommentrequest" to the connector and reporting the same string; hand
     * is final already, so fHand is just a second name for it.
     */
    public static void saveCommentRequest(final ICommFeedback hand, final String customer, final String rid, final String comment) {
        final ICommFeedback fHand = hand;
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;
                DeskManConnector disp = new DeskManConnector(App.getServer());
                try {
                    ReturnInfo result = disp.saveCommentRequest("savecommentrequest", customer, rid, comment);
                    if (!result.isUnsent()) {
                        message = result.getOriginal().substring(3);
                        ok = result.isOk();
                        if (!ok) {
                            message = result.getOriginal();
                        }
                    } else {
                        ok = false;
                        message = "Dados não recebidos";
                    }
                } catch (Exception ex) {
                    ok = false;
                    message = "Server Offline";
                }
                fHand.CommCall("savecommentrequest", ok, message);
            }
        }).start();
    }

    // pars[0] is the mode reported back to the listener; all pars together key the local cache
    private static void getDataFromServer(ICommFeedback hand, final String server, final myLocalLoader mlh, final String... pars) {
        (new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String message = null;

                // Every caller passes the mode first; with an empty pars this index would throw on
                // the worker thread before the listener is called.
                String mode = pars[0];
                // The whole pars array, mode included, forms the key, so requests that differ in
                // any parameter are cached apart.
                CachedData data = new CachedData(pars);
                // Built from the given server, which lets getPolicy use an address other than
                // App.getServer().
                DeskManConnector disp = new DeskManConnector(server);
                // With no network the cache is read and no request is attempted; a miss gives ok
                // false and "Sem Ligação à Internet".
                if (!NetworkUtils.networkAvailable()) {
                    message = data.readData();
                    ok = data.isLoaded();
                    if (!data.isLoaded()) {
                        message = "Sem Ligação à Internet";
                    }
                } else {
                    try {
                        // Runs the caller's request; an exception from it, or from the substring
                        // below on a reply under three characters, jumps to the cache fallback.
                        ReturnInfo result = mlh.execute(disp);
                        if (result.isOk()) {
                            message = result.getOriginal().substring(3);
                            // Stores the stripped payload, so a later cache read returns the same
                            // text the listener gets now.
                            data.writeData(message);
                            ok = result.isOk();
                            if (!result.isOk()) {
                                message = result.getOriginal();
                            }
                        } else {
                            // A reply the connector does not mark ok reads the cache instead; the
                            // listener then receives the stored payload with ok true, or "Dados
                            // não recebidos" with ok false on a miss.
                            message = data.readData();
                            ok = data.isLoaded();
                            if (!data.isLoaded()) {
                                message = "Dados não recebidos";
                            }
                        }
                    } catch (Exception e) {
                        // Thrown errors get the same fallback, with "Server Offline" on a miss.
                        message = data.readData();
                        ok = data.isLoaded();
                        if (!data.isLoaded()) {
                            message = "Server Offline";
                        }
                    }
                }
                // hand is captured as an effectively final parameter; the call runs on the worker
                // thread, and a null hand throws there.
                hand.CommCall(mode, ok, message);
            }
        }).start();

    }

}
