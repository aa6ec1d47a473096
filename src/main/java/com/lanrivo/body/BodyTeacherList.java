/*
 * Response with a list of EntityTeacher under the field Data.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityTeacher;

import java.util.List;

public class BodyTeacherList extends EntityBase {


    public List<EntityTeacher> Data;

}
