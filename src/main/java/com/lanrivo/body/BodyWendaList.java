/*
 * Response whose "Data" array SerializedName maps onto the lower-case data list of EntityWenDa.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityWenDa;

import java.util.List;

public class BodyWendaList extends EntityBase {


    @SerializedName("Data")
    public List<EntityWenDa> data;

}
