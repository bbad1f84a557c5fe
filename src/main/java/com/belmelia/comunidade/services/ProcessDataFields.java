/*
 * Describes one form field of a process, read from XML, and also holds the user's answer for it.
 * The answer lives in a list of values plus the Android views registered for the field.
 * setValueWithIndex and removeValueWithIndex treat values as up to three ordered slots (0 to 2).
 * checkView keeps values in step with checkbox or radio toggles and unchecks the other radio
 * buttons. Most getters create their list on first use, so they return an empty list rather than
 * null.
 */
package com.belmelia.comunidade.services;

import android.view.View;
import android.widget.RadioButton;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessDataFields implements Serializable {
    private Long id;
    private Long processDataId;

    private boolean mandatory;
    private String title;
    private boolean eTitle;
    private String type;
    private String fieldValue;
    private Integer length;
    private List<String> options;
    /**
     * Image fields ("I") keep their raw text in fieldValue instead. Other fields store their
     * answer here.
     */
    private List<String> values;
    private String orientation;
    private String tag;

    private boolean repeatable;
    /**
     * Holds the views added through addView. In radio mode checkView casts each one to
     * RadioButton, so a radio field must register only RadioButtons.
     */
    private List<View> buttons;

    public ProcessDataFields() {

    }

    /**
     * The id argument is the owning process's id. The field's own id is parsed from the node.
     */
    public ProcessDataFields(long id, Node node) {
        setId(Long.parseLong(ProcessXml.get(node, "id")));
        setProcessDataId(id);
        setTitle(ProcessXml.get(node, "title"));
        setTag(ProcessXml.get(node, "tag"));
        seteTitle("S".equals(ProcessXml.get(node, "etitle")));
        setType(ProcessXml.get(node, "type"));
        // Integer.parseInt throws NumberFormatException when "length" is missing or not numeric.
        setLength(Integer.parseInt(ProcessXml.get(node, "length")));
        setRepeatable("S".equals(ProcessXml.get(node, "repeatable")));
        setMandatory("S".equals(ProcessXml.get(node, "mandatory")));
        setOrientation(ProcessXml.get(node, "orientation"));

        // The type must be non-null here, or equals throws NullPointerException. Image fields keep
        // the value text in fieldValue, while every other type stores it as the only entry of
        // values.
        if (type.equals("I")) {
            ImageFile imgf = new ImageFile(ProcessXml.get(node, "fieldvalue"), "jpeg");
            imgf.load();
            setFieldValue(ProcessXml.get(node, "fieldvalue"));
        } else {
            setValue(ProcessXml.get(node, "fieldvalue"));
        }

        NodeList fields = ProcessXml.getNodeList(node, "options/option");
        if (fields != null) {
            options = new ArrayList<>();
            String value;
            for (int i = 0; i < fields.getLength(); i++) {
                // Each option's text is the value of its first child node, or "" when the option
                // element has no children. A null node value is skipped by the check below.
                value = fields.item(i).getChildNodes().getLength() > 0 ? fields.item(i).getChildNodes().item(0).getNodeValue() : "";
                if (value != null)
                    options.add(value);
            }
        }
    }

    /**
     * Replaces all current values with this single one, and keeps the same list object.
     */
    public void setValue(String value) {
        if (values == null)
            values = new ArrayList<>();
        values.clear();
        values.add(value);
    }

    /**
     * Stores the caller's list reference as is, so later changes to it show up here. If null is
     * passed, getValues later creates a new empty list.
     */
    public void setValue(List<String> valuesList) {
        if (values == null)
            values = new ArrayList<>();
        values = valuesList;
    }

    /**
     * Only indexes 0, 1 and 2 are handled, and any other index is ignored. When the index equals
     * the current size the value is appended, otherwise it overwrites that slot. For example, with
     * size 1, index 1 appends and the size becomes 2. With size 0, index 1 calls set, which throws
     * IndexOutOfBoundsException; the exception is caught and printed and values stays unchanged.
     */
    public void setValueWithIndex(int index, String value) {
        try {
            if (values == null)
                values = new ArrayList<>();
            switch (index) {
                case 0:
                    if (values.size() == 0)
                        values.add(index, value);
                    else
                        values.set(index, value);
                    break;
                case 1:
                    if (values.size() == 1)
                        values.add(index, value);
                    else
                        values.set(index, value);
                    break;
                case 2:
                    if (values.size() == 2)
                        values.add(index, value);
                    else
                        values.set(index, value);
                    break;
            }
        } catch (IndexOutOfBoundsException aioe) {
            aioe.printStackTrace();
        }
    }

    /**
     * Removes the value at index and returns it. When a later slot exists, the value at nextIndex
     * is moved into index's slot and its old slot is dropped. For example, [a,b,c] with index 0
     * and nextIndex 1 becomes [b,c] and returns a. If index is 2 and the size is not 3, or the
     * index is outside 0 to 2, nothing changes and null is returned. values must already exist,
     * because this method does not create it.
     */
    public String removeValueWithIndex(int index, int nextIndex) {
        String tmp = null;
        switch (index) {
            case 0:
                // If the slot is the last one left, it is simply removed.
                if (values.size() == 1) {
                    tmp = values.get(index);
                    values.remove(index);
                } else {
                    tmp = values.get(nextIndex);
                    String tmp2 = values.get(index);
                    values.remove(nextIndex);
                    values.set(index, tmp);
                    tmp = tmp2;
                }
                break;
            case 1:
                if (values.size() == 2) {
                    tmp = values.get(index);
                    values.remove(index);
                } else {
                    tmp = values.get(nextIndex);
                    String tmp2 = values.get(index);

                    values.remove(nextIndex);
                    values.set(index, tmp);
                    tmp = tmp2;
                }
                break;
            case 2:
                if (values.size() == 3) {
                    tmp = values.get(index);
                    values.remove(index);
                }
                break;
        }
        return tmp;
    }

    /**
     * Returns the first value, or "" when there is none.
     */
    public String getValue() {
        if (values == null)
            values = new ArrayList<>();
        if (values.size() > 0) {
            return values.get(0);
        }
        return "";
    }

    public List<String> getValues() {
        if (values == null)
            values = new ArrayList<>();

        return values;
    }

    /**
     * Returns the first registered view, or null when none has been added.
     */
    public View getView() {
        if (buttons == null)
            buttons = new ArrayList<>();
        if (buttons.size() > 0)
            return buttons.get(0);
        return null;
    }

    public void addView(View view) {
        if (buttons == null)
            buttons = new ArrayList<>();
        buttons.add(view);
    }

    /**
     * In checkbox mode the value is looked up by equality. Unchecking removes the first match, and
     * checking adds the value only if it is absent, so duplicates never build up. For example, [x]
     * checked with "y" becomes [x,y], then unchecking "x" leaves [y]. In radio mode the list is
     * reduced to just this value. A null value is treated as "".
     */
    public void checkView(View viewSelected, String value, boolean check, boolean radio) {
        if (buttons == null)
            buttons = new ArrayList<>();
        if (values == null)
            values = new ArrayList<>();
        if (value == null)
            value = "";
        if (radio == false) {
            int index = -1;
            for (int i = 0; i < values.size(); i++) {
                if (value.equals(values.get(i))) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && check == false) {
                values.remove(index);
            }
            if (index < 0 && check) {
                values.add(value);
            }
        } else {
            values.clear();
            values.add(value);
        }
        // The selected view is compared by reference, and every other registered view is
        // unchecked.
        if (radio) {
            for (View view : buttons) {
                if (view != viewSelected) {
                    ((RadioButton) view).setChecked(false);
                }
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProcessDataId() {
        return processDataId;
    }

    public void setProcessDataId(Long processDataId) {
        this.processDataId = processDataId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean iseTitle() {
        return eTitle;
    }

    public void seteTitle(boolean eTitle) {
        this.eTitle = eTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public List<String> getOptions() {
        if (options == null)
            options = new ArrayList<>();
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
