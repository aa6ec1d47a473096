/*
 * Response whose "Data" JSON object Gson reads into an EntityAnswer.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.EntityAnswer;
import com.lanrivo.entity.EntityBase;

public class BodyAnswer extends EntityBase{

    @SerializedName("Data")
    public EntityAnswer data;
}
