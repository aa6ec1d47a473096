/*
 * Response carrying EntityVedioInfo items in the field named Data.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityVedioInfo;

import java.util.List;

public class BodyVedioInfoList extends EntityBase {


    public List<EntityVedioInfo> Data;

}
