/*
 * Builds one questionnaire question from an XML node. The constructor reads the text fields
 * through ProcessXml, then wraps the first background image file node and the first top image file
 * node in ImageFile objects, and each option node in an Option. All fields are filled once, at
 * construction; the setters only overwrite those values afterwards.
 */
package com.belmelia.comunidade.objects;

import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.services.ImageFile;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that represents the questionnaire question.
 */
public class Question {
    private long id;                  //Question ID
    private String title;             //Question title
    private String description;       //Question description
    private int timeLimit;            //Hint for time needed to reply the question
    private String difficulty;        //Questionary difficulty

    private ImageFile backgroundImage;//Image Object Background
    private ImageFile topImage;       //Image Object Top

    private boolean isAnswered;
    private List<Option> options;

    public Question(Node node){
        // Long.parseLong throws NumberFormatException when the id text is not a number, so a node
        // without a numeric id cannot become a Question.
        setId(Long.parseLong(ProcessXml.get(node, "id")));
        setTitle(ProcessXml.get(node, "title"));
        setDescription(ProcessXml.get(node, "description"));
        String tmp = ProcessXml.get(node, "timelimit");
        // An empty timelimit text becomes 0. Any other text must parse as an int, so "90" gives 90
        // and "abc" throws.
        setTimeLimit("".equals(tmp) ? 0 : Integer.valueOf(ProcessXml.get(node, "timelimit")));
        setDifficulty(ProcessXml.get(node, "difficulty"));
        setIsAnswered(ProcessXml.get(node, "isanswered"));

        NodeList backImage = ProcessXml.getNodeList(node, "backgroundimage/file");
        if(backImage != null && backImage.getLength() > 0) {
            // Only the first file node is used; when there is none, the field stays null.
            setBackgroundImage(new ImageFile(backImage.item(0)));
        }

        NodeList topImage = ProcessXml.getNodeList(node, "topimage/file");
        if(topImage != null && topImage.getLength() > 0) {
            setTopImage(new ImageFile(topImage.item(0)));
        }

        NodeList optionsList = ProcessXml.getNodeList(node, "options/option");
        if(optionsList != null && optionsList.getLength() > 0) {
            // The list is created only when at least one option node exists, so a question with no
            // options returns null from getOptions, not an empty list.
            if(options == null) options = new ArrayList<Option>();
            for(int i = 0; i < optionsList.getLength(); i++) {
                options.add(new Option(optionsList.item(i)));
            }
        }

    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public int getTimeLimit() { return timeLimit; }
    public void setTimeLimit(int timeLimit) { this.timeLimit = timeLimit; }

    public String getDifficulty() { return difficulty; }
    public void setDifficulty(String difficulty) { this.difficulty = difficulty; }

    public ImageFile getBackgroundImage() { return backgroundImage; }
    public void setBackgroundImage(ImageFile backgroundImage) { this.backgroundImage = backgroundImage; }

    public ImageFile getTopImage() { return topImage; }
    public void setTopImage(ImageFile topImage) { this.topImage = topImage; }

    public boolean getIsAnswered() { return(isAnswered); }
    /**
     * Only the exact text "S" marks the question as answered; "s", "N", an empty string or null
     * all give false.
     */
    public void setIsAnswered(String s) { isAnswered = "S".equals(s); }

    public List<Option> getOptions() { return options; }
    public void setOptions(List<Option> options) { this.options = options; }
}
