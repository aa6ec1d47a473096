/*
 * Carries EntitySign records in Data, the JSON key that Gson matches by field name.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntitySign;

import java.util.List;

public class BodySignList extends EntityBase {

    public List<EntitySign> Data;

}
