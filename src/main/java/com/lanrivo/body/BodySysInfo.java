/*
 * Response holding a single EntitySysInfo read from the "Data" object.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntitySysInfo;

public class BodySysInfo extends EntityBase{

    @SerializedName("Data")
    public EntitySysInfo data;
}
