/*
 * Groups the questions of one evaluation read from XML. The constructor parses the area and
 * evaluation ids as longs and wraps each questions/question node in a Question, keeping document
 * order.
 */
package com.belmelia.comunidade.objects;

import com.belmelia.comunidade.connect.ProcessXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EvaluationQuestion
{

    private long areaId;
    private long evaluationId;
    private List<Question> questions;

    public EvaluationQuestion(Node elementWS)
    {
        // A null, empty or non-numeric areaid or evaluationid throws NumberFormatException.
        this.setAreaId(Long.parseLong(ProcessXml.get(elementWS, "areaid")));
        this.setEvaluationId(Long.parseLong(ProcessXml.get(elementWS, "evaluationid")));

        // With no question nodes the list is never created, so getQuestions returns null rather
        // than an empty list, and callers must check for null.
        NodeList evaluationQuestionsNodeList = ProcessXml.getNodeList(elementWS, "questions/question");
        if (evaluationQuestionsNodeList != null && evaluationQuestionsNodeList.getLength() > 0)
        {
            if (this.questions == null)
            {
                this.questions = new ArrayList<>();
            }

            for (int i = 0; i < evaluationQuestionsNodeList.getLength(); i++)
            {
                this.questions.add(new Question(evaluationQuestionsNodeList.item(i)));
            }
        }
    }

    public long getAreaId()
    {
        return areaId;
    }

    public void setAreaId(long areaId)
    {
        this.areaId = areaId;
    }

    public long getEvaluationId()
    {
        return evaluationId;
    }

    public void setEvaluationId(long evaluationId)
    {
        this.evaluationId = evaluationId;
    }

    public List<Question> getQuestions()
    {
        return questions;
    }

    public void setQuestions(List<Question> questions)
    {
        this.questions = questions;
    }


}
