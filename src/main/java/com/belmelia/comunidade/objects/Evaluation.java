/*
 * Holds the settings of one evaluation read from an XML node. The constructor parses the area and
 * evaluation ids as longs and copies the title, the description and the colour strings for titles,
 * labels, icons, answered items, blocks and option states. It maps each yes/no flag to a boolean,
 * and the next question id falls back to -1 when absent. The class implements Serializable, and
 * every field is a long, boolean or String.
 */
package com.belmelia.comunidade.objects;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Evaluation implements Serializable
{

    /**
     * Both ids come from Long.parseLong, so the XML must hold whole numbers for them.
     */
    private long areaId;
    private long id;
    private String title;
    private String description;
    /**
     * Colour values are kept as the raw strings from the XML; no format check is made here.
     */
    private String titleColor;
    private String labelColor;
    private String iconsColor;
    private String alreadyAnsweredColor;
    private String evaluationBlockColor;
    private String selectedOptionColor;
    private String correctOptionColor;
    private String wrongOptionColor;
    /**
     * Is -1 when the XML leaves the next question id empty or absent; otherwise it holds the
     * parsed value.
     */
    private long nextEvaluationQuestionId;
    private boolean repeatable;
    private boolean preSelection;
    private boolean immediateFeedback;
    private boolean allowContinue;
    private boolean available;

    /**
     * Throws NumberFormatException if areaid or id is null, empty or not a whole number. It also
     * throws if nextevaluationquestionid is present but not numeric, for example "abc". No object
     * is produced in those cases.
     */
    public Evaluation(Node structure)
    {

        setAreaId(Long.parseLong(ProcessXml.get(structure, "areaid")));
        setId(Long.parseLong(ProcessXml.get(structure, "id")));
        setTitle(ProcessXml.get(structure, "title"));
        setDescription(ProcessXml.get(structure, "description"));
        setTitleColor(ProcessXml.get(structure, "titlecolor"));
        setLabelColor(ProcessXml.get(structure, "labelcolor"));
        setIconsColor(ProcessXml.get(structure, "iconscolor"));
        // Flags compare case-sensitively with "S": only "S" gives true, while "s", "N" or a
        // missing value give false. Preselection, immediatefeedback, allowcontinue and available
        // use the same rule.
        setRepeatable("S".equals(ProcessXml.get(structure, "repeatable")));
        setAlreadyAnsweredColor(ProcessXml.get(structure, "alreadyansweredcolor"));
        setPreSelection("S".equals(ProcessXml.get(structure, "preselection")));
        setEvaluationBlockColor(ProcessXml.get(structure, "evaluationblockcolor"));
        setSelectedOptionColor(ProcessXml.get(structure, "selectedoptioncolor"));
        setImmediateFeedback("S".equals(ProcessXml.get(structure, "immediatefeedback")));
        setCorrectOptionColor(ProcessXml.get(structure, "correctoptioncolor"));
        setWrongOptionColor(ProcessXml.get(structure, "wrongoptioncolor"));
        setAllowContinue("S".equals(ProcessXml.get(structure, "allowcontinue")));
        setAvailable("S".equals(ProcessXml.get(structure, "available")));
        String value = ProcessXml.get(structure, "nextevaluationquestionid");
        // Null or empty becomes "-1" before parsing, so a missing value yields -1 instead of an
        // exception; "42" yields 42.
        value = value == null || value.isEmpty() ? "-1" : value;
        setNextEvaluationQuestionId(Long.parseLong(value));
    }

    public long getAreaId()
    {
        return areaId;
    }

    public void setAreaId(long areaId)
    {
        this.areaId = areaId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTitleColor()
    {
        return titleColor;
    }

    public void setTitleColor(String titleColor)
    {
        this.titleColor = titleColor;
    }

    public String getLabelColor()
    {
        return labelColor;
    }

    public void setLabelColor(String labelColor)
    {
        this.labelColor = labelColor;
    }

    public String getIconsColor()
    {
        return iconsColor;
    }

    public void setIconsColor(String iconsColor)
    {
        this.iconsColor = iconsColor;
    }

    public String getAlreadyAnsweredColor()
    {
        return alreadyAnsweredColor;
    }

    public void setAlreadyAnsweredColor(String alreadyAnsweredColor)
    {
        this.alreadyAnsweredColor = alreadyAnsweredColor;
    }

    public String getEvaluationBlockColor()
    {
        return evaluationBlockColor;
    }

    public void setEvaluationBlockColor(String evaluationBlockColor)
    {
        this.evaluationBlockColor = evaluationBlockColor;
    }

    public String getSelectedOptionColor()
    {
        return selectedOptionColor;
    }

    public void setSelectedOptionColor(String selectedOptionColor)
    {
        this.selectedOptionColor = selectedOptionColor;
    }

    public String getCorrectOptionColor()
    {
        return correctOptionColor;
    }

    public void setCorrectOptionColor(String correctOptionColor)
    {
        this.correctOptionColor = correctOptionColor;
    }

    public String getWrongOptionColor()
    {
        return wrongOptionColor;
    }

    public void setWrongOptionColor(String wrongOptionColor)
    {
        this.wrongOptionColor = wrongOptionColor;
    }

    public long getNextEvaluationQuestionId()
    {
        return nextEvaluationQuestionId;
    }

    public void setNextEvaluationQuestionId(long nextEvaluationQuestionId)
    {
        this.nextEvaluationQuestionId = nextEvaluationQuestionId;
    }

    public boolean isRepeatable()
    {
        return repeatable;
    }

    public void setRepeatable(boolean repeatable)
    {
        this.repeatable = repeatable;
    }

    public boolean isPreSelection()
    {
        return preSelection;
    }

    public void setPreSelection(boolean preSelection)
    {
        this.preSelection = preSelection;
    }

    public boolean isImmediateFeedback()
    {
        return immediateFeedback;
    }

    public void setImmediateFeedback(boolean immediateFeedback)
    {
        this.immediateFeedback = immediateFeedback;
    }

    public boolean isAllowContinue()
    {
        return allowContinue;
    }

    public void setAllowContinue(boolean allowContinue)
    {
        this.allowContinue = allowContinue;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }
}
