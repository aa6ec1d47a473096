/*
 * Response carrying EntityVedio items under the Data field and JSON key.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityVedio;

import java.util.List;

public class BodyVedioList extends EntityBase {


    public List<EntityVedio> Data;

}
