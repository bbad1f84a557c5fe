package com.belmelia.comunidade.globals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataHolder;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.connect.XmlUtils;
import com.belmelia.comunidade.data.AppList;
import com.belmelia.comunidade.data.ServappList;
import com.belmelia.comunidade.data.ServerList;
import com.belmelia.comunidade.data.response.ServAppResponse;
import com.belmelia.comunidade.descripts.Descript;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.utils.PreferencesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Globais da aplicação.
 */
public class Globals {

    /**
     * These names are resolved inside the app's internal files directory.
     */
    private static final String APPFILE = "unicorn.xml";
    private static final String SURVEYFILE = "surveys.xml";
    private static final String SERVAPPFILE = "servapp.json";

    private static Document appdoc;
    private static Document surveydoc;
    
    private static boolean appLoaded;
    private static boolean appStarted;

    private static Activity currentActivity;

    private static ImageFile markerId;

    private static AppStructure structure;

    private static DataHolder data;

    private static List<Descript> descripts;

    /**
     * Salva nova versão do aplicativo
     * 
     * @param document Dados do aplicativo
     */
    public static void saveApplication(String document) {
        // Clearing the cache first makes resetApplicationStructure reparse the file just written,
        // so the structure follows the new document.
        appdoc = null;
        saveFile(APPFILE, document);
        resetApplicationStructure();
    }

    /**
     * Salva nova versão dos serviços.
     *
     * @param document Dados do serviços
     */
    public static void saveServApp(String document) {
        saveFile(SERVAPPFILE, document);
    }

    /**
     * Remove os dados do aplicativo.
     */
    public static void clearApplication() {
        // An empty file fails to parse, so every later getAppdoc call yields null until a new
        // document is saved.
        appdoc = null;
        saveFile(APPFILE, "");
        resetApplicationStructure();
    }

    /**
     * Salva nova versão dos questionários
     *
     * @param document Dados do questionário
     */
    public static void saveSurveys(String document) {
        saveFile(SURVEYFILE, document);
    }

    /**
     * Salva o conteúdo do documento no arquivo especificado
     * 
     * @param filename Nome do arquivo
     * @param document Documento a salvar
     */
    private static void saveFile(String filename, String document) {
        // Replaces the whole file. IO errors are only printed, so the caller cannot tell that a
        // write failed.
        File file = new File(App.getAppContext().getFilesDir().getAbsolutePath() + "/" + filename);
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(document);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Elimina o arquivo com as informações do aplicativo.
     */
    public static void dropApplication() {
        // Only the file is removed. The cached appdoc, the structure and markerId stay in memory.
        dropFile(APPFILE);
    }

    /**
     * Elimina o arquivo com as informações dos questionários.
     */
    public static void dropSurveys() {
        dropFile(SURVEYFILE);
    }

    /**
     * Elimina um arquivo interno de armazenamento.
     * 
     * @param filename Nome do arquivo
     */
    private static void dropFile(String filename) {
        File f = new File(App.getAppContext().getFilesDir().getAbsolutePath() + "/" + filename);
        f.delete();
    }

    /**
     * Força o refresh da estrutura do aplicativo
     */
    public static void resetApplicationStructure() {
        // getAppdoc reloads from disk when the cache is empty. When the file is missing or
        // invalid, the current structure is left in place.
        if (getAppdoc() != null) setStructure(new AppStructure(getAppdoc()));
    }

    /**
     * Verifica se o XML armazenado corresponde ao aplicativo na memória.
     * 
     * @return True, se o conteúdo estiver atualizado.
     */
    public static boolean isCustomerUpdated() {
        // Compares the customer stored in preferences with the document's short name. Calling
        // getAppdoc here may load the file.
        String customer = PreferencesUtil.getCustomer(App.getAppContext());
        if (Globals.getAppdoc() == null) return false;
        return customer.equals(ProcessXml.get(Globals.getAppdoc(), "/data/customer/short"));
    }

    /**
     * Indica se o documento com as informações dos questionários está atualizado
     *
     * @return True, se o conteúdo estiver atualizado
     */
    public static boolean isSurveysUpdated() {
        String customer = PreferencesUtil.getCustomer(App.getAppContext());
        // Verifica existência dos dados do aplicativo
        if (Globals.getAppdoc() == null) return false;

        // Surveys only count as up to date when the application document belongs to the same
        // customer.
        if (!customer.equals(ProcessXml.get(Globals.getAppdoc(), "/data/customer/short"))) return false;

        return Globals.getSurveydoc() != null;
    }

    /**
     * Carrega o Xml com informações do aplicativo
     * 
     * @return Xml a carregar
     */
    public static Document openApplication() {
        Document doc = openXmlFile(APPFILE);
        Globals.setAppdoc(doc);

        return doc;
    }

    /**
     * Devolve o arquivo para leitura convencional
     *
     * @return Arquivo aberto
     */
    public static InputStream openApplicationStream() {
        return openXmlFileContents(APPFILE);
    }

    public static void openServApp(Context ctx) {
        String json = openJsonFile(ctx, SERVAPPFILE);
        // A missing or unreadable file yields "{}". That still produces a response, so all three
        // lists are overwritten with whatever the empty response holds.
        ServAppResponse resp = new Gson().fromJson(json, ServAppResponse.class);
        if (resp != null) {
            ServerList.setServers(resp.getServers());
            AppList.setApps(resp.getApps());
            ServappList.setServapps(resp.getServapp());
        }
    }

    /**
     * Carrega o Xml com informações dos questionários
     *
     * @return Xml a carregar
     */
    public static Document openSurveys() {
        Document doc = openXmlFile(SURVEYFILE);
        Globals.setSurveydoc(doc);

        return doc;
    }

    private static String openJsonFile(Context ctx, String filename) {
        File f = new File(App.getAppContext().getFilesDir().getAbsolutePath() + "/" + filename);
        if (f.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped while joining. JSON does not depend on them.
                    sb.append(line);
                }

                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "{}";
    }

    /**
     * Carrega um Xml do armazenamento interno
     * 
     * @param filename Nome do arquivo a carregar
     * @return Xml aberto
     */
    public static Document openXmlFile(String filename) {
        // Returns null for a missing, empty or malformed file, because every exception is
        // swallowed.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        File f = new File(App.getAppContext().getFilesDir().getAbsolutePath()+"/"+filename);

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(f);
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Abre um arquivo do armazenamento interno para leitura
     *
     * @param filename Nome do arquivo a abrir
     * @return Arquivo aberto
     */
    public static InputStream openXmlFileContents(String filename) {
        // The file is read once for the log and then opened again. Returns null when the file does
        // not exist.
        File f    = null;
        FileInputStream fis = null;
        try {
            f    = new File(App.getAppContext().getFilesDir().getAbsolutePath()+"/"+filename);
            // Exibe conteúdo
            getFileContent(f);

            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Mostra o conteúdo do arquivo.
     *
     * @param f Arquivo a ler
     */
    private static void getFileContent(File f) {
        BufferedReader    br;
        StringBuilder sb = new StringBuilder();

        try {
            // The whole file is read into memory just to be logged. On an IO error, whatever was
            // read so far is logged.
            br = new BufferedReader(new FileReader(f));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            br.close();
        } catch (IOException e) {
            // do nothing
        }

        // Exibe conteúdo no log
        Log.wtf("made love", sb.toString());
    }

    /**
     * Devolve uma string do documento de aplicativo
     * 
     * @param name Nome do elemento a pesquisar
     * @return String armazenada no elemento
     */
    public static String getAppString(String name) {
        // With no document, the result is "", so getAppBytes returns null.
        if (getAppdoc() == null) return "";

        // The name is placed inside a single-quoted XPath literal, so it must not contain a single
        // quote.
        return ProcessXml.get(getAppdoc(), "/data/customer/*[@tag='" + name + "']");
    }

    /**
     * Devolve uma string do documento de aplicativo
     * 
     * @param name Nome do elemento a pesquisar
     * @param def Valor de omissão
     * @return String armazenada no elemento
     */
    public static String getAppString(String name, String def) {
        if (getAppdoc() == null) return "";

        return ProcessXml.get(getAppdoc(), "/data/customer/*[@tag='" + name + "']", def);
    }

    /**
     * Devolve uma string do documento principal do aplicativo.
     * 
     * @param name Nome do elemento a pesquisar
     * @return String encontrada
     */
    public static String getAppData(String name) {
        if (getAppdoc() == null) return "";

        // The name is a path relative to the customer element, for example "short".
        return ProcessXml.get(getAppdoc(), "/data/customer/"+name);
    }

    /**
     * Devolve uma array de bytes de string do documento de aplicativo.
     * 
     * @param name Nome do elemento a pesquisar
     * @return Array de bytes
     */
    public static byte[] getAppBytes(String name) {
        String s = getAppString(name);
        // Null or empty strings give null without calling deserialize.
        if (s != null && s.length() > 0) {
            return XmlUtils.deserialize(s);
        }
        return null;
    }

    /**
     * Devolve um nó com o conteúdo de uma imagem ou ficheiro anexo
     * 
     * @param name Nome do nó a localizar
     * @return Nó encontrado
     */
    public static Node getAppImageFile(String name) {
        return ProcessXml.getNode(getAppdoc(), "/data/customer/*[@tag='" + name + "']");
    }

    public static Document getAppdoc() {
        // Null is not cached, so while the file is missing or invalid, every call tries to parse
        // it again.
        if (appdoc == null) openApplication();
        return appdoc;
    }

    public static DataHolder getDataHolder() {
        // Created on first use and shared from then on.
        if (data == null) {
            data = new DataHolder();
        }

        return data;
    }

    public static void setAppdoc(Document appdoc) {
        Globals.appdoc = appdoc;
    }

    public static Document getSurveydoc() {
        if (surveydoc == null) openSurveys();
        return surveydoc;
    }

    public static void setSurveydoc(Document surveydoc) {
        Globals.surveydoc = surveydoc;
    }

    public static boolean isAppLoaded() {
        return appLoaded;
    }

    public static void setAppLoaded(boolean appLoaded) {
        Globals.appLoaded = appLoaded;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        Globals.currentActivity = currentActivity;
    }

    /**
     * The value is cached after the first non-null result. A "marker" config takes precedence: if
     * it is not a file, the result stays null and is retried on the next call. Without that
     * config, the customer element tagged "marker" is used. Reset it with setMarkerId(null) after
     * the document changes.
     */
    public static ImageFile getMarkerId() {
        if (markerId == null) {
            Config cf = getStructure() != null ? getStructure().getConfig("marker") : null;
            if (cf == null) {
                if (getAppImageFile("marker") != null) {
                    markerId = new ImageFile(getAppImageFile("marker"));
                }
            } else if (cf.isFile()) {
                markerId = cf.getFile();
            }
        }
        return markerId;
    }

    public static void setMarkerId(ImageFile markerId) {
        Globals.markerId = markerId;
    }

    public Config getConfig(String key) {
        if (getStructure() == null) return null;
        return getStructure().getConfig(key);
    }

    public static AppStructure getStructure() {
        return structure;
    }

    public static void setStructure(AppStructure structure) {
        Globals.structure = structure;
    }

    public static List<Descript> getDescripts() {
        return descripts;
    }

    public static void setDescripts(List<Descript> descripts) {
        Globals.descripts = descripts;
    }

    /**
     * Devolve a cor de etiquetas decorrente da configuração recebida
     *
     * @return Cor de etiquetas a usar
     */
    public static Integer getLabelColor() {
        // Without a structure, label and title colors fall back to white and the Wb variants fall
        // back to black.
        return getStructure() == null ? Color.WHITE : getStructure().getLabelColor();
    }

    /**
     * Devolve a cor de títulos decorrente da configuração recebida
     *
     * @return Cor de títulos a usar
     */
    public static Integer getTitleColor() {
        return getStructure() == null ? Color.WHITE : getStructure().getTitleColor();
    }

    /**
     * Devolve a cor de etiquetas sobre fundo branco decorrente da configuração recebida
     *
     * @return Cor de etiquetas a usar
     */
    public static Integer getLabelColorWb() {
        return getStructure() == null ? Color.BLACK : getStructure().getLabelColorWb();
    }

    /**
     * Devolve a cor de títulos sobre fundo branco decorrente da configuração recebida
     *
     * @return Cor de títulos a usar
     */
    public static Integer getTitleColorWb() {
        return getStructure() == null ? Color.BLACK : getStructure().getTitleColorWb();
    }

    /**
     * Requires the READ_PHONE_STATE permission for TelephonyManager.getDeviceId. When no IMEI is
     * available, null or empty, ANDROID_ID is returned instead.
     */
    public static String getDeviceIMEI(Context ctx) {
        // Obtém o IMEI do telemóvel
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = null;
        if(tm != null) deviceid = tm.getDeviceId();

        // Caso não consiga obter o IMEI
        if (deviceid == null || deviceid.length() == 0) {
            deviceid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceid;
    }

    public static boolean isAppStarted() {
        return appStarted;
    }

    public static void setAppStarted(boolean appStarted) {
        Globals.appStarted = appStarted;
    }
}
