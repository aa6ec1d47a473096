/*
 * Gson-mapped question with its author fields and creation time plus two nested lists, AnswerList
 * of EntityAnswerContent and CommToQuestionList of EntityComment.
 */
package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.body.EntityAnswerContent;
import com.lanrivo.body.EntityComment;

import java.util.List;

public class EntityAnswer {
    @SerializedName("QID") public int qid;
    @SerializedName("QTitle") public String qTitle;
    @SerializedName("QContent") public String qContent;
    @SerializedName("QUserInfo_UID") public int qUserInfo_UID;
    @SerializedName("QUserInfo_ULoginName") public String qUserInfo_ULoginName;
    @SerializedName("QUserInfo_UName") public String qUserInfo_UName;
    @SerializedName("QUserInfo_UHeadImage") public String qUserInfo_UHeadImage;
    @SerializedName("CrTime") public String crTime;
    /**
     * With no initializer, a missing AnswerList key leaves this list null rather than empty, so
     * check it before iterating.
     */
    @SerializedName("AnswerList") public List<EntityAnswerContent> answerList;
    @SerializedName("CommToQuestionList") public List<EntityComment> commToQuestionList;
}
