/*
 * Response holding one EntityCourseDetail, which Gson reads from the "Data" key.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityCourseDetail;

public class BodyCourseDetail extends EntityBase {

    @SerializedName("Data")
    public EntityCourseDetail data;
}
