/*
 * Turns XML text into the app's model objects: status settings, state lists, status requests and
 * their details, news, events, landmark classes, documents and process records. Each parse method
 * turns its input into a byte stream, sets up a pull parser with namespace processing off, and
 * hands it to a process method. Most inputs are strings encoded as UTF-8; process data is read
 * from a stream opened by Globals. Each process method walks the parser's events once, front to
 * back. It tracks its position with local boolean flags and references to the current object,
 * reads leaf values with nextText, and adds each new object to its result as soon as the opening
 * tag appears, filling it in afterwards. The process methods share no fields. A parse or read
 * error is printed and replaced by an empty list or a fresh object.
 */
package com.belmelia.comunidade.utils;

import android.os.Build;

import com.belmelia.comunidade.descripts.Descript;
import com.belmelia.comunidade.descripts.DescriptDetail;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.objects.States;
import com.belmelia.comunidade.objects.StatusEntry;
import com.belmelia.comunidade.objects.StatusField;
import com.belmelia.comunidade.objects.StatusRequest;
import com.belmelia.comunidade.objects.StatusRequestDetail;
import com.belmelia.comunidade.objects.StatusSettings;
import com.belmelia.comunidade.services.EventsEntry;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.LandmarkClassificacao;
import com.belmelia.comunidade.services.LandmarkClassificacaoLn;
import com.belmelia.comunidade.services.LandmarkData;
import com.belmelia.comunidade.services.NewsEntry;
import com.belmelia.comunidade.services.ProcessData;
import com.belmelia.comunidade.services.ProcessDataFields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no fields besides the static instance, so one object serves every parse; each call builds
 * its own parser, flags and result objects.
 */
public class XmlParserUtils {

    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static XmlParserUtils instance = null;

    /**
     * Creates the object on the first call and returns that same object on every later call. The
     * null check and the assignment are not synchronized.
     */
    public static XmlParserUtils getInstance(){
        if(instance==null)
            instance = new XmlParserUtils();
        return instance;
    }

    /**
     * Returns what processStatusSettings read, or an empty StatusSettings on an
     * XmlPullParserException or IOException. In that case anything already read is dropped,
     * because the assignment only happens when processStatusSettings returns. A null content
     * throws NullPointerException from getBytes, and this catch does not handle it.
     */
    public StatusSettings parseStatusSettings(String content){
        InputStream inputStream;
        StatusSettings statusSettings = new StatusSettings();
        try {
            // StandardCharsets exists only from API 19 (KITKAT). Older devices look the charset up
            // by name, and the UnsupportedEncodingException that lookup can throw is an
            // IOException, so the catch below handles it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(content.getBytes(
                        StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
            // A new factory and parser are made for every call, so no parser state carries over
            // from one document to the next.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // With namespaces off, getName returns each tag exactly as written, prefix included,
            // so the names matched in the process methods must match the raw tag text.
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the encoding from the XML declaration or use
            // its own default. The bytes handed over are always UTF-8, whatever the declaration
            // says.
            xmlPullParser.setInput(inputStream, null);
            statusSettings = processStatusSettings(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            // Only printed; the caller cannot tell a failed parse from a document that held no
            // settings.
            e.printStackTrace();
        }
        return statusSettings;
    }

    /**
     * Same stream and parser setup as parseStatusSettings. Yields an empty list on a parse or read
     * error, even if some states had already been built.
     */
    public List<States> parseStates(String content){
        InputStream inputStream;
        List<States> list = new ArrayList<>();
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(content.getBytes(
                        StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            list = processStates(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Parses one request together with its fields and entries. On error the caller gets an empty
     * StatusRequestDetail, never null.
     */
    public StatusRequestDetail parseStatusRequestDetail(String content){
        InputStream inputStream;
        StatusRequestDetail statusRequest = new StatusRequestDetail();
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(content.getBytes(
                        StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            statusRequest = processStatusRequestDetail(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return statusRequest;
    }

    /**
     * Parses a list of request summaries. The result is empty both when the document holds no
     * <request> and when parsing fails, so the result alone does not show which happened.
     */
    public List<StatusRequest> parseStatusRequests(String content){
        InputStream inputStream;
        List<StatusRequest> list = new ArrayList<>();
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(content.getBytes(
                        StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            list = processStatusRequest(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Reads one request in a single pass. The request's own tags are read only while no section
     * flag is set. A <field> opens a StatusField and an <entry> opens a StatusEntry; each is added
     * to the request at once and then filled by the tags that follow. Closing </field> or </entry>
     * tags clear no flag, so a section lasts until the next <field> or <entry>, and tags after it
     * go to that section. Example: <id>7</id><field><id>a</id></field><type>x</type> gives request
     * id 7, field id a and field type x.
     */
    private StatusRequestDetail processStatusRequestDetail(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        StatusRequestDetail statusRequest = new StatusRequestDetail();
        // These placeholders are never written before the first <field> or <entry>, because the
        // flags that guard them start out false.
        StatusField statusField = new StatusField();
        StatusEntry statusEntry = new StatusEntry();
        // Collects the <value> texts of an M or O field inside one <values> block; the field
        // receives the list at </values>.
        List<Object> stringList = new ArrayList<>();
        ImageFile imageFile = new ImageFile();
        boolean inField = false;
        boolean inEntry = false;
        boolean inItems = false;

        String name ;
        // nextText leaves the parser on the element's end tag, and the next() call at the bottom
        // of the loop steps past it. The END_TAG case therefore only sees containers.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // nextText calls here leave the parser on an end tag. The checks below still
                    // test the same name, but no request-level name matches them while all flags
                    // are false, so no tag's text is read twice. A second nextText would throw,
                    // because the parser is no longer on a start tag.
                    if(!inField && !inEntry && !inItems) {
                        // assert only runs when assertions are enabled. The pull parser reports a
                        // name for every START_TAG, so the switch never gets null.
                        assert name != null;
                        switch (name) {
                            case "id":
                                statusRequest.setId(parser.nextText());
                                break;
                            case "datecreation":
                                statusRequest.setDatecreation(parser.nextText());
                                break;
                            case "rid":
                                statusRequest.setRid(parser.nextText());
                                break;
                            case "state":
                                statusRequest.setState(parser.nextText());
                                break;
                            case "statecolor":
                                statusRequest.setStatecolor(parser.nextText());
                                break;
                            case "type":
                                statusRequest.setType(parser.nextText());
                                break;
                            case "longitude":
                                statusRequest.setLongitude(parser.nextText());
                                break;
                            case "latitude":
                                statusRequest.setLatitude(parser.nextText());
                                break;
                        }
                    }
                    // A new field ends any entry or values block and becomes the target of later
                    // tags. It is added to the request before its children are read.
                    if (name.equals("field")) {
                        statusField = new StatusField();
                        statusRequest.addField(statusField);
                        inField = true;
                        inEntry = false;
                        inItems = false;
                    }else if(inField){
                        switch (name){
                            case "id":
                                statusField.setId(parser.nextText());
                                break;
                            case "type":
                                statusField.setType(parser.nextText());
                                break;
                            case "title":
                                statusField.setTitle(parser.nextText());
                                break;
                            case "tag":
                                statusField.setTag(parser.nextText());
                                break;
                            // Only marks the start of the options list; the inItems block below
                            // handles the <value> children, while inField stays set.
                            case "values":
                                inItems = true;
                                break;
                        }
                    }
                    // Entries work like fields. Starting one turns off field and values reading,
                    // so all of a field's tags must come before the next <entry>.
                    if (name.equals("entry")) {
                        statusEntry = new StatusEntry();
                        statusRequest.addEntry(statusEntry);
                        inField = false;
                        inEntry = true;
                        inItems = false;
                    }else if(inEntry){
                        switch (name){
                            case "statecolor":
                                statusEntry.setStatecolor(parser.nextText());
                                break;
                            case "type":
                                statusEntry.setType(parser.nextText());
                                break;
                            case "statetitle":
                                statusEntry.setStatetitle(parser.nextText());
                                break;
                            case "description":
                                statusEntry.setDescription(parser.nextText());
                                break;
                            case "auxtext":
                                statusEntry.setAuxtext(parser.nextText());
                                break;
                            case "usertype":
                                statusEntry.setUsertype(parser.nextText());
                                break;
                            // This case has no break, but it is the last case of the switch, so
                            // nothing falls through.
                            case "creation":
                                statusEntry.setDatacreation(parser.nextText());
                        }
                    }
                    // Inside <values>, the field's type decides how each <value> is kept. For M or
                    // O, each value is appended to stringList. For I, it is ignored. For any other
                    // type, each value overwrites the previous one, so the last one wins. Example:
                    // type S with values a then b keeps b, while type M keeps the list [a, b].
                    if (inItems){
                        if(name.equals("value")){
                            if(statusField.getType().equals("M") ||
                                    statusField.getType().equals("O")) {
                                stringList.add(parser.nextText());
                            }
                            else if(!statusField.getType().equals("I"))
                                statusField.setValue(parser.nextText());
                        }
                        // A <file0> inside <values> sets the field's value directly whatever the
                        // type, and a later one replaces it.
                        if(name.equals("file0")) {
                            statusField.setValue(parser.nextText());
                        }
                    }

                    break;
                // End tags of elements read with nextText were already consumed by that call, so
                // only container tags such as </values> reach this case.
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // M and O fields receive the list, and stringList is then replaced by a new
                    // one, so the next field never appends to a list an earlier field holds.
                    // inField stays set, so tags after </values> still go to the same field.
                    if (name.equals("values")) {
                        if (statusField.getType().equals("M") ||
                                statusField.getType().equals("O")) {
                            statusField.setValue(stringList);
                        }
                        stringList = new ArrayList<>();
                        inItems = false;
                    }
                    break;
            }
            // next() also steps past the end tag where nextText left the parser.
            eventType = parser.next();
        }
        return statusRequest;
    }

    /**
     * Builds one States per <state> element and adds it to the list on its opening tag. Inside a
     * state, only color, title, checked and id are read; tags outside any state are skipped.
     * checked is true only when the text is exactly S, so s, Y or an empty tag all give false.
     */
    private List<States> processStates(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        List<States> list = new ArrayList<>();
        boolean inItems = false;
        States states = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name != null && name.equals("state")) {
                        states = new States();
                        list.add(states);
                        inItems = true;
                    } else {
                        // states is only non-null while inItems is set, so the setters below
                        // always have a current state.
                        if (inItems && name != null) {
                            switch (name) {
                                case "color":
                                    states.setColor(parser.nextText());
                                    break;
                                case "title":
                                    states.setTitle(parser.nextText());
                                    break;
                                case "checked":
                                    states.setChecked(parser.nextText().equals("S"));
                                    break;
                                case "id":
                                    states.setId(parser.nextText());
                                    break;
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Clearing the current state at its closing tag means that tags between two
                    // states are ignored instead of overwriting the previous one.
                    if (name != null && name.equals("state")) {
                        states = null;
                        inItems = false;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return list;
    }

    /**
     * Same scheme as processStates, applied to <request> elements. Eight child tags are read as
     * plain text, including <state>. nextText throws XmlPullParserException if one of these
     * children contains elements, and the wrapper then returns an empty list.
     */
    private List<StatusRequest> processStatusRequest(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        List<StatusRequest> list = new ArrayList<>();
        boolean inItems = false;
        StatusRequest statusRequest = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // A request is added to the list before its children are read, so a request
                    // with no known children still appears, with nothing set.
                    if (name != null && name.equals("request")) {
                        statusRequest = new StatusRequest();
                        list.add(statusRequest);
                        inItems = true;
                    } else {
                        if (inItems && name != null) {
                            switch (name) {
                                case "id":
                                    statusRequest.setId(parser.nextText());
                                    break;
                                case "datecreation":
                                    statusRequest.setDatecreation(parser.nextText());
                                    break;
                                case "rid":
                                    statusRequest.setRid(parser.nextText());
                                    break;
                                case "state":
                                    statusRequest.setState(parser.nextText());
                                    break;
                                case "statecolor":
                                    statusRequest.setStatecolor(parser.nextText());
                                    break;
                                case "type":
                                    statusRequest.setType(parser.nextText());
                                    break;
                                case "longitude":
                                    statusRequest.setLongitude(parser.nextText());
                                    break;
                                case "latitude":
                                    statusRequest.setLatitude(parser.nextText());
                                    break;
                            }

                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // The parser reports a name for every END_TAG, so equals is called without a
                    // null check.
                    if (name.equals("request")) {
                        statusRequest = null;
                        inItems = false;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return list;
    }

    /**
     * Reads the children of the first <settings> element into one StatusSettings. It returns as
     * soon as that element closes, so a second settings block, or anything after the first, is
     * never read. Tags before <settings> are ignored, and a document without it yields a
     * StatusSettings with nothing set.
     */
    private StatusSettings processStatusSettings(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        StatusSettings statusSettings = new StatusSettings();
        boolean inItems = false;
        String name ;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Once set, inItems is only left by returning, so matching tag names at any
                    // depth inside settings are read.
                    if ("settings".equals(name)) {
                        inItems = true;
                    }else if (inItems && name != null) {
                        switch (name) {
                            case "moduleid":
                                statusSettings.setModuleid(parser.nextText());
                                break;
                            case "moduletitle":
                                statusSettings.setModuletitle(parser.nextText());
                                break;
                            case "emptymodulemsg":
                                statusSettings.setEmptymodulemsg(parser.nextText());
                                break;
                            case "filtericoncolor":
                                statusSettings.setFiltericoncolor(parser.nextText());
                                break;
                            case "filtertitle":
                                statusSettings.setFiltertitle(parser.nextText());
                                break;
                            case "graphiconcolor":
                                statusSettings.setGraphiconcolor(parser.nextText());
                                break;
                            case "mapiconcolor":
                                statusSettings.setMapiconcolor(parser.nextText());
                                break;
                            case "moduletitlecolor":
                                statusSettings.setModuletitlecolor(parser.nextText());
                                break;
                            case "moduleitemscolor":
                                statusSettings.setModuleitemscolor(parser.nextText());
                                break;
                            case "detailiconcolor":
                                statusSettings.setDetailiconcolor(parser.nextText());
                                break;
                            case "requestslisticoncolor":
                                statusSettings.setRequestslisticoncolor(parser.nextText());
                                break;
                            case "requestslisttitle":
                                statusSettings.setRequestslisttitle(parser.nextText());
                                break;
                            case "requestdetailtitle":
                                statusSettings.setRequestdetailtitle(parser.nextText());
                                break;
                            case "requestcommenttitle":
                                statusSettings.setRequestcommenttitle(parser.nextText());
                                break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name != null && name.equals("settings")) {
                        return statusSettings;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return statusSettings;
    }

    /**
     * Same stream and parser setup as the other string parsers, feeding processParsingNews. An
     * error yields an empty list.
     */
    public List<NewsEntry> parseNewsListXML(String inXML){
        InputStream inputStream;
        List<NewsEntry> listNews = new ArrayList<>();
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(inXML.getBytes(StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(inXML.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            listNews = processParsingNews(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return listNews;
    }

    /**
     * Feeds processParsingLandmark. The result is a list of classes, each holding its details and
     * their points, or an empty list on error.
     */
    public List<LandmarkClassificacao> parseLandmarksListXML(String inXML){
        InputStream inputStream;
        List<LandmarkClassificacao> listLandmarks = new ArrayList<>();
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(inXML.getBytes(StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(inXML.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            listLandmarks = processParsingLandmark(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return listLandmarks;
    }
    /**
     * Reads process data from the stream that Globals.openApplicationStream returns instead of
     * from a string, and passes it to the parser as is. The null encoding lets the parser take the
     * encoding from the XML declaration.
     */
    @SuppressWarnings("unused")
    public List<ProcessData> parseProcessDataXML(){
        InputStream inputStream;
        List<ProcessData> processDataList = new ArrayList<>();
        try {
            inputStream = Globals.openApplicationStream();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            processDataList = processParsingProcessData(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return processDataList;
    }

    public List<ProcessData> processParsingProcessData(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        List<ProcessData> list = new ArrayList<>();
        // The same list object is handed to setFields and then appended to when <field> tags
        // appear.
        List<ProcessDataFields> fields = new ArrayList<>();
        ProcessData processData = null;
        // Parts of the current file. They are kept across tags because name, id, mime and
        // extension arrive in separate elements.
        String fileName="",fileId="",fileExtension="",fileMime="";
        boolean inRequest=false;
        boolean inFile=false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // name is assigned inside the condition and is used by every check below for
                    // this tag.
                    if (((name = parser.getName()) != null)){
                        if(name.equals("request")) {
                            fields = new ArrayList<>();
                            processData = new ProcessData();
                            processData.setFields(fields);
                            list.add(processData);
                            inRequest = true;
                            // A new request starts with empty file values.
                            fileName = fileId = fileExtension = fileMime = "";
                        }else if(processData!=null && inRequest && !inFile){
                            switch (name){
                                case "isauthorization":
                                    processData.setIsAuthorization(parser.nextText());
                                    break;
                                case "description":
                                    processData.setDescription(parser.nextText());
                                    break;
                                case "title":
                                    processData.setTitle(parser.nextText());
                                    break;
                                case "color":
                                    processData.setColor(parser.nextText());
                                    break;
                                case "gps":
                                    // GPS is on only for the exact text S.
                                    processData.setGps("S".equals(parser.nextText()));
                                    break;
                                case "labelcolor":
                                    processData.setLabelColor(parser.nextText());
                                    break;
                                case "status":
                                    processData.setStatus(parser.nextText());
                                    break;
                                case "id":
                                    // Long.valueOf throws NumberFormatException on empty or
                                    // non-numeric text. That exception is not one the wrapper
                                    // catches, so it leaves the parse.
                                    processData.setId(Long.valueOf(parser.nextText()));
                                    break;
                                case "file":
                                    inFile = true;
                                    break;
                            }
                        }else if((inFile && inRequest)){
                            switch (name) {
                                case "name":
                                    fileName = parser.nextText();
                                    break;
                                case "id":
                                    fileId = parser.nextText();
                                    break;
                                case "mime":
                                    fileMime = parser.nextText();
                                    break;
                                case "extension":
                                    fileExtension = parser.nextText();
                                    break;
                            }
                        }
                        // The image is attached as soon as the tag that supplies the last of the
                        // four values has been read, and the values are then cleared.
                        if(!fileId.isEmpty() && !fileExtension.isEmpty() && !fileMime.isEmpty() && !fileName.isEmpty()){
                            ImageFile imageFile = new ImageFile();
                            imageFile.setName(fileName);
                            imageFile.setId(fileId);
                            imageFile.setExtension(fileExtension);
                            imageFile.setMime(fileMime);
                            if(processData!=null)
                                processData.setImageFile(imageFile);
                            fileName = fileId = fileExtension = fileMime = "";
                        }
                        // This check runs after the branches above for every start tag, so a
                        // <field> is recognised whatever the flags are.
                        if (name.equals("field")) {
                            ProcessDataFields nProcess = new ProcessDataFields();
                            fields.add(nProcess);
                            // Turning off inRequest stops the request branch, so tags such as
                            // title or id inside the field do not overwrite the request.
                            inRequest = false;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The request's own tags are read again after its file.
                    if ("file".equals(parser.getName()))
                        inFile = false;
                    break;
            }
            eventType = parser.next();
        }
        return list;
    }
    /**
     * Builds a three-level tree: each <classe> holds a list of <detail> entries, and each detail
     * holds a list of <local> points. Opening a level sets only its own flag among inClasse,
     * inDetail and inLocal, so at most one is true. The three blocks below run one after another
     * for every start tag, and only the block whose flag is set calls nextText, so each tag's text
     * is read once. Opening a lower level clears the higher flag. A classe's own tags must
     * therefore come before its first detail, and a detail's own tags before its first local.
     */
    @SuppressWarnings("unused")
    private List<LandmarkClassificacao> processParsingLandmark(XmlPullParser parser) throws IOException, XmlPullParserException {

        int eventType = parser.getEventType();
        List<LandmarkClassificacao> list = new ArrayList<>();
        // These are the current classe's detail list and the current detail's point list. Both are
        // replaced when a new parent starts, so children never land in an earlier parent.
        List<LandmarkClassificacaoLn> locais = new ArrayList<>();
        List<LandmarkData> landmarkFeatures= new ArrayList<>();
        LandmarkClassificacao landmarkClasse = null;
        LandmarkClassificacaoLn landmarkClassificacaoLn = null;
        LandmarkData landmark = null;
        String fileName="",fileId="",fileExtension="",fileMime="";
        boolean inClasse=false;
        // Records which of icon, image, locucao or shortimage the open file belongs to, so the
        // finished file reaches the matching LandmarkData setter.
        String fileTag="";
        boolean inFile=false;
        boolean inLocal=false;
        boolean inDetail=false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    // The break leaves the switch, skipping all three blocks for this event.
                    if (name == null)
                        break;
                    if (name.equals("classe")) {
                        locais = new ArrayList<>();
                        landmarkFeatures = new ArrayList<>();
                        landmarkClasse = new LandmarkClassificacao();
                        landmarkClasse.setDetail(locais);
                        list.add(landmarkClasse);
                        inClasse = true;
                        inLocal = false;
                        inDetail = false;
                    }else if(landmarkClasse!=null && inClasse && !inFile){
                        switch (name){
                            case "id":
                                landmarkClasse.setId(Long.valueOf(parser.nextText()));
                                break;
                            case "title":
                                landmarkClasse.setTitle(parser.nextText());
                                break;
                            case "description":
                                landmarkClasse.setDescription(parser.nextText());
                                break;
                            case "file":
                                inFile = true;
                                break;
                        }
                    }else {
                        if((inFile && inClasse)){
                            switch (name) {
                                case "name":
                                    fileName = parser.nextText();
                                    break;
                                case "id":
                                    fileId = parser.nextText();
                                    break;
                                case "mime":
                                    fileMime = parser.nextText();
                                    break;
                                case "extension":
                                    fileExtension = parser.nextText();
                                    break;
                            }
                            // Once all four parts are present, the icon is built, set on the
                            // classe and loaded at once. The four strings are emptied only at the
                            // closing tag.
                            if(!fileId.isEmpty() && !fileExtension.isEmpty() && !fileMime.isEmpty() && !fileName.isEmpty()){
                                ImageFile imageFile = new ImageFile();
                                imageFile.setName(fileName);
                                imageFile.setId(fileId);
                                imageFile.setExtension(fileExtension);
                                imageFile.setMime(fileMime);
                                if(landmarkClasse!=null) {
                                    landmarkClasse.setIcon(imageFile);
                                    landmarkClasse.getIcon().load();
                                }
                            }
                        }
                    }

                    // Starting a detail turns off classe reading, so later id, title or
                    // description tags go to this detail. Names handled by the classe block above
                    // never equal detail, so they pass through this check unchanged.
                    if(name.equals("detail")){
                        landmarkFeatures= new ArrayList<>();
                        landmarkClassificacaoLn = new LandmarkClassificacaoLn();
                        landmarkClassificacaoLn.setData(landmarkFeatures);
                        locais.add(landmarkClassificacaoLn);
                        inDetail = true;
                        inLocal = false;
                        inClasse=false;
                    }else if(landmarkClassificacaoLn!=null && inDetail && !inFile){
                        switch (name){
                            case "id":
                                landmarkClassificacaoLn.setId(Long.valueOf(parser.nextText()));
                                break;
                            case "title":
                                landmarkClassificacaoLn.setTitle(parser.nextText());
                                break;
                            case "description":
                                landmarkClassificacaoLn.setDescription(parser.nextText());
                                break;
                            case "numbercolor":
                                landmarkClassificacaoLn.setNumbercolor(parser.nextText());
                                break;
                            case "iconnumbered":
                                landmarkClassificacaoLn.setIconnumbered(parser.nextText());
                                break;
                            case "file":
                                inFile = true;
                                break;
                        }
                    }else {
                        // Same file handling as for the classe, but the finished image becomes
                        // this detail's icon.
                        if((inFile && inDetail)){
                            switch (name) {
                                case "name":
                                    fileName = parser.nextText();
                                    break;
                                case "id":
                                    fileId = parser.nextText();
                                    break;
                                case "mime":
                                    fileMime = parser.nextText();
                                    break;
                                case "extension":
                                    fileExtension = parser.nextText();
                                    break;
                            }
                            if(!fileId.isEmpty() && !fileExtension.isEmpty() && !fileMime.isEmpty() && !fileName.isEmpty()){
                                ImageFile imageFile = new ImageFile();
                                imageFile.setName(fileName);
                                imageFile.setId(fileId);
                                imageFile.setExtension(fileExtension);
                                imageFile.setMime(fileMime);
                                if(landmarkClassificacaoLn!=null) {
                                    landmarkClassificacaoLn.setIcon(imageFile);
                                    landmarkClassificacaoLn.getIcon().load();
                                }
                            }
                        }
                    }
                    // The point copies its class id from the current detail at this moment, so the
                    // detail's <id> must come before its first <local>. A <local> before any
                    // <detail> finds landmarkClassificacaoLn null and throws NullPointerException.
                    if (name.equals("local")) {
                        landmark = new LandmarkData();
                        landmark.setClasseId(landmarkClassificacaoLn.getId());
                        // The point is added to the current detail's list before its own tags are
                        // read.
                        landmarkFeatures.add(landmark);
                        inLocal = true;
                        inClasse=false;
                        inDetail = false;
                    }else if(landmark!=null && inLocal && !inFile){
                        switch (name){
                            case "id":
                                landmark.setId(Long.valueOf(parser.nextText()));
                                break;
                            case "title":
                                landmark.setTitle(parser.nextText());
                                break;
                            case "subtitle":
                                landmark.setSubtitle(parser.nextText());
                                break;
                            case "description":
                                landmark.setDescription(parser.nextText());
                                break;
                            case "sinopse":
                                landmark.setSinopse(parser.nextText());
                                break;
                            case "classetitle":
                                landmark.setClasseTitle(parser.nextText());
                                break;
                            case "longitude":
                                landmark.setLongitude(parser.nextText());
                                break;
                            case "latitude":
                                landmark.setLatitude(parser.nextText());
                                break;
                            // Each of the four file-like tags records its kind in fileTag and
                            // opens file reading; that kind picks the setter once the file is
                            // complete.
                            case "icon":
                                fileTag="icon";
                                inFile = true;
                                break;
                            case "image":
                                fileTag="image";
                                inFile = true;
                                break;
                            case "locucao":
                                fileTag="locucao";
                                inFile = true;
                                break;
                            case "shortimage":
                                fileTag="shortimage";
                                inFile = true;
                                break;
                        }
                    }
                    // This block is not in an else branch, but inFile with inLocal is only true
                    // inside a point's file. The point block above skips those children because of
                    // its !inFile test.
                    if((inFile && inLocal)){
                        switch (name) {
                            case "name":
                                fileName = parser.nextText();
                                break;
                            case "id":
                                fileId = parser.nextText();
                                break;
                            case "mime":
                                fileMime = parser.nextText();
                                break;
                            case "extension":
                                fileExtension = parser.nextText();
                                break;
                        }
                        if(!fileId.isEmpty() && !fileExtension.isEmpty() && !fileMime.isEmpty() && !fileName.isEmpty()){
                            ImageFile imageFile = new ImageFile();
                            imageFile.setName(fileName);
                            imageFile.setId(fileId);
                            imageFile.setExtension(fileExtension);
                            imageFile.setMime(fileMime);
                            if(landmark!=null) {
                                // Example: an <image> with name, id, mime and extension has
                                // fileTag image, so setImageFile receives the file.
                                switch (fileTag) {
                                    case "icon":
                                        landmark.setIconFile(imageFile);
                                        break;
                                    case "image":
                                        landmark.setImageFile(imageFile);
                                        break;
                                    case "locucao":
                                        landmark.setLocucao(imageFile);
                                        break;
                                    case "shortimage":
                                        landmark.setShortimageFile(imageFile);
                                        break;
                                }
                            }
                        }
                    }
                    break;
                // next() reports only tag, text and document events, so text between tags arrives
                // as TEXT and is skipped here along with the other non-tag cases.
                case XmlPullParser.COMMENT:
                case XmlPullParser.IGNORABLE_WHITESPACE:
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Closing any file-like tag clears the four strings, the kind and inFile. A
                    // half-filled file cannot mix with the next one, and the owner's own tags are
                    // read again.
                    switch (name){
                        case "icon":
                        case "image":
                        case "locucao":
                        case "shortimage":
                        case "file":
                            fileId = "";
                            fileExtension = "";
                            fileMime = "";
                            fileName = "";
                            fileTag = "";
                            inFile=false;
                            break;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return list;
    }
    private List<NewsEntry> processParsingNews(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<NewsEntry> entries = new ArrayList<>();

        int eventType;
        NewsEntry currentEntry = null;
        ImageFile currentFile = null;
        boolean inFile = false;

        for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Tags before the first <new> are ignored, because currentEntry is still null.
                    if ("new".equals(name)) {
                        currentEntry = new NewsEntry();
                        entries.add(currentEntry);
                        currentEntry.setDateFormat(TimeZone.getTimeZone("UTC"));
                        inFile= false;
                    } else if (currentEntry != null) {
                        if(!inFile) {
                            switch (name) {
                                case "title":
                                    currentEntry.setTitle(parser.nextText());
                                    break;
                                case "subtitle":
                                    currentEntry.setSubtitle(parser.nextText());
                                    break;
                                case "date":
                                    currentEntry.setDate(parser.nextText());
                                    break;
                                case "description":
                                    currentEntry.setDescription(parser.nextText());
                                    break;
                                case "sinopse":
                                    currentEntry.setSinopse(parser.nextText());
                                    break;
                                case "area":
                                    currentEntry.setArea(parser.nextText());
                                    break;
                                case "author":
                                    currentEntry.setAuthor(parser.nextText());
                                    break;
                                case "latitude":
                                    currentEntry.setLatitude(parser.nextText());
                                    break;
                                case "longitude":
                                    currentEntry.setLongitude(parser.nextText());
                                    break;
                                case "id":
                                    // A non-numeric id throws NumberFormatException, which leaves
                                    // the parse uncaught.
                                    currentEntry.setId(Long.valueOf(parser.nextText()));
                                    break;
                            }
                        }
                        if("file".equals(name)){
                            currentFile = new ImageFile();
                            currentEntry.setImageFiles(currentFile);
                            inFile= true;
                        }else if (currentFile != null && inFile) {
                            // parseImageFile ignores names it does not know, without reading their
                            // text.
                            parseImageFile(parser, currentFile, name);
                        }

                    }
                    break;
                case XmlPullParser.IGNORABLE_WHITESPACE:
                case XmlPullParser.TEXT:
                    break;
                // End tags need no handling here: nextText already consumed the end of every leaf
                // element, and the file flag is reset only by <new>.
                case XmlPullParser.END_TAG:
                    break;
            }
        }

        return entries;
    }

    /**
     * Feeds processParsingEvents with the same stream and parser setup. An error yields an empty
     * list.
     */
    public List<EventsEntry> parseEventsListXML(String inXML){
        InputStream inputStream;
        List<EventsEntry> listEvents = new ArrayList<>();
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(inXML.getBytes(StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(inXML.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            listEvents = processParsingEvents(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return listEvents;
    }
    @SuppressWarnings("UnusedAssignment")
    private List<EventsEntry> processParsingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<EventsEntry> entries = new ArrayList<>();

        int eventType;
        EventsEntry currentEntry = null;
        ImageFile currentFile = null;
        boolean inFile = false;

        for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("new".equals(name)) {
                        currentEntry = new EventsEntry();
                        entries.add(currentEntry);
                        currentEntry.setDateFormat(TimeZone.getTimeZone("UTC"));
                        inFile= false;
                    } else if (currentEntry != null) {
                        if(!inFile) {
                            switch (name) {
                                case "title":
                                    currentEntry.setTitle(parser.nextText());
                                    break;
                                case "subtitle":
                                    currentEntry.setSubtitle(parser.nextText());
                                    break;
                                case "date":
                                    currentEntry.setDate(parser.nextText());
                                    break;
                                case "execution":
                                    currentEntry.setEventDate(parser.nextText());
                                    break;
                                case "sinopse":
                                    currentEntry.setSinopse(parser.nextText());
                                    break;
                                case "area":
                                    currentEntry.setArea(parser.nextText());
                                    break;
                                case "author":
                                    currentEntry.setAuthor(parser.nextText());
                                    break;
                                case "id":
                                    currentEntry.setId(Long.valueOf(parser.nextText()));
                                    break;
                                case "description":
                                    currentEntry.setDescription(parser.nextText());
                                    break;
                                case "longitude":
                                    currentEntry.setLongitude(parser.nextText());
                                    break;
                                case "latitude":
                                    currentEntry.setLatitude(parser.nextText());
                                    break;
                            }
                        }
                        if("file".equals(name)){
                            currentFile = new ImageFile();
                            currentEntry.setImageFiles(currentFile);
                            inFile= true;
                        }else if (currentFile != null && inFile) {
                            parseImageFile(parser, currentFile, name);
                        }

                    }
                    break;
                case XmlPullParser.IGNORABLE_WHITESPACE:
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
        }

        return entries;
    }

    /**
     * Feeds processParsingDocuments. The result is a list of Descript objects with their details,
     * or an empty list on error.
     */
    public List<Descript> parseDocumentsListXML(String inXML){
        InputStream inputStream;
        List<Descript> listDocuments = new ArrayList<>();
        try {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputStream = new ByteArrayInputStream(inXML.getBytes(StandardCharsets.UTF_8));
            }else
                inputStream = new ByteArrayInputStream(inXML.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            listDocuments = processParsingDocuments(xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return listDocuments;
    }

    /**
     * Builds Descript objects, each with a list of DescriptDetail children, from <descript> and
     * <detail> elements. Three blocks run for every start tag: the descript block, the detail
     * block and the image block. inImage and the level flags make sure only one of them reads a
     * given tag's text. A <detail> switches descript reading off until the next <descript>, so a
     * descript's own tags must come before its first detail.
     */
    private List<Descript> processParsingDocuments(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        List<Descript> list = new ArrayList<>();
        List<DescriptDetail> details = new ArrayList<>();
        Descript descript = null;
        DescriptDetail descriptDetail = null;
        String fileName="",fileId="",fileExtension="",fileMime="";
        boolean inDescript = false;
        // Records which of image1, image2 or image3 is open, and picks the setter when the image
        // is complete.
        String imageTag="";
        boolean inImage = false;
        boolean inDetail = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    // Assertions are off unless enabled, so this line only documents that a start
                    // tag always has a name.
                    assert name != null;
                    if(name.equals("descript")) {
                        details = new ArrayList<>();
                        descript = new Descript();
                        descript.setDetails(details);
                        list.add(descript);
                        inDescript = true;
                        inDetail = false;
                    }else if(descript!=null && inDescript && !inImage){
                        switch (name) {
                            case "id":
                                descript.setId(Long.valueOf(parser.nextText()));
                                break;
                            case "title":
                                descript.setTitle(parser.nextText());
                                break;
                            case "description":
                                descript.setDescription(parser.nextText());
                                break;
                            case "flag1":
                                // Flag fields are true only for the exact text S. The int fields
                                // are stored as text, so no number check happens here.
                                descript.setFlag1("S".equals(parser.nextText()));
                                break;
                            case "flag2":
                                descript.setFlag2("S".equals(parser.nextText()));
                                break;
                            case "flag3":
                                descript.setFlag3("S".equals(parser.nextText()));
                                break;
                            case "charfield1":
                                descript.setCharField1(parser.nextText());
                                break;
                            case "charfield2":
                                descript.setCharField2(parser.nextText());
                                break;
                            case "charfield3":
                                descript.setCharField3(parser.nextText());
                                break;
                            case "int1":
                                descript.setInt1(parser.nextText());
                                break;
                            case "int2":
                                descript.setInt2(parser.nextText());
                                break;
                            case "int3":
                                descript.setInt3(parser.nextText());
                                break;
                            // Opening an image records which slot it fills. The image block below
                            // sees the same tag but matches none of its names.
                            case "image1":
                                imageTag="image1";
                                inImage = true;
                                break;
                            case "image2":
                                imageTag="image2";
                                inImage = true;
                                break;
                            case "image3":
                                imageTag="image3";
                                inImage = true;
                                break;
                            case "color1":
                                descript.setColor1(parser.nextText());
                                break;
                            case "color2":
                                descript.setColor2(parser.nextText());
                                break;
                            case "color3":
                                descript.setColor3(parser.nextText());
                                break;
                        }
                    }

                    // Details go into the current descript's list before their own tags are read.
                    // A <detail> before any <descript> goes into the starting list, which no
                    // Descript holds, so it is lost.
                    if (name.equals("detail")) {
                        descriptDetail = new DescriptDetail();
                        details.add(descriptDetail);
                        inDescript = false;
                        inDetail = true;
                    } else if (descriptDetail!=null && inDetail && !inImage) {

                        switch (name) {
                            case "flag1":
                                descriptDetail.setFlag1("S".equals(parser.nextText()));
                                break;
                            case "flag2":
                                descriptDetail.setFlag2("S".equals(parser.nextText()));
                                break;
                            case "flag3":
                                descriptDetail.setFlag3("S".equals(parser.nextText()));
                                break;
                            case "charfield1":
                                descriptDetail.setCharField1(parser.nextText());
                                break;
                            case "charfield2":
                                descriptDetail.setCharField2(parser.nextText());
                                break;
                            case "charfield3":
                                descriptDetail.setCharField3(parser.nextText());
                                break;
                            case "int1":
                                descriptDetail.setInt1(parser.nextText());
                                break;
                            case "int2":
                                descriptDetail.setInt2(parser.nextText());
                                break;
                            case "int3":
                                descriptDetail.setInt3(parser.nextText());
                                break;
                            case "image1":
                                imageTag="image1";
                                inImage = true;
                                break;
                            case "image2":
                                imageTag="image2";
                                inImage = true;
                                break;
                            case "image3":
                                imageTag="image3";
                                inImage = true;
                                break;
                            // The descriptions of a detail's three images are plain tags of the
                            // detail, not children of the image tags.
                            case "image1desc":
                                descriptDetail.setImage1Description(parser.nextText());
                                break;
                            case "image2desc":
                                descriptDetail.setImage2Description(parser.nextText());
                                break;
                            case "image3desc":
                                descriptDetail.setImage3Description(parser.nextText());
                                break;
                            case "color1":
                                descriptDetail.setColor1(parser.nextText());
                                break;
                            case "color2":
                                descriptDetail.setColor2(parser.nextText());
                                break;
                            case "color3":
                                descriptDetail.setColor3(parser.nextText());
                                break;
                            case "id":
                                descriptDetail.setId(Long.valueOf(parser.nextText()));
                                break;
                            case "title":
                                descriptDetail.setTitle(parser.nextText());
                                break;
                            case "description":
                                descriptDetail.setDescription(parser.nextText());
                                break;
                        }

                    }
                    // File parts are read while an image is open at either level. Which owner
                    // receives the image is decided when it is complete, with inDescript checked
                    // first.
                    if(inImage && (inDetail || inDescript)){

                        switch (name) {
                            case "name":
                                fileName = parser.nextText();
                                break;
                            case "id":
                                fileId = parser.nextText();
                                break;
                            case "mime":
                                fileMime = parser.nextText();
                                break;
                            case "extension":
                                fileExtension = parser.nextText();
                                break;
                        }
                        if(!fileId.isEmpty() && !fileExtension.isEmpty() && !fileMime.isEmpty() && !fileName.isEmpty()){
                            ImageFile imageFile = new ImageFile();
                            imageFile.setName(fileName);
                            imageFile.setId(fileId);
                            imageFile.setExtension(fileExtension);
                            imageFile.setMime(fileMime);
                            // load is called before the image is attached, even when no owner is
                            // current. The four strings stay set until the closing image tag.
                            imageFile.load();
                            if(inDescript){
                                if(descript!=null) {
                                    switch (imageTag) {
                                        case "image1":
                                            descript.setImage1(imageFile);
                                            break;
                                        case "image2":
                                            descript.setImage2(imageFile);
                                            break;
                                        case "image3":
                                            descript.setImage3(imageFile);
                                            break;
                                    }
                                }
                            }else if(inDetail){
                                if(descriptDetail!=null) {
                                    switch (imageTag) {
                                        case "image1":
                                            descriptDetail.setImage1(imageFile);
                                            break;
                                        case "image2":
                                            descriptDetail.setImage2(imageFile);
                                            break;
                                        case "image3":
                                            descriptDetail.setImage3(imageFile);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    switch(name){
                        case "image1":
                        case "image2":
                        case "image3":
                        case "file":
                            fileId = "";
                            fileExtension = "";
                            fileMime = "";
                            fileName = "";
                            inImage=false;
                            imageTag="";
                            break;
                    }
                    break;
            }
            eventType = parser.next();
        }

        return list;
    }

    /**
     * Copies one file child into currentFile by tag name: name, id, extension or mime. Any other
     * name is left unread, so its text later arrives as a TEXT event and the caller's loop skips
     * it. nextText throws if one of the known tags contains child elements.
     */
    private void parseImageFile(XmlPullParser parser, ImageFile currentFile, String name) throws IOException, XmlPullParserException {
        switch(name){
            case "name":
                currentFile.setName(parser.nextText());
                break;
            case "id":
                currentFile.setId(parser.nextText());
                break;
            case "extension":
                currentFile.setExtension(parser.nextText());
                break;
            case "mime":
                currentFile.setMime(parser.nextText());
                break;
        }
    }
}
