/*
 * Builds an in-memory model of one application from a parsed XML Document. The constructor reads
 * the customer element into scalar fields and tagged image files, then the config modules into a
 * map keyed by entry key, then the label elements into a list of ServiceData. The public setters
 * let callers overwrite any parsed value afterwards. Each map or list read is a fresh object that
 * replaces the previous one, so rebuilding means constructing a new instance.
 */
package com.belmelia.comunidade.globals;

import android.graphics.Color;

import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppStructure {
    private String customer;
    private String name;
    private String description;
    private int color;
    private int titleColor;
    private int labelColor;
    private int titleColorWb;
    private int labelColorWb;
    private String email;
    private String phone;
    private String web;
    /**
     * active and validated start true and canceled starts false, the same defaults readMainData
     * passes when reading the customer flags.
     */
    private boolean active = true;
    private boolean validated = true;
    private boolean canceled;
    private ImageFile logo;
    private ImageFile header;
    private ImageFile button;
    private ImageFile splash;
    private ImageFile background;
    private ImageFile marker;

    /**
     * Keyed by entry key only, not by module. If two modules hold an entry with the same key, the
     * one read later in document order replaces the earlier one.
     */
    private HashMap<String, Config> configs = null;
    private List<ServiceData> services = null;

    /**
     * Reads the main data first, then configs, then labels. Once the constructor finishes, configs
     * and services are non-null, even if empty.
     */
    public AppStructure(Document app) {
        Node node = ProcessXml.getNode(app, "/data/customer");
        readMainData(node);

        // Carrega configurações
        NodeList list = ProcessXml.getNodeList(app, "/data/config/modules/module");
        readConfig(list);

        // Carrega etiquetas
        list = ProcessXml.getNodeList(app, "/data/labels/label");
        readLabels(list);
    }

    /**
     * Returns null both when the map is not yet built and when no entry has this key, so callers
     * cannot tell the two cases apart.
     */
    public Config getConfig(String key) {
        return configs == null ? null : configs.get(key);
    }

    /**
     * Each module node is cast to Element, so the node list must hold only elements. Each entry's
     * Config is tagged with its module's id attribute. Example: module "a" with key "marker", then
     * module "b" with key "marker", leaves only b's Config in the map.
     */
    private void readConfig(NodeList nodeList) {
        configs = new HashMap<>();
        for (int x = 0; x < nodeList.getLength(); x++) {
            Node node = nodeList.item(x);
            Element el = (Element) node;
            String module = el.getAttribute("id");
            // The path "entry" is evaluated relative to the module node, so only that module's own
            // entries are collected.
            NodeList cfgList = ProcessXml.getNodeList(node, "entry");
            for (int y = 0; y < cfgList.getLength(); y++) {
                Node cfg = cfgList.item(y);
                Config config = new Config(module, cfg);
                configs.put(config.getKey(), config);
            }
        }
    }

    /**
     * Builds a new list and replaces services with it. No label nodes gives an empty list rather
     * than null.
     */
    private void readLabels(NodeList nodeList) {
        List<ServiceData> datas = new ArrayList<>();
        for (int x = 0; x < nodeList.getLength(); x++) {
            Node node = nodeList.item(x);
            ServiceData data = new ServiceData(node);
            datas.add(data);
        }
        setServices(datas);
    }

    private void readMainData(Node node) {
        setCustomer(ProcessXml.get(node, "short"));
        setName(ProcessXml.get(node, "name"));
        setDescription(ProcessXml.get(node, "description"));
        // Every color, including the two variants for white backgrounds, is read through
        // ColorUtils.getColor with Color.WHITE as its second argument.
        setColor(ColorUtils.getColor(ProcessXml.get(node, "color"), Color.WHITE));
        setTitleColor(ColorUtils.getColor(ProcessXml.get(node, "titlecolor"), Color.WHITE));
        setLabelColor(ColorUtils.getColor(ProcessXml.get(node, "labelcolor"), Color.WHITE));
        setTitleColorWb(ColorUtils.getColor(ProcessXml.get(node, "titlecolorwb"), Color.WHITE));
        setLabelColorWb(ColorUtils.getColor(ProcessXml.get(node, "labelcolorwb"), Color.WHITE));
        setEmail(ProcessXml.get(node, "email"));
        setPhone(ProcessXml.get(node, "phone"));
        setWeb(ProcessXml.get(node, "web"));
        // The third argument differs per flag: true for activo and validado, false for cancelado,
        // matching the field defaults.
        setActive(ProcessXml.getBoolean(node, "activo", true));
        setValidated(ProcessXml.getBoolean(node, "validado", true));
        setCanceled(ProcessXml.getBoolean(node, "cancelado", false));

        NodeList nodeList = ProcessXml.getNodeList(node, "file");

        for (int x = 0; x < nodeList.getLength(); x++) {
            Node n = nodeList.item(x);
            // The ImageFile is built before the tag is checked, so files whose tag matches no
            // branch are constructed and then dropped.
            ImageFile file = new ImageFile(n);
            // Each file element must carry a tag attribute. getNamedItem returns null when the
            // attribute is absent, and getNodeValue is then called on that null.
            String tag = n.getAttributes().getNamedItem("tag").getNodeValue();

            // Matching is exact and case-sensitive. A later file with the same tag replaces an
            // earlier one, and a tag like "Logo" is ignored.
            if ("logo".equals(tag)) setLogo(file);
            else if ("header".equals(tag)) setHeader(file);
            else if ("button".equals(tag)) setButton(file);
            else if ("splash".equals(tag)) setSplash(file);
            else if ("background".equals(tag)) setBackground(file);
            else if ("marker".equals(tag)) setMarker(file);
        }
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public int getTitleColorWb() {
        return titleColorWb;
    }

    public void setTitleColorWb(int titleColorWb) {
        this.titleColorWb = titleColorWb;
    }

    public int getLabelColorWb() {
        return labelColorWb;
    }

    public void setLabelColorWb(int labelColorWb) {
        this.labelColorWb = labelColorWb;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public ImageFile getLogo() {
        return logo;
    }

    public void setLogo(ImageFile logo) {
        this.logo = logo;
    }

    public ImageFile getHeader() {
        return header;
    }

    public void setHeader(ImageFile header) {
        this.header = header;
    }

    public ImageFile getButton() {
        return button;
    }

    public void setButton(ImageFile button) {
        this.button = button;
    }

    public ImageFile getSplash() {
        return splash;
    }

    public void setSplash(ImageFile splash) {
        this.splash = splash;
    }

    public ImageFile getBackground() {
        return background;
    }

    public void setBackground(ImageFile background) {
        this.background = background;
    }

    public ImageFile getMarker() {
        return marker;
    }

    public void setMarker(ImageFile marker) {
        this.marker = marker;
    }

    public List<ServiceData> getServices() {
        return services;
    }

    /**
     * Stores the given list reference as is; readLabels passes its freshly built list here.
     */
    public void setServices(List<ServiceData> services) {
        this.services = services;
    }
}
