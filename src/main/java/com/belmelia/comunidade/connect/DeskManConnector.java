/*
 * Builds the app's requests to one server address, sends them and wraps each reply in a ReturnInfo
 * tagged with the method name. Most methods fill a Hashtable of string fields that always includes
 * a "method" entry. They pass it, with a second Hashtable that only CreateRequest fills, to
 * XmlUtils.toXml and send the output with the XML content type through the shared SenderClass
 * instance. Identity fields are read from the default SharedPreferences at call time, through
 * addCommonData, addReducedData or a hand-picked subset. getServer, getHierarchy and
 * sendConfigInfo instead serialize an object with Gson and post it as GeoJSON to the server
 * address with the method name appended.
 */
package com.belmelia.comunidade.connect;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.belmelia.comunidade.BuildConfig;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.data.GeoJson.ConfigRequest;
import com.belmelia.comunidade.data.GeoJson.Feature;
import com.belmelia.comunidade.data.GeoJson.Geometry;
import com.belmelia.comunidade.data.GeoJson.ServappRequest;
import com.belmelia.comunidade.utils.PreferencesUtil;

import java.util.Hashtable;

/**
 * Package-private and stateless apart from the server address, so one instance can serve any
 * number of calls. Every call reads preferences again and builds fresh tables, and nothing is
 * cached between requests.
 */
class DeskManConnector {
    /**
     * Content type for every request whose body comes from XmlUtils.toXml, which covers all
     * methods except getServer, getHierarchy and sendConfigInfo.
     */
    private final String TYPE_XML = "text/xml; charset=\"utf-8\"";
    private final String TYPE_JSON = "application/json";
    /**
     * Content type for the three Gson-built bodies: getServer, getHierarchy and sendConfigInfo.
     */
    private final String TYPE_GEOJSON = "application/vnd.geo+json";
    /**
     * XML requests are sent to this address unchanged. The Gson requests append the method name
     * with no separator, so a base ending in a slash yields that base followed directly by
     * servapp, hierarchy or appreg.
     */
    private String HdServer;

    /**
     * Stores the address as given, with no check for null or format; any problem surfaces only
     * when SenderClass uses it.
     */
    DeskManConnector(String HdServerIn) {
        HdServer = HdServerIn;
    }

    /**
     * Copies the stored user profile into p under the server's field names and adds device
     * details. Callers run it before adding their own fields, so any key they put afterwards, such
     * as customer, replaces the value put here.
     */
    private void addCommonData(Hashtable<String, String> p) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        String customer = PreferencesUtil.getCustomer(App.getAppContext());
        String nome = pref.getString("key_nome", "");
        String morada = pref.getString("key_morada", "");
        String telefone = pref.getString("key_telefone", "");
        String email = pref.getString("key_email", "");
        String password = pref.getString("key_password", "");
        String imei = pref.getString("key_userid", "");
        String codpostal = pref.getString("key_codpostal", "");
        String locpostal = pref.getString("key_locpostal", "");
        String datan = pref.getString("key_datan", "");
        String socio = pref.getString("key_socio", "");
        String militante = pref.getString("key_militante", "");
        String estrutura = pref.getString("key_estrutura", "");
        String field1 = pref.getString("key_field1", "");
        String field2 = pref.getString("key_field2", "");
        String field3 = pref.getString("key_field3", "");
        String field4 = pref.getString("key_field4", "");
        // The Firebase id is read once and used twice: as the imei fallback below and as its own
        // firebaseid field.
        String fid = pref.getString("key_firebaseid", "");

        p.put("username", nullToEmpty(nome));
        p.put("useraddress", nullToEmpty(morada));
        p.put("usertelefone", nullToEmpty(telefone));
        p.put("useremail", nullToEmpty(email));
        p.put("customer", nullToEmpty(customer));
        // imei falls back to the Firebase id when key_userid is empty. For example, with
        // key_userid "" and key_firebaseid "abc", both imei and firebaseid are sent as "abc".
        // getString returns the default "" for an absent key, which keeps the equals call from
        // failing.
        if(imei.equals("")) p.put("imei", nullToEmpty(fid));
        else p.put("imei", nullToEmpty(imei));
        p.put("codpostal", nullToEmpty(codpostal));
        p.put("locpostal", nullToEmpty(locpostal));
        p.put("datan", nullToEmpty(datan));
        p.put("socio", nullToEmpty(socio));
        p.put("militante", nullToEmpty(militante));
        p.put("estrutura", nullToEmpty(estrutura));
        p.put("field1", nullToEmpty(field1));
        p.put("field2", nullToEmpty(field2));
        p.put("field3", nullToEmpty(field3));
        p.put("field4", nullToEmpty(field4));
        p.put("password", nullToEmpty(password));
        // System.getProperty returns null for an unset property, which is why it goes through
        // nullToEmpty before reaching the Hashtable.
        p.put("os", nullToEmpty(System.getProperty("os.name")));
        // The app version is the version code. It is repeated in getAppVersion,
        // setRequestTypeAuthorization and getRequestsType.
        p.put("appversion", String.valueOf(BuildConfig.VERSION_CODE));
        // The platform release string is put directly, with no nullToEmpty wrapper.
        p.put("osversion", Build.VERSION.RELEASE);
        p.put("firebaseid", nullToEmpty(fid));
    }

    /**
     * Returns the stored e-mail, or "" when the key was never saved.
     */
    private String getUserEmail() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return pref.getString("key_email", "");
    }

    /**
     * Returns the stored Firebase id, or "" when unset. Several methods call it more than once per
     * request, and each call reads preferences again.
     */
    private String getFirebaseId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return pref.getString("key_firebaseid", "");
    }

    /**
     * Returns the raw key_userid value without the Firebase fallback that addCommonData applies.
     * Callers that put this value under imei therefore send "" when it is unset.
     */
    private String getImei() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return pref.getString("key_userid", "");
    }

    /**
     * Same os value that addCommonData puts, wrapped in nullToEmpty because the property may be
     * unset.
     */
    private String getOperatingSystem(){
        return nullToEmpty(System.getProperty("os.name"));
    }

    /**
     * Platform release string, used by the methods that do not call addCommonData but still send
     * osversion.
     */
    private String getOSversion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * Build version code as a decimal string; a version code of 42 is sent as "42".
     */
    private String getAppVersion(){
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    /**
     * Smaller alternative to addCommonData that sends only e-mail, customer and Firebase id, with
     * no imei or device fields. GetCustomerStatus is its only caller.
     */
    private void addReducedData(Hashtable<String, String> p) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        String customer = PreferencesUtil.getCustomer(App.getAppContext());
        String email = pref.getString("key_email", "");
        String fid = pref.getString("key_firebaseid", "");

        p.put("useremail", nullToEmpty(email));
        p.put("customer", nullToEmpty(customer));
        p.put("firebaseid", nullToEmpty(fid));
    }

    /**
     * REENVIA O E-MAIL DE CONFIRMACAO
     *
     * @param customer customer id
     */
    ReturnInfo ResendConfirmationEMail(String customer) {
        // Fixed method name; it is both sent in the body and stored in the returned ReturnInfo.
        String result = null;
        String method = "resendconfirmationmail";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();
        addCommonData(params);
        params.put("method", method);
        // Put after addCommonData so the argument replaces the customer read from preferences;
        // Hashtable.put keeps only the last value for a key. Swapping the two steps would send the
        // stored customer instead.
        params.put("customer", nullToEmpty(customer));

        // The String reply from send is paired with the method name in a ReturnInfo, and nothing
        // here inspects or checks it.
        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Like ResendConfirmationEMail, but sends id as the customer and also sends oldid, with both
     * null-safe.
     */
    ReturnInfo CustomerSplash(String id, String oldid) {
        String result = null;
        String method = "customersplash";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();
        addCommonData(params);
        params.put("method", method);
        params.put("customer", nullToEmpty(id));
        params.put("oldid", nullToEmpty(oldid));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Sends the full common data plus the given customer under the loadareas method.
     */
    ReturnInfo GetAreas(String customer) {
        String result = null;
        String method = "loadareas";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Obten/Actualiza configuracion del cliente
     * @param customer Customer name
     * @param update Charge or update info
     * @return Configuration data
     */
    ReturnInfo CustomerInfo(String customer, String update) {
        // config is sent as "n" or "s" according to update, described below.
        String result = null;
        String method = "customerinfo";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();
        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        // Only a null or exactly lowercase "n" sends "n". Any other value, including "", "N" or
        // "y", sends "s" because the comparison is case-sensitive.
        if(update == null || "n".equals(update)) {
            params.put("config", "n");
        } else {
            params.put("config", "s");
        }

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Same field set as GetAreas; only the method name configinfo differs.
     */
    ReturnInfo ConfigInfo(String customer) {
        String result = null;
        String method = "configinfo";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Sends the getconsent method with the given customer and the full common data.
     */
    ReturnInfo getCustomerPolicy(String customer) {
        String result = null;
        String method = "getconsent";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Obten a lista de quizes disponiveis para um cliente/grupo
     *
     * @param customer customer id
     * @param grupo    grupo id
     */
    ReturnInfo LoadQuizInfo(String customer, String grupo) {
        // The grupo argument is sent under the field name areas, not grupo.
        String result = null;
        String method = "loadquizinfo";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("areas",nullToEmpty(grupo));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Same fields as LoadQuizInfo, with grupo again under areas; only the method name differs.
     */
    ReturnInfo LoadQuizOpenedInfo(String customer, String grupo) {
        String result = null;
        String method = "loadquizopenedinfo";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("areas",nullToEmpty(grupo));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * The quiz id goes under the generic field id.
     */
    ReturnInfo LoadQuestion(String customer, String quid) {
        String result = null;
        String method = "loadquestion";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("id", nullToEmpty(quid));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Argument names map to different wire names: quid stays quid, id becomes optid and confirm
     * becomes value. All are null-safe.
     */
    ReturnInfo SaveAnswer(String customer, String quid, String id, String confirm) {
        String result = null;
        String method = "saveanswer";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("quid", nullToEmpty(quid));
        params.put("optid", nullToEmpty(id));
        params.put("value", nullToEmpty(confirm));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Uses the same field names as SaveAnswer, with the contest id cqid sent under quid, so the
     * server can tell the two apart only by the method name.
     */
    ReturnInfo SaveAnswerContest(String customer, String cqid, String id, String confirm) {
        String result = null;
        String method = "saveanswercontest";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("quid", nullToEmpty(cqid));
        params.put("optid", nullToEmpty(id));
        params.put("value", nullToEmpty(confirm));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Builds a minimal body without addCommonData: Firebase id, method, request type id, customer
     * and requester e-mail. The long id is sent in decimal, so 7 becomes "7".
     */
    ReturnInfo getRequestTypeAuthorization(String customerCode, long requestTypeId){
        String result = null;
        String method = "getrequesttypeauthorization";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        params.put("firebaseid", nullToEmpty(getFirebaseId()));
        params.put("method", method);
        params.put("requesttypeid", String.valueOf(requestTypeId));
        // customerCode is put without nullToEmpty, so a null here throws NullPointerException. The
        // e-mail comes straight from preferences, with "" when it is unset.
        params.put("customer", customerCode);
        params.put("requesteremail", pref.getString("key_email", ""));

        result = SenderClass.getInstance().send(HdServer, XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Assembles its own identity fields by hand in place of addCommonData.
     */
    ReturnInfo setRequestTypeAuthorization(String customer, long requestTypeId, String authDescription){
        String result = null;
        String method = "setrequesttypeauthorization";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        String fid = getFirebaseId();
        String imei = getImei();
        String email = pref.getString("key_email", "");

        params.put("method", method);
        params.put("os", nullToEmpty(System.getProperty("os.name")));
        params.put("requesteremail", email);
        params.put("appversion", String.valueOf(BuildConfig.VERSION_CODE));
        params.put("osversion", Build.VERSION.RELEASE);
        // Same imei fallback as addCommonData: an empty key_userid sends the Firebase id in its
        // place.
        if(imei.equals("")) params.put("imei", nullToEmpty(fid));
        else params.put("imei", nullToEmpty(imei));
        params.put("firebaseid", nullToEmpty(fid));
        // customer and authDescription are put without nullToEmpty, so neither may be null. This method
        // builds its own field set instead of calling addCommonData, so no name, address or phone
        // is sent.
        params.put("customer", customer);
        params.put("requesttypeid", String.valueOf(requestTypeId));
        params.put("authdescription", authDescription);

        result = SenderClass.getInstance().send(HdServer, XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Marks a contest as given up; the contest id travels under quid, as in SaveAnswerContest.
     */
    ReturnInfo GiveUpContest(String customer, String cqid) {
        String result = null;
        String method = "giveupanswercontest";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer", nullToEmpty(customer));
        params.put("quid", nullToEmpty(cqid));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * The third argument, named cqid, is sent under the field mode.
     */
    ReturnInfo LoadQuizList(String customer, String areas, String cqid) {
        String result = null;
        String method = "loadquizlist";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("areas",nullToEmpty(areas));
        params.put("mode",nullToEmpty(cqid));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Same shape as LoadQuizList without the mode field.
     */
    ReturnInfo LoadContestList(String customer, String areas) {
        String result = null;
        String method = "loadcontestlist";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("areas",nullToEmpty(areas));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * The contest question id goes under id, as in LoadQuestion.
     */
    ReturnInfo LoadContestQuestion(String customer, String quid) {
        String result = null;
        String method = "loadcontestquestion";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));
        params.put("id",nullToEmpty(quid));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Calls addCommonData and then re-puts several of its fields; each later put wins.
     */
    ReturnInfo GetEvaluationsByAreas(String customer, String areas) {
        String result = null;
        String method = "getevaluationsbyareas";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("os",nullToEmpty(System.getProperty("os.name")));
        params.put("useremail", getUserEmail());
        params.put("appversion", getAppVersion());
        // Replaces the imei from addCommonData with the raw key_userid, which drops its fallback.
        // With key_userid "" and a stored Firebase id, imei is sent as "" here.
        params.put("imei", getImei());
        params.put("firebaseid", getFirebaseId());
        // customer is put without nullToEmpty and must not be null. It replaces the customer from
        // preferences that addCommonData put first.
        params.put("customer",customer);
        params.put("areas", nullToEmpty(areas));

        result = SenderClass.getInstance().send(HdServer, XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Follows the same override pattern as GetEvaluationsByAreas, so imei is again the raw
     * key_userid without the Firebase fallback.
     */
    ReturnInfo GetEvaluationQuestionsWithOptions(String customer, String evaluationId) {
        String result = null;
        String method = "getevaluationquestionswithoptions";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("os",nullToEmpty(System.getProperty("os.name")));
        params.put("useremail", getUserEmail());
        params.put("appversion", getAppVersion());
        params.put("imei", getImei());
        params.put("firebaseid", getFirebaseId());
        // customer is put without nullToEmpty, so it must not be null.
        params.put("customer",customer);
        params.put("id", nullToEmpty(evaluationId));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Sends one answer to an evaluation question, with the full common data and the same overrides
     * as GetEvaluationsByAreas.
     */
    ReturnInfo SaveAnswerEvaluationQuestionOption(String customer, String evaluationquestionid, String evaluationquestionoptionid,
                                                  String giveup, String seconds) {
        String result = null;
        String method = "saveanswerevaluationquestionoption";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("os",nullToEmpty(System.getProperty("os.name")));
        params.put("useremail", getUserEmail());
        params.put("appversion", getAppVersion());
        params.put("imei", getImei());
        params.put("firebaseid", getFirebaseId());
        params.put("customer",customer);
        // seconds, evaluationquestionid and giveup are put as given and must not be null.
        params.put("seconds", seconds);
        params.put("evaluationquestionid", evaluationquestionid);
        // The option id alone may be null; it is sent as "".
        params.put("evaluationquestionoptionid", (evaluationquestionoptionid == null) ? "" : evaluationquestionoptionid);
        params.put("giveup", giveup);

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * @param customer customer id
     */
    ReturnInfo CustomerQuizes(String customer) {
        // Sends the loadquizes method for the given customer with the full common data.
        String result = null;
        String method = "loadquizes";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(customer));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * The only method that fills nodeArrays; description and data go in that second table rather
     * than in params.
     */
    ReturnInfo CreateRequest(String subject, String description, String data, long id_deskman, double lat, double lon) {
        String result = null;
        String method = "createrequest";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);

        params.put("method", method);
        // subject is put without nullToEmpty and must not be null.
        params.put("title", subject);
        // A null description is sent as "". data, on the next line, has no such guard and must not
        // be null.
        nodeArrays.put("description", (description != null) ? description : "");
        nodeArrays.put("data", data);
        // Numbers become strings by concatenation: id 5 becomes "5" and lat 38.7 becomes "38.7".
        // Doubles use Double.toString, so 0.0 becomes "0.0" and 0.0001 becomes "1.0E-4".
        params.put("type", id_deskman + "");
        params.put("lat", lat + "");
        params.put("lon", lon + "");

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Does not call addCommonData. The customer comes from preferences, and the clienteId argument
     * is sent under requesttype, not customer.
     */
    ReturnInfo getRequestsType(String clienteId){
        String result = null;
        String method = "getrequeststype";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

        String email = pref.getString("key_email", "");
        String customer = PreferencesUtil.getCustomer(App.getAppContext());
        String imei = pref.getString("key_userid", "");
        String appVersion = String.valueOf(BuildConfig.VERSION_CODE);
        String osName = System.getProperty("os.name");

        params.put("method", method);
        params.put("os", nullToEmpty(osName));
        params.put("appversion", nullToEmpty(appVersion));
        params.put("useremail", nullToEmpty(email));

        // Same imei fallback to the Firebase id as addCommonData.
        if(imei.equals("")) params.put("imei", nullToEmpty(getFirebaseId()));
        else params.put("imei", nullToEmpty(imei));

        params.put("firebaseid", nullToEmpty(getFirebaseId()));
        params.put("customer", nullToEmpty(customer));
        params.put("requesttype", nullToEmpty(clienteId));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA AS NOTICIAS
     *
     * @param id     id do cliente
     * @param id2    id da noticia
     * @param data   dados
     * @param page   pagina
     * @param length tamanho da pagina
     * @param isPush tipo
     */
    ReturnInfo LoadNews(String id, String id2, String data, int page, int length, String isPush) {
        // Fields are put one by one with no addCommonData, so no imei or profile fields are sent.
        String result = null;
        String method = "getnews";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        params.put("method", method);
        params.put("customer",nullToEmpty(id));
        params.put("useremail",nullToEmpty(getUserEmail()));
        params.put("os", getOperatingSystem());
        params.put("osversion", getOSversion());
        params.put("appversion", getAppVersion());
        // A null data is sent as "".
        params.put("data", (data != null) ? data : "");

        params.put("length", length + "");
        // id2 is put without nullToEmpty and must not be null. page and length are sent as
        // decimal strings, e.g. 2 and 20 become "2" and "20".
        params.put("id", id2);
        params.put("page", page + "");
        params.put("firebaseid", nullToEmpty(getFirebaseId()));

        // isPush must not be null because equals is called on it. The type field is added only
        // when isPush is non-empty: "" omits type entirely, while "1" sends type "1".
        if (!isPush.equals("")) {
            params.put("type", nullToEmpty(isPush));
        }

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA OS PEDIDOS DO REQUERENTE
     *
     */
    ReturnInfo getRequestsByRequester(String id, String mode, String moduleId) {
        // The id argument is sent as customer, and imei is the raw key_userid without the Firebase
        // fallback.
        String result = null;
        String method = "getrequestsbyrequester";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        params.put("method", method);
        params.put("customer",nullToEmpty(id));
        params.put("os", getOperatingSystem());
        params.put("useremail", nullToEmpty(getUserEmail()));
        params.put("appversion", getAppVersion());
        params.put("imei", nullToEmpty(getImei()));
        params.put("firebaseid", nullToEmpty(getFirebaseId()));
        params.put("mode", nullToEmpty(mode));
        // moduleid is put without nullToEmpty and must not be null.
        params.put("moduleid", moduleId);

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA A LISTA DE ESTADOS DE UM CLIENTE
     *
     * @param method Command that reach the REST service
     * @param customer customer
     */
    ReturnInfo getStatesByCustomer(String method, String customer) {
        // The method name comes from the caller, is put without nullToEmpty so it must not be
        // null, and the same name tags the returned ReturnInfo.
        String result = null;
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        params.put("method", method);
        params.put("os", getOperatingSystem());
        params.put("useremail", nullToEmpty(getUserEmail()));
        params.put("appversion", getAppVersion());
        params.put("imei", nullToEmpty(getImei()));
        params.put("firebaseid", nullToEmpty(getFirebaseId()));
        params.put("customer", nullToEmpty(customer));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * SALVAR ESTADOS
     *
     * @param method Command that reach the REST service
     * @param customer customer
     * @param states State list
     */
    ReturnInfo saveRequesterStates(String method, String customer, String states) {
        // As getStatesByCustomer, with the caller's states string sent as a single field.
        String result = null;
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        params.put("method", method);
        params.put("os", getOperatingSystem());
        params.put("useremail", nullToEmpty(getUserEmail()));
        params.put("appversion", getAppVersion());
        params.put("imei", nullToEmpty(getImei()));
        params.put("firebaseid", nullToEmpty(getFirebaseId()));
        params.put("customer", nullToEmpty(customer));
        params.put("states", nullToEmpty(states));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * RECUPERAR DADOS COMPLEMENTARES DE UM PEDIDO
     *
     * @param method Command that reach the REST service
     * @param customer customer
     * @param rid Request id
     * @param moduleid Module id
     */
    ReturnInfo getRequestDetail(String method, String customer, String rid, String moduleid) {
        // The caller supplies the method name, which must not be null. Unlike
        // getRequestsByRequester, moduleid here is null-safe and osversion is sent.
        String result = null;
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        params.put("method", method);
        params.put("os", getOperatingSystem());
        params.put("useremail", nullToEmpty(getUserEmail()));
        params.put("osversion", getOSversion());
        params.put("imei", nullToEmpty(getImei()));
        params.put("appversion", getAppVersion());
        params.put("firebaseid", nullToEmpty(getFirebaseId()));
        params.put("customer", nullToEmpty(customer));
        params.put("rid", nullToEmpty(rid));
        params.put("moduleid", nullToEmpty(moduleid));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * GRAVAR COMENTARIO DE UM PEDIDO
     *
     * @param method Command that reach the REST service
     * @param customer customer
     * @param rid Request id
     * @param comment Comment text
     */
    ReturnInfo saveCommentRequest(String method, String customer, String rid, String comment) {
        // Same field set as getRequestDetail with comment in place of moduleid. Unlike
        // CommentRequest, it takes the method name from the caller and skips the profile fields of
        // addCommonData.
        String result = null;
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        params.put("method", method);
        params.put("os", getOperatingSystem());
        params.put("useremail", nullToEmpty(getUserEmail()));
        params.put("osversion", getOSversion());
        params.put("imei", nullToEmpty(getImei()));
        params.put("appversion", getAppVersion());
        params.put("firebaseid", nullToEmpty(getFirebaseId()));
        params.put("customer", nullToEmpty(customer));
        params.put("rid", nullToEmpty(rid));
        params.put("comment", nullToEmpty(comment));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA UMA NOTICIA
     *
     * @param id1 id da noticia
     */
    ReturnInfo LoadNew(String id1) {
        // No customer argument; the customer sent is the one addCommonData reads from preferences.
        String result = null;
        String method = "getnew";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("id", nullToEmpty(id1));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA A LISTA DE DESCRITORES
     *
     * @param id1 id do cliente
     */
    ReturnInfo LoadDescripts(String id1, String id2) {
        // id1 is sent as customer and id2 as id, both null-safe.
        String result = null;
        String method = "loaddescripts";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(id1));
        params.put("id", nullToEmpty(id2));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * The second argument is sent under data.
     */
    ReturnInfo savePrefs(String id1, String id2) {
        String result = null;
        String method = "saveprefs";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(id1));
        params.put("data", nullToEmpty(id2));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA AS MARCACOES EXISTENTES
     *
     * @param id1 id do cliente
     */
    ReturnInfo ListRequests(String id1) {
        // Lists requests for the customer in id1, which replaces the stored customer.
        String result = null;
        String method = "listrequests";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(id1));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA O DETALHE DE UM PEDIDO
     *
     * @param id1 id do cliente
     * @param id2 id do pedido
     */
    ReturnInfo DetailRequest(String id1, String id2) {
        // The request id goes under rid, the same field name getRequestDetail uses.
        String result = null;
        String method = "detailrequest";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(id1));
        params.put("rid", nullToEmpty(id2));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * COMENTE UM PEDIDO
     *
     * @param id1 id do cliente
     * @param id2 id do pedido
     * @param id3 comentario
     */
    ReturnInfo CommentRequest(String id1, String id2, String id3) {
        // The comment text in id3 goes under comment, and the request id under rid.
        String result = null;
        String method = "commentrequest";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(id1));
        params.put("rid", nullToEmpty(id2));
        params.put("comment", nullToEmpty(id3));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * The method sent is loadlocais, and the second argument goes under classe.
     */
    ReturnInfo LoadLandmarks(String id1, String id2) {
        String result = null;
        String method = "loadlocais";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("customer",nullToEmpty(id1));
        params.put("classe", nullToEmpty(id2));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Only an id is added; the customer comes from preferences through addCommonData.
     */
    ReturnInfo GetFile(String id1) {
        String result = null;
        String method = "loadfile";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addCommonData(params);
        params.put("method", method);
        params.put("id",nullToEmpty(id1));

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * VEJA O ESTADO DO CLIENTE
     */
    ReturnInfo GetCustomerStatus() {
        // The body carries just the addReducedData fields plus method: useremail, customer,
        // firebaseid and method.
        String result = null;
        String method = "getcustomerstates";
        Hashtable<String, String> params = new Hashtable<>();
        Hashtable<String, String> nodeArrays = new Hashtable<>();

        addReducedData(params);
        params.put("method", method);

        result = SenderClass.getInstance().send(HdServer,
                XmlUtils.toXml(params, nodeArrays), TYPE_XML);

        return new ReturnInfo(result, method);
    }

    /**
     * Gson serializes the whole request object, and the URL is the server address with servapp
     * appended.
     */
    ReturnInfo getServer(ServappRequest info) {
        String result = null;
        String method = "servapp";
        Gson gson = new Gson();
        String json = gson.toJson(info, ServappRequest.class);

        result = SenderClass.getInstance().send(HdServer + method, json, TYPE_GEOJSON);
        return new ReturnInfo(result, method);
    }

    /**
     * Same flow as getServer with hierarchy appended to the server address.
     */
    ReturnInfo getHierarchy(ServappRequest info) {
        Log.wtf("AAAAAAAAAAA", "HERE I AM 9");
        String result = null;
        String method = "hierarchy";
        Gson gson = new Gson();
        String json = gson.toJson(info, ServappRequest.class);

        result = SenderClass.getInstance().send(HdServer + method, json, TYPE_GEOJSON);
        return new ReturnInfo(result, method);
    }

    /**
     * Sends the user and device configuration information
     * @return  The server response
     */
    ReturnInfo sendConfigInfo() {
        // The coordinates are always zero here, so the Feature carries only the configuration
        // properties that matter.
        Geometry geometry = new Geometry(0.0, 0.0, 0.0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        String customer = PreferencesUtil.getCustomer(App.getAppContext());
        String nome = pref.getString("key_nome", "");
        String morada = pref.getString("key_morada", "");
        String telefone = pref.getString("key_telefone", "");
        String email = pref.getString("key_email", "");
        String password = pref.getString("key_password", "");
        String imei = pref.getString("key_userid", "");
        String codpostal = pref.getString("key_codpostal", "");
        String locpostal = pref.getString("key_locpostal", "");
        String datan = pref.getString("key_datan", "");
        String socio = pref.getString("key_socio", "");
        String militante = pref.getString("key_militante", "");
        String estrutura = pref.getString("key_estrutura", "");
        String field1 = pref.getString("key_field1", "");
        String field2 = pref.getString("key_field2", "");
        String field3 = pref.getString("key_field3", "");
        String field4 = pref.getString("key_field4", "");
        // key_device is read only here; addCommonData does not send it.
        String device = pref.getString("key_device", "");
        String fid = pref.getString("key_firebaseid", "");
        ConfigRequest properties = null;
        String imei2 = "";

        // Same imei fallback as elsewhere. The Firebase id reaches the body only through this
        // fallback, since ConfigRequest gets no separate Firebase field.
        if(imei.equals("")) imei2 = fid;
        else imei2 = imei;

        properties = new ConfigRequest(nome, customer, morada, telefone, email, password,
                imei2, codpostal, locpostal, datan, socio, militante, estrutura,
                field1, field2, field3, field4, device);

        // Wraps the geometry and the configuration properties in a GeoJSON Feature before
        // serialization.
        Feature feature = new Feature(geometry, properties);
        Gson gson = new Gson();

        String json = gson.toJson(feature, Feature.class);
        String result = null;
        String method = "appreg";
        // Posts to the server address with appreg appended, using the GeoJSON content type.
        result = SenderClass.getInstance().send(HdServer + method, json, TYPE_GEOJSON);
        return new ReturnInfo(result, method);
    }

    /**
     * Turns null into an empty string. Every table here is a Hashtable, which
     * throws NullPointerException on a null value, so any value that might be null must pass
     * through this first.
     */
    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
