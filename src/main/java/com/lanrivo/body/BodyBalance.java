/*
 * Response whose "Data" array Gson reads into EntityBlance items through SerializedName.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityBlance;

import java.util.List;

public class BodyBalance extends EntityBase {

    @SerializedName("Data")
    public List<EntityBlance> data;

}
