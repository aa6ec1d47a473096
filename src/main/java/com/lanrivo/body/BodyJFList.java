/*
 * Holds EntityTotalJFHistory items under Data, the same shape as BodyTotalJFList.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityTotalJFHistory;

import java.util.List;

public class BodyJFList extends EntityBase {


    public List<EntityTotalJFHistory> Data;

}
