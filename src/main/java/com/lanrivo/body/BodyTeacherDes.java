/*
 * Holds one EntityTeacherDes object, not a list, in the field Data.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityTeacherDes;

public class BodyTeacherDes extends EntityBase {
    public EntityTeacherDes Data;
}
