/*
 * The field name Data is itself the JSON key for the EntityArticleInfo list.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityArticleInfo;
import com.lanrivo.entity.EntityBase;

import java.util.List;

public class BodyArticleInfoList extends EntityBase {
    public List<EntityArticleInfo> Data;
}
