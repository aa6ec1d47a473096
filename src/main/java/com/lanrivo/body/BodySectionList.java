/*
 * Response whose "Data" array Gson maps through SerializedName onto a list of EntitySection items.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntitySection;

import java.util.List;

public class BodySectionList extends EntityBase {
    @SerializedName("Data")
    public List<EntitySection> data;
}
