/*
 * Wraps a Data list of the EntityComment type kept in this package.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;

import java.util.List;

public class BodyComment extends EntityBase {
    public List<EntityComment> Data;
}
