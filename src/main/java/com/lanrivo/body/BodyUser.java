/*
 * Response whose "Data" object Gson reads into a single EntityUser.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityUser;

public class BodyUser extends EntityBase {

    @SerializedName("Data")
    public EntityUser data;

}
