/*
 * Response carrying a list of EntityExam under the field name Data.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityExam;

import java.util.List;

public class BodyExamList extends EntityBase {


    public List<EntityExam> Data;

}
