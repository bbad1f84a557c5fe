/*
 * Holds one contest question built from an XML node. The Node constructor copies child values into
 * string fields through ProcessXml.get, turns the repeatable and answered flags into booleans and
 * parses the time limit. It also builds icon and background ImageFile objects from the first file
 * node under each. The no-argument constructor leaves every field at its default, for callers that
 * fill it through the setters.
 */
package com.belmelia.comunidade.objects;

import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.services.ImageFile;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContestQuestion {
	String questionid;
	String questionname;
	String description;
	String contestid;
	String contestname;
	String areaid;
	String areaname;
	/**
	 * Stays 0 when the XML gives no time limit or gives one that fails to parse.
	 */
	int timelimit=0;
	String difficulty;
	private boolean repeatable;
	String type;
	private ImageFile icon;
	private ImageFile background;

	private boolean answered;

	public ContestQuestion(){
		
	}
	public ContestQuestion(Node structure){
		setQuestionid(ProcessXml.get(structure, "id"));
		setQuestionname(ProcessXml.get(structure, "title"));
		setDescription(ProcessXml.get(structure, "description"));
		setAreaid(ProcessXml.get(structure, "areaid"));
		setAreaname(ProcessXml.get(structure, "area"));
		setContestname(ProcessXml.get(structure, "contest"));
		setContestid(ProcessXml.get(structure, "contestid"));
		// Only "s" or "S" sets the flag. The literal is the receiver, so a null value yields false
		// rather than an exception. The answered flag on the next line follows the same rule.
		setRepeatable("s".equalsIgnoreCase(ProcessXml.get(structure, "repeatable")));
		setAnswered("s".equalsIgnoreCase(ProcessXml.get(structure, "answered")));
		String val;
		// An empty value skips parsing. A non-numeric one such as "10s" is caught, its stack trace
		// printed, and timelimit keeps 0.
		if(!(val=ProcessXml.get(structure, "timelimit")).equals("")){
			try{
				setTimelimit(Integer.parseInt(val));
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
		setDifficulty(ProcessXml.get(structure, "difficulty"));
		setType(ProcessXml.get(structure, "type"));
		// Only the first file node is used; with none, icon stays null. The background lookup
		// below follows the same rule.
		NodeList aux=ProcessXml.getNodeList(structure,"icon/file");
		if(aux!=null && aux.getLength()>0){
			setIcon(new ImageFile(aux.item(0)));
		}
		aux=ProcessXml.getNodeList(structure,"background/file");
		if(aux!=null && aux.getLength()>0){
			setBackground(new ImageFile(aux.item(0)));
		}
	}
	public String getQuestionid() {
		return questionid;
	}
	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}
	public String getQuestionname() {
		return questionname;
	}
	public void setQuestionname(String questionname) {
		this.questionname = questionname;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getContestid() {
		return contestid;
	}
	public void setContestid(String contestid) {
		this.contestid = contestid;
	}
	public String getContestname() {
		return contestname;
	}
	public void setContestname(String contestname) {
		this.contestname = contestname;
	}
	public String getAreaid() {
		return areaid;
	}
	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public int getTimelimit() {
		return timelimit;
	}
	public void setTimelimit(int timelimit) {
		this.timelimit = timelimit;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public ImageFile getIcon() {
		return icon;
	}
	public void setIcon(ImageFile icon) {
		this.icon = icon;
	}
	public ImageFile getBackground() {
		return background;
	}
	public void setBackground(ImageFile background) {
		this.background = background;
	}
	public boolean isAnswered() {
		return answered;
	}
	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	public void setRepeatable(boolean repeatable) {
		this.repeatable = repeatable;
	}
}
